package com.belravan.wifi.connectiontest;

import com.belravan.afp.PageInstance;
import com.belravan.display.Display;
import com.belravan.display.Transition;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.event.SystemEvent;
import com.belravan.event.SystemEventListener;
import com.belravan.ext.ui.Menu;
import com.belravan.ext.util.Log;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.Region;
import com.belravan.ui.MediaPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Penlet that presents a menu of WiFi connection tests and runs the selected ones.
 */
public class ConnectionTest extends Penlet implements MenuEventListener, PenTipListener, StrokeListener, SystemEventListener {
	private MediaPlayer player;
	private Display display;
	private ConnectionTestMenu menus;
	private Menu currentMenu;
	private boolean menuIsShowing;
	/**
	 * Static so getResourceFileAsInputStream can use it. It is null until activateApp has run.
	 */
	private static Class myClass;

	/**
	 * Default public constructor.
	 */
	public ConnectionTest() {
	}

	/**
	 * This callback method is invoked when the application is initialized.
	 * Sets up logging.
	 */
	public void initApp() {
		// Routes the Log helper through this penlet's logger. Until this runs, and whenever that
		// logger has no stream, Log calls do nothing.
		Log.setLogger(logger);
		// With a null message the formatter prints only the logger name, level and source.
		Log.info("ConnectionTest", "initApp", null);
		logger.info("initialized.");
	}

	/**
	 * This callback method is invoked when the penlet is activated. It registers
	 * listeners, makes sure the test result directory exists and shows the main menu.
	 * @param reason The launch reason passed by the system.
	 * @param objects Array of objects specific to the launch reason.
	 */
	public void activateApp(int reason, Object[] objects) {
		logger.info("activated.");

		// Must be set before anything calls getResourceFileAsInputStream.
		myClass = this.getClass();
		// Add listeners.
		context.addPenTipListener(this);
		context.addStrokeListener(this);


		try {
			// The harness appends results under "TestResults/", so the directory is created here.
			// A failure is only printed and does not stop activation.
			if (!getContext().getInternalPenletStorage().exists("TestResults"))
				getContext().getInternalPenletStorage().createDir("TestResults");
		}
		catch (IOException ex) {
			System.out.println("Test result directory doesn't exist, and/or couldn't create");
			// didn't work. Move along
		}

		display = context.getDisplay();
		menus = new ConnectionTestMenu(this);
		// show() sets currentMenu and menuIsShowing, both of which handleMenuEvent depends on.
		show(menus.mainMenu, Transition.RIGHT_TO_LEFT);
	}

	/**
	 * This callback method is invoked when the penlet is deactivated. It removes
	 * listeners and cancels all running tests.
	 * @param reason The deactivation reason passed by the system.
	 */
	public void deactivateApp(int reason) {
		logger.info("deactivated.");
		context.removeStrokeListener(this);
		context.removePenTipListener(this);
		context.removeStrokeListener(this);
		// menus is null if deactivation happens before any activation.
		if (menus != null) menus.cancelAllTests.execute(null, 0);

		System.out.println("CONNECTIONTEST: Deactivated");
	}

	/**
	 * This callback method is invoked when the application is destroyed by the system.
	 */
	public void destroyApp() {
		logger.info("destroyed.");
	}

	/**
	 * strokeCreated() - a callback invoked when a user draws a new penStroke on active paper.
	 *
	 * @param time     - device time stamp at which the penStroke was created.
	 * @param penStroke - A 2D Region containing the graphical info of the penStroke.
	 * @param pageInstance - instance of the page (logical + physical) on which the penStroke was drawn
	 */
	public void strokeCreated(long time, Region penStroke, PageInstance pageInstance) {

	}

	// ********************** Implement 'MenuEventListener' ********************

	/**
	 * canProcessOpenPaperEvents()  -   Implements 'MenuEventListener'.  Can the
	 * current menu/menuitem process events while interacting with an open
	 * paper-menu?
	 *
	 * @return always true
	 */
	public boolean canProcessOpenPaperEvents() {
		return true;
	}

	/**
	 * handleMenuEvent()  -   Implements 'MenuEventListener'.
	 *
	 * @param menuEvent - wrapper for menu-related event
	 * @return boolean - indicates if the event was handled by this method or not
	 */
	public boolean handleMenuEvent(MenuEvent menuEvent) {
		// check for the exit command, which takes presidence
		if (76 == menuEvent.getId()) {
			// Cancel any pending asynchronous actions
			menus.cancelAllTests.execute(null, 0);
			// At the top-level menu, returning false leaves the event unhandled by this penlet.
			if (currentMenu.getParent() == null)
				return false;

			// If a test view replaced the menu, this event redisplays the current menu instead of
			// navigating.
			if (!menuIsShowing) {
				menuIsShowing = true;
				currentMenu.show(display, Transition.LEFT_TO_RIGHT);
				return true;
			}
		}

		// While the menu is hidden, all other events are consumed without any action.
		if (!menuIsShowing) return true;

		Menu oldMenu = currentMenu;
		Menu newMenu = currentMenu.handleMenuEvent(menuEvent, display, player);

		// newMenu is adopted only if handling the event did not already change currentMenu, for
		// example through show().
		if (oldMenu == currentMenu) {
			currentMenu = newMenu;
		}

		return true;
	}


	// ********************** Implement 'PenTipListener' ********************

	/**
	 * penDown()  - Implements 'PenTipListener'. called when the pen goes down
	 *
	 * @param time        - device time stamp of the event.
	 * @param penTipRegion - A 2D Region containing the graphical info of the pentip.
	 * @param pageInstance    - instance of the page (logical + physical) on which the event occurred
	 */
	public void penDown(long time, Region penTipRegion, PageInstance pageInstance) {

	}

	/**
	 * penUp()  - Implements 'PenTipListener'. called when the pen goes up
	 *
	 * @param time        - device time stamp of the event.
	 * @param penTipRegion - A 2D Region containing the graphical info of the pentip.
	 * @param pageInstance    - instance of the page (logical + physical) on which the event occurred
	 */
	public void penUp(long time, Region penTipRegion, PageInstance pageInstance) {

	}

	/**
	 * singleTap()  - Implements 'PenTipListener'. called on a single tap
	 *
	 * @param time   - device time stamp of the tap.
	 * @param result - Result of the recognition
	 * @param count  - Number of taps/clicks
	 */
	public void singleTap(long time, int result, int count) {

	}

	/**
	 * doubleTap()  - Implements 'PenTipListener'. called on a double tap
	 *
	 * @param time     - device time stamp of the tap.
	 * @param gesture1 - gesture 1 of the result
	 * @param gesture2 - gesture 2 of the result
	 */
	public void doubleTap(long time, int gesture1, int gesture2) {

	}

	// ********************** Implement 'SystemEventListener' ********************

	/**
	 * handleSystemEvent()  - Implements 'SystemEventListener'
	 *
	 * @param se the system event
	 */
	public void handleSystemEvent(SystemEvent se) {

	}


	/**
	 * show()  -   Makes the given menu current and shows it on the display.
	 */
	public void show(Menu menuToShow, Transition transition) {
		currentMenu = menuToShow;
		menuToShow.show(display, transition);
		menuIsShowing = true;
		return;
	}

	/**
	 * releaseDisplay()  -   Marks the menu as no longer showing.
	 */
	public void releaseDisplay() {
		// After this call, events are swallowed until the exit event or a later show().
		menuIsShowing = false;
	}

	public static InputStream getResourceFileAsInputStream(String resourceFileName) {
		// The resource is resolved relative to the class of the penlet that was last activated.
		return myClass.getResourceAsStream(resourceFileName);
	}

}
