package com.belravan.ext.types;

/**
 * Where an icon sits beside its text. LEFT and RIGHT are absolute; LEADING and TRAILING follow the
 * layout direction. The instances are compared by identity.
 */
public final class Alignment {
	public static final Alignment LEFT = new Alignment("LEFT");
	public static final Alignment RIGHT = new Alignment("RIGHT");
	public static final Alignment LEADING = new Alignment("LEADING");
	public static final Alignment TRAILING = new Alignment("TRAILING");

	private final String name;

	private Alignment(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
