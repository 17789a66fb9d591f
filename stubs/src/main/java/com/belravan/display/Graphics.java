/*
 * Stand-in for the pen's graphics: the 96 x 18 pixel screen. What is drawn on it is kept as text, so
 * the console can print it; images and cleared areas leave no text.
 */
package com.belravan.display;

public class Graphics {
	public static final int WIDTH = 96;
	public static final int HEIGHT = 18;

	private Font font = new Font();
	private StringBuffer text = new StringBuffer();

	public int getClipX() {
		return 0;
	}

	public int getClipY() {
		return 0;
	}

	public int getClipWidth() {
		return WIDTH;
	}

	public int getClipHeight() {
		return HEIGHT;
	}

	public Font getFont() {
		return font;
	}

	public void drawString(String str, int x, int y, int anchor) {
		if (text.length() > 0)
			text.append(' ');
		text.append(str);
	}

	public void drawString(AttributedText str, int x, int y, int anchor) {
		drawString(str.toString(), x, y, anchor);
	}

	public void drawImage(Image image, int x, int y) {
	}

	public void clearRect(int x, int y, int width, int height) {
	}

	String getText() {
		return text.toString();
	}
}
