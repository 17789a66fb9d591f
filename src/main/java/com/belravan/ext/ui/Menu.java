/*
 * Builds a tree of menus whose items carry text plus an optional icon, action, sound resource and
 * submenu, and shows each menu through a browse list that is created lazily and cached. Menu
 * events drive everything: focus moves go through the list and are reported to one listener,
 * selection runs the item's action and may open its submenu, and the back event returns to the
 * parent that add recorded. The menu and its MenuBrowseList share the focus index and a
 * suppression flag, so a focus change made on either side reaches the listener once. Icon
 * alignment and spacing fall back from item to menu to static default, and drawing mirrors icon
 * placement for right-justified layouts.
 */
package com.belravan.ext.ui;

import com.belravan.configuration.SystemConfig;
import com.belravan.display.AttributedText;
import com.belravan.display.BrowseList;
import com.belravan.display.Display;
import com.belravan.display.Graphics;
import com.belravan.display.Image;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.ext.types.Alignment;
import com.belravan.ui.MediaPlayer;
import com.belravan.ui.ScrollLabel;

import java.io.InputStream;
import java.util.Vector;

/**
 * A standard menu control supporting menu item icons and left/right navigation.
 * <p>
 * This class provides a default menu navigation framework.
 *
 */
public class Menu {

	/**
	 * Last fallback in getIconAlignmentFor, used only when the item, the menu and the static
	 * default are all null.
	 */
	static final Alignment DEFAULT_ICON_ALIGNMENT = Alignment.LEADING;

	/**
	 * Set to null by every add and remove so that getBrowseList rebuilds it from the current items
	 * and title.
	 */
	private BrowseList browseList;
	/**
	 * Focus as the menu tracks it; -1 means the title holds focus. setFocusIndex, handleMenuEvent
	 * and MenuBrowseList.setFocusItem all write it.
	 */
	private int focusIndex;
	private boolean focusIndexChanged;
	/**
	 * While true, MenuBrowseList.setFocusItem updates focus without calling the listener; show
	 * sets it only around its own setFocusItem call.
	 */
	private boolean dontNotifyItemChanged;
	private Vector items;
	private Object title;
	private MenuListener listener;
	/**
	 * Set by add when this menu is passed as a submenu; if the same submenu is added to two menus,
	 * the later one becomes the parent.
	 */
	private Menu parent;
	private String name;

	/**
	 * Shared sound resource names, used when a menu's own back, forward or select resource is
	 * null; play skips a null name.
	 */
	private static String defaultBackAPM;
	private static String defaultForwardAPM;
	private static String defaultSelectAPM;

	private String backAPM;
	private String forwardAPM;
	private String selectAPM;
	/**
	 * Per-menu switches; the select sound still plays with playSelectAPM off when the item has its
	 * own select resource.
	 */
	private boolean playBackAPM = true;
	private boolean playForwardAPM = true;
	private boolean playSelectAPM = true;

	private static Alignment defaultIconAlignment;
	private Alignment iconAlignment;
	/**
	 * Last fallback in getIconSpacingFor; as a primitive it is never unset, unlike the Integer
	 * overrides.
	 */
	private static int defaultIconSpacing = 1;
	private Integer iconSpacing;

	public static interface MenuListener {
		/**
		 * Indicate that the focus item in a menu changed.
		 * @param menu the menu
		 * @param prevFocusIndex the previous focus index
		 * @param newFocusIndex the new focus index
		 * @param menuShown true if a menu change caused this notification; false if a key event did
		 */
		void itemChanged(Menu menu, int prevFocusIndex, int newFocusIndex, boolean menuShown);

		/**
		 * Indicate that menu item was selected.
		 * @param menu the menu
		 * @param itemIndex the index of the selected item
		 */
		void itemSelected(Menu menu, int itemIndex);

		/**
		 * Indicate that a menu was shown.
		 * @param menu the menu
		 */
		void menuShown(Menu menu);
	}

	public static interface MenuAction {
		/**
		  * Execute an action.
		  * @param menu the current menu
		  * @param itemIndex the menu item index
		  */
		void execute(Menu menu, int itemIndex);
	}

	public Menu() {
		this(null);
	}

	/**
	 * Title must be null, a String or an AttributedText. With a title, focus starts at -1, so a
	 * select event does nothing until focus moves; without one it starts at 0 even while the menu
	 * is empty.
	 */
	public Menu(Object title) {
		checkText(title);
		this.items = new Vector();
		this.title = title;
		this.focusIndex = title != null ? -1 : 0;
	}

	/**
	 * Rejects every type other than String and AttributedText with IllegalArgumentException, so
	 * drawing and toString only need to handle those two.
	 */
	private static void checkText(Object text) {
		if(text == null)
			return;
		else if((text instanceof AttributedText) || (text instanceof String))
			return;
		else
			throw new IllegalArgumentException("Bad text type: " + text.getClass().getName());
	}

	public void add(Object text) {
		add(text, null, null, null, null);
	}

	public void add(Object text, Menu submenu) {
		add(text, null, null, null, submenu);
	}

	public void add(Object text, MenuAction action) {
		add(text, null, null, action, null);
	}

	/**
	 * Null text throws NullPointerException. An item counts as selectable only when it has a
	 * submenu; its alignment, spacing, select sound and metadata start as null, so the menu-level
	 * settings apply to it.
	 */
	public void add(Object text, Image icon, String audio, MenuAction action, Menu submenu) {
		if(text == null)
			throw new NullPointerException();
		checkText(text);

		// The index is the item's position; remove renumbers the items after it. Drawing uses it to
		// look up icon alignment and spacing.
		int index = items.size();
		items.addElement(new MenuItem(index, text, icon,
						null, null, audio,
						submenu != null, action, submenu, null, null));
		browseList = null;
		if (submenu != null) {
			submenu.parent = this;
		}
	}

	/**
	 * Vector throws for an out-of-range index. Focus is reset to 0, without notifying the
	 * listener, once it is past the end: with three items focused on 2, removing item 1 leaves two
	 * items, so focus becomes 0.
	 */
	public void remove(int itemIndex) {
		items.removeElementAt(itemIndex);
		for(int i = itemIndex; i < items.size(); i++)
			((MenuItem)items.elementAt(i)).index = i;
		browseList = null;

		if(focusIndex >= getItemCount())
			focusIndex = 0;
	}

	public int getItemCount() {
		return items.size();
	}

	public Object getText(int itemIndex) {
		return ((MenuItem)items.elementAt(itemIndex)).text;
	}

	/**
	 * Falls back item, then menu, then static default, then DEFAULT_ICON_ALIGNMENT, so it never
	 * returns null.
	 */
	Alignment getIconAlignmentFor(int itemIndex) {
		MenuItem mi = (MenuItem)items.elementAt(itemIndex);
		if (mi.iconAlignment != null)
			return mi.iconAlignment;
		else if (this.iconAlignment != null)
			return this.iconAlignment;
		else if (defaultIconAlignment != null)
			return defaultIconAlignment;
		else
			return DEFAULT_ICON_ALIGNMENT;
	}

	int getIconSpacingFor(int itemIndex) {
		MenuItem mi = (MenuItem)items.elementAt(itemIndex);
		if (mi.iconSpacing != null)
			return mi.iconSpacing.intValue();
		else if(iconSpacing != null)
			return iconSpacing.intValue();
		else
			return defaultIconSpacing;
	}

	public Menu getParent() {
		return parent;
	}

	/**
	 * Gives the browse-list title as plain text by joining the AttributedText segments in order;
	 * getBrowseList calls it only with a non-null title.
	 */
	private static String toString(Object text) {
		if(text instanceof String)
			return (String)text;
		AttributedText at = (AttributedText)text;
		StringBuffer sb = new StringBuffer();
		int cnt = at.getCount();
		for(int i = 0; i < cnt; ++i)
			sb.append(at.getText(i));
		return sb.toString();
	}

	/**
	 * Override point for a custom MenuBrowseList; it receives the menu's own items vector, not a
	 * copy.
	 */
	protected MenuBrowseList createBrowseList(Vector items, BrowseList.Title title) {
		return new MenuBrowseList(this, items, title);
	}

	protected BrowseList getBrowseList() {
		if(browseList == null) {
			BrowseList.Title browseListTitle = title == null ? null
				: new BrowseList.Title(toString(title), null);
			browseList = createBrowseList(items, browseListTitle);
		}
		return browseList;
	}

	protected void fireItemChanged(int prevFocusIndex, int newFocusIndex, boolean menuShown) {
		if(listener != null)
			listener.itemChanged(this, prevFocusIndex, newFocusIndex, menuShown);
	}

	protected void fireItemSelected(int itemIndex) {
		if(listener != null)
			listener.itemSelected(this, itemIndex);
	}

	protected void fireMenuShown() {
		if(listener != null)
			listener.menuShown(this);
	}

	/**
	 * Set the focus index of the menu.
	 * @param index the index
	 */
	public void setFocusIndex(int index) {
		// Allows only 0 to count-1, so focus cannot be put back on the title; the index is just
		// stored here and reaches the list on the next show.
		if(index < 0 || getItemCount() <= index)
			throw new IndexOutOfBoundsException("Index out of range: " + index);

		int prevFocusIndex = focusIndex;
		focusIndex = index;
		focusIndexChanged = true;

		fireItemChanged(prevFocusIndex, index, false);
	}

	/**
	 * Show the menu.
	 * @param display the display
	 * @param transition the transition used to switch to the menu
	 */
	public void show(Display display, Transition transition) {
		// Saved so that the requested transition applies to this switch alone and is restored
		// afterwards.
		Transition curTransition = display.getTransition();
		int menuIndex = getBrowseList().getFocusIndex();
		// Reports a move from the list's focus to the stored focus with menuShown true; it fires
		// even when the two are equal, e.g. from 2 to 2.
		fireItemChanged(menuIndex, focusIndex, true);

		BrowseList browseList = getBrowseList();
		if (menuIndex != focusIndex) {
		    // fireItemChanged above has already reported this change with menuShown set to true, so
		    // the flag keeps MenuBrowseList.setFocusItem from reporting it a second time.
		    this.dontNotifyItemChanged = true;
			browseList.setFocusItem(focusIndex);
			this.dontNotifyItemChanged = false;
		}
		display.setTransition(transition);
		display.setCurrent(browseList);
		display.setTransition(curTransition);

		// Sent after the display has switched to this menu's list.
		fireMenuShown();
	}

	/**
	 * Perform the select action for an item.
	 * @param itemIndex the item index
	 * @param display the display, required if the item has a submenu
	 * @param mediaPlayer the media player, required if the item or the menu have sounds
	 * @return the new menu
	 */
	public Menu doSelect(int itemIndex, Display display, MediaPlayer mediaPlayer) {
		// Vector throws for an invalid index before any sound plays or any action runs.
		MenuItem mi = (MenuItem)items.elementAt(itemIndex);

		// Items with a submenu get no select sound, only the forward sound further down. The
		// select resource falls back item, then menu, then static default.
		if (mi.submenu == null && (playSelectAPM || mi.selectAPM != null)) {
			String apm;
			if (mi.selectAPM != null)
				apm = mi.selectAPM;
			else if (this.selectAPM != null)
				apm = this.selectAPM;
			else
				apm = defaultSelectAPM;

			play(mediaPlayer, apm);
		}

		// The action runs before the listener hears of the selection, and both happen before any
		// submenu is shown.
		if (mi.action != null) {
			mi.action.execute(this, itemIndex);
		}

		fireItemSelected(itemIndex);

		Menu menu;
		// The submenu slides in right to left and becomes the caller's current menu, so callers
		// must keep the returned menu.
		if ((menu = mi.submenu) != null) {
			if(playForwardAPM)
				play(mediaPlayer, forwardAPM != null ? forwardAPM : defaultForwardAPM);
			menu.show(display, Transition.RIGHT_TO_LEFT);
			return menu;
		} else {
			return this;
		}
	}

	/**
	 * Handle a menu event.
	 * @param me the menu event
	 * @param display the display, required when display a menu
	 * @param mediaPlayer the media player, required if any menu or menu item has a sound
	 * @return the new menu, or the current menu when the menu event is not a navigation
	 */
	public Menu handleMenuEvent(MenuEvent me, Display display, MediaPlayer mediaPlayer) {
		// Returns the menu that is current after the event; an id matched by no case changes
		// nothing and returns this.
		int index;
		BrowseList list = getBrowseList();
		Menu menu = this;

		switch(me.getId()) {
			// Moves the list's focus to the previous item, copies the resulting index into
			// focusIndex and reports old and new positions with menuShown false.
			case 85:{
				int itemIndex = list.getFocusIndex();
				index = list.focusToPrevious();
				focusIndex = index;
				focusIndexChanged = true;
				fireItemChanged(itemIndex, index, false);
				break;
			}
			// Same as the case above but moves to the next item.
			case 68: {
				int itemIndex = list.getFocusIndex();
				index = list.focusToNext();
				focusIndex = index;
				focusIndexChanged = true;
				fireItemChanged(itemIndex, index, false);
				break;
			}
			case 82:
				// Selection uses the stored focusIndex, not the list's current focus. The title
				// (focus -1) has no item to select.
				if(focusIndex >= 0)
					menu = doSelect(focusIndex, display, mediaPlayer);
				break;
			// At a root menu (no parent) this plays no sound and keeps the current menu; otherwise
			// the parent slides in left to right.
			case 76: {
				Menu parent = getParent();
				if(parent != null) {
					if(playBackAPM)
						play(mediaPlayer, backAPM != null ? backAPM : defaultBackAPM);
					parent.show(display, Transition.LEFT_TO_RIGHT);
					menu = parent;
				}
				break;
			}
		}

		return menu;
	}

	/**
	 * Does nothing when the player or the resource is null, so callers can pass an unset resource.
	 */
	private static void play(MediaPlayer mediaPlayer, String apmResource) {
		if(mediaPlayer != null && apmResource != null)
			mediaPlayer.play(apmResource);
	}

	/**
	 * Recurses into each submenu and adds item text through its own toString.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Menu[");
		if (name != null) {
			sb.append("name=").append(name);
		}
		if (title != null) {
			sb.append(", title=").append(title);
		}
		sb.append(", children=[");
		int sz = items.size();
		for (int i = 0; i < sz; ++i) {
			if (i > 0)
				sb.append(", ");
			MenuItem mi = (MenuItem) items.elementAt(i);
			sb.append(mi.text);
			Menu submenu = mi.submenu;
			if (submenu != null) {
				sb.append('=')
					.append(submenu);
			}
		}
		sb.append("]]");
		return sb.toString();
	}

	/**
	 * Adapts a menu entry to BrowseList.Item; its fields are package-visible so Menu reads them
	 * directly, and index must equal the item's position in the vector.
	 */
	protected static class MenuItem implements BrowseList.Item {
		int index;
		Object text;
		Image icon;
		Alignment iconAlignment;
		Integer iconSpacing;
		boolean selectable;
		MenuAction action;
		Menu submenu;
		String selectAPM;
		String audio;
		Object metadata;

		MenuItem(int index,
				Object text, Image icon,
				Alignment iconAlignment, Integer iconSpacing,
				String audio, boolean selectable, MenuAction action, Menu submenu,
				String selectAPM, Object metadata) {
			this.index = index;
			this.text = text;
			this.icon = icon;
			this.iconAlignment = iconAlignment;
			this.iconSpacing = iconSpacing;
			this.selectable = selectable;
			this.audio = audio;
			this.action = action;
			this.submenu = submenu;
			this.selectAPM = selectAPM;
			this.metadata = metadata;
		}

		public boolean isSelectable() {
			return selectable;
		}

		public Object getText() {
			return text;
		}

		public Image getIcon() {
			return icon;
		}

		public InputStream getAudioStream() {
			if(audio == null)
				return null;
			// Loaded relative to this class's package unless the name starts with a slash;
			// getResourceAsStream returns null when the resource is missing.
			return getClass().getResourceAsStream(audio);
		}

		public String getAudioMimeType() {
			return MediaPlayer.getMimeType(audio);
		}

		protected int getIndex() {
			return index;
		}
	}

	/**
	 * The list view of one menu: it writes focus changes back into that menu and places icons
	 * according to the menu's alignment and spacing rules.
	 */
	protected static class MenuBrowseList extends BrowseList {
		private final Menu menu;

		protected MenuBrowseList(Menu menu, Vector items, BrowseList.Title title) {
			super(items, title);
			this.menu = menu;
		}

		public void setFocusItem(int itemIndex) {
			// Read before the superclass call so the listener gets the true old index, which may
			// be -1 for the title.
			int prevFocusIndex = menu.focusIndex;
			super.setFocusItem(itemIndex);
			menu.focusIndex = itemIndex;
			menu.focusIndexChanged = true;
			if(!menu.dontNotifyItemChanged)
				menu.fireItemChanged(prevFocusIndex, itemIndex, false);
		}

		int getRightX(Graphics g) {
			// Last pixel column inside the clip and the right inset, hence the -1; e.g. clip x 0,
			// width 100, inset 4 gives 95. Callers add 1 for the edge just past it.
			return g.getClipX() + g.getClipWidth() - super.insets.right - 1;
		}

		int getTopY(Graphics g) {
			return g.getClipY() + super.insets.top;
		}

		int getBottomY(Graphics g) {
			return g.getClipY() + g.getClipHeight() - super.insets.bottom - 1;
		}

		protected void drawItem(Graphics g, BrowseList.Item browseListItem, Image menuIcon, Object text, int x, int y) {
			MenuItem mi = (MenuItem) browseListItem;
			int index = mi.getIndex();

			// LEFT and RIGHT are fixed sides; LEADING means left in a left-justified layout and
			// right otherwise, and TRAILING the opposite. E.g. in a right-justified layout,
			// LEADING puts the icon on the right.
			Alignment alignment = menu.getIconAlignmentFor(index);
			boolean leftJustify = SystemConfig.getInstance().isLayoutLeftJustified();
			boolean leftAlignIcon = false;
			boolean rightAlignIcon = false;

			if (menuIcon != null) {
				if (      (Alignment.LEFT == alignment)
				    || ( leftJustify && (Alignment.LEADING == alignment))
				    || (!leftJustify && (Alignment.TRAILING == alignment))         ) {
					leftAlignIcon = true;
				}
				if (      (Alignment.RIGHT == alignment)
				    || ( leftJustify && (Alignment.TRAILING == alignment))
				    || (!leftJustify && (Alignment.LEADING == alignment))         ) {
					rightAlignIcon = true;
				}
			}

			// Items without an icon get no spacing, so their text starts right at x.
			int iconSpacing = (menuIcon != null) ? menu.getIconSpacingFor(index) : 0;

			if(leftJustify) {
				if(leftAlignIcon) {
					g.drawImage(menuIcon, x, y);
					x += menuIcon.getWidth() + iconSpacing;
				}

				if(text instanceof String)
					g.drawString((String) text, x, y, 0);
				else if(text instanceof AttributedText)
					g.drawString((AttributedText) text, x, y, 0);

				if(rightAlignIcon) {
					// Right edge 95, icon width 16, spacing 2 give x 78; columns 78 to 79 are
					// cleared down to the bottom and the icon is drawn at 80, ending at 95.
					x = getRightX(g) - menuIcon.getWidth() + 1 - iconSpacing;
					if (iconSpacing > 0) {
						g.clearRect(x, y, iconSpacing, getBottomY(g) - y + 1);
					}
					g.drawImage(menuIcon, x + iconSpacing, y);
				}
			} else {
				// In a right-justified layout the text ends at the right edge or just before a
				// right icon, its width measured with the font or AttributedText.stringWidth.
				int leftIconX = x;
				int rightIconX = getRightX(g) + 1;

				if(rightAlignIcon) {
					rightIconX -= menuIcon.getWidth() + iconSpacing;
					g.drawImage(menuIcon, rightIconX + iconSpacing, y);
				}

				if(text instanceof String)
					g.drawString((String) text, rightIconX - g.getFont().stringWidth((String) text), y, 0);
				else if(text instanceof AttributedText)
					g.drawString((AttributedText) text, rightIconX - ((AttributedText) text).stringWidth(), y, 0);

				// Clears the gap between the end of the text and the right icon for the rest of
				// the item's height.
				if (iconSpacing > 0) {
					g.clearRect(rightIconX, y, iconSpacing, getBottomY(g) - y + 1);
				}

				// Drawn last, so the icon covers any text that runs into it.
				if(leftAlignIcon)
					g.drawImage(menuIcon, leftIconX, y);
			}
		}

		/**
		 * Uses the same alignment rules as drawItem but draws without mirroring: a left icon
		 * always starts at x and the ScrollLabel text box follows it.
		 */
		protected void scrollItem(Graphics g, ScrollLabel scroller, BrowseList.Item browseListItem, int x, int y) {
			MenuItem mi = (MenuItem) browseListItem;
			int index = mi.getIndex();

			Alignment alignment = menu.getIconAlignmentFor(index);
			boolean leftJustify = SystemConfig.getInstance().isLayoutLeftJustified();
			boolean leftAlignIcon = false;
			boolean rightAlignIcon = false;

			Image menuIcon = mi.getIcon();
			if (menuIcon != null) {
				if (      (Alignment.LEFT == alignment)
				    || ( leftJustify && (Alignment.LEADING == alignment))
				    || (!leftJustify && (Alignment.TRAILING == alignment))         ) {
					leftAlignIcon = true;
				}
				if (      (Alignment.RIGHT == alignment)
				    || ( leftJustify && (Alignment.TRAILING == alignment))
				    || (!leftJustify && (Alignment.LEADING == alignment))         ) {
					rightAlignIcon = true;
				}
			}

			int iconSpacing = menuIcon != null ? menu.getIconSpacingFor(index) : 0;

			if(leftAlignIcon) {
				g.drawImage(menuIcon, x, y);
				x += menuIcon.getWidth() + iconSpacing;
			}

			Object text = mi.getText();
			// Box width runs from x to the right edge inclusive, minus a right icon and its
			// spacing: x 20 and right edge 95 give 76, and a 16-wide icon with spacing 2 leaves
			// 58.
			int w = getRightX(g) + 1 - x;
			if(rightAlignIcon)
				w -= menuIcon.getWidth() + iconSpacing;
			// The box spans the clip height inside the top and bottom insets, whatever y is.
			int h = g.getClipHeight() - super.insets.top - super.insets.bottom;

			// The clip values are narrowed to short for this call.
			setScrollerClipRegion(scroller, (short) x, (short) getTopY(g), (short) w, (short) h);
			if(text instanceof String) {
				scroller.draw(null, (String) text, x, y, w, h, true);
			} else if(text instanceof AttributedText) {
				scroller.draw((AttributedText) text, null, x, y, w, h, true);
			}

			if(rightAlignIcon) {
				// Continuing the example, 20 + 58 + 2 puts the icon at 80, so it ends at the right
				// edge of 95.
				x = x + w + iconSpacing;
				g.drawImage(menuIcon, x, y);
			}
		}
	}
}
