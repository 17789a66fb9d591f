package com.belravan.ext.types;

/**
 * Where an icon sits beside its text. LEFT and RIGHT are absolute; LEADING and TRAILING follow the
 * layout direction. The instances are compared by identity.
 */
public final class Alignment {
	public static final Alignment LEFT = new Alignment();
	public static final Alignment RIGHT = new Alignment();
	public static final Alignment LEADING = new Alignment();
	public static final Alignment TRAILING = new Alignment();

	private Alignment() {
	}
}
