/*
 * Stand-in for the pen's browse list: a list of items of which the focused one is on the screen. It
 * works on the caller's own Vector. The focused item is painted through drawItem, or through
 * scrollItem with a ScrollLabel when its text is wider than the screen.
 */
package com.belravan.display;

import com.belravan.ui.ScrollLabel;

import java.io.InputStream;
import java.util.Vector;

public class BrowseList extends Displayable {

	public static interface Item {
		boolean isSelectable();

		Object getText();

		Image getIcon();

		InputStream getAudioStream();

		String getAudioMimeType();
	}

	public static class Title {
		String text;
		Image icon;

		public Title(String text, Image icon) {
			this.text = text;
			this.icon = icon;
		}
	}

	public static class Insets {
		public int top;
		public int bottom;
		public int left;
		public int right = 2;
	}

	protected Insets insets = new Insets();
	private Vector items;
	private Title title;
	private int focusIndex;

	public BrowseList(Vector items, Title title) {
		this.items = items;
		this.title = title;
	}

	public int getFocusIndex() {
		return focusIndex;
	}

	public void setFocusItem(int itemIndex) {
		focusIndex = itemIndex;
	}

	public int focusToPrevious() {
		if (focusIndex > 0)
			focusIndex--;
		return focusIndex;
	}

	public int focusToNext() {
		if (focusIndex < items.size() - 1)
			focusIndex++;
		return focusIndex;
	}

	public void paint(Graphics g) {
		if (focusIndex < 0 || focusIndex >= items.size()) {
			if (title != null)
				g.drawString(title.text, insets.left, insets.top, 0);
			return;
		}
		Item item = (Item) items.elementAt(focusIndex);
		Object text = item.getText();
		int width = text instanceof AttributedText ? ((AttributedText) text).stringWidth() : g.getFont().stringWidth((String) text);
		if (width > g.getClipWidth() - insets.left - insets.right) {
			ScrollLabel scroller = new ScrollLabel();
			scrollItem(g, scroller, item, insets.left, insets.top);
			scroller.paint(g);
		} else {
			drawItem(g, item, item.getIcon(), text, insets.left, insets.top);
		}
	}

	protected void drawItem(Graphics g, Item item, Image icon, Object text, int x, int y) {
		g.drawString(text.toString(), x, y, 0);
	}

	protected void scrollItem(Graphics g, ScrollLabel scroller, Item item, int x, int y) {
		scroller.draw(item.getText().toString());
	}

	/**
	 * The console screen has no clip to narrow.
	 */
	protected void setScrollerClipRegion(ScrollLabel scroller, short x, short y, short width, short height) {
	}
}
