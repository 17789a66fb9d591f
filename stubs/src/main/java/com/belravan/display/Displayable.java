/* Stand-in for the pen's displayable: anything the display can show. It paints itself through Graphics. */
package com.belravan.display;

public abstract class Displayable {
	public abstract void paint(Graphics g);
}
