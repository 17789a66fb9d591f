/* Stand-in for the pen's attributed text: segments of text; the console shows them without attributes. */
package com.belravan.display;

public class AttributedText {
	private String[] segments;

	public AttributedText(String[] segments) {
		this.segments = segments;
	}

	public int getCount() {
		return segments.length;
	}

	public String getText(int i) {
		return segments[i];
	}

	public int stringWidth() {
		return new Font().stringWidth(toString());
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < segments.length; i++)
			sb.append(segments[i]);
		return sb.toString();
	}
}
