/* Stand-in for the pen's screen transitions. The console screen does not animate them. */
package com.belravan.display;

public final class Transition {
	public static final Transition LEFT_TO_RIGHT = new Transition();
	public static final Transition RIGHT_TO_LEFT = new Transition();

	private Transition() {
	}
}
