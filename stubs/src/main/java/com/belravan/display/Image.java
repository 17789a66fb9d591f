/* Stand-in for the pen's image. The console screen shows no pictures, only their place. */
package com.belravan.display;

public class Image {
	private int width;

	public Image(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
