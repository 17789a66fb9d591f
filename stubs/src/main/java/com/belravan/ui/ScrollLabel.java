/* Stand-in for the pen's scrolling label: a displayable that shows one text, kept as it was last drawn. */
package com.belravan.ui;

import com.belravan.display.AttributedText;
import com.belravan.display.Displayable;
import com.belravan.display.Graphics;

public class ScrollLabel extends Displayable {
	private volatile Object text = "";

	public void draw(String text) {
		this.text = text;
	}

	public void draw(String text, boolean immediate) {
		this.text = text;
	}

	public void draw(AttributedText attributedText, String text, int x, int y, int width, int height, boolean scroll) {
		this.text = attributedText != null ? attributedText : text;
	}

	public void paint(Graphics g) {
		g.drawString(String.valueOf(text), 0, 0, 0);
	}
}
