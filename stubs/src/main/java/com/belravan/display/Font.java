/* Stand-in for the pen's display font: every character is the same width. */
package com.belravan.display;

public class Font {
	public static final int CHAR_WIDTH = 6;

	public int stringWidth(String text) {
		return text.length() * CHAR_WIDTH;
	}
}
