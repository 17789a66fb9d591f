/*
 * Starts the ConnectionTest penlet through Pen, sends five-way keys and waits for the "[display]"
 * lines the console prints. The tests cover menu navigation, how Menu draws after a removal and on
 * its title, the status list of earlier runs, and stopping a running range test by key or by
 * deactivation.
 */
package com.belravan.wifi.connectiontest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belravan.display.Display;
import com.belravan.event.MenuEvent;
import com.belravan.ext.ui.Menu;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionTestMenuTest {
	@TempDir
	File storage;

	@Test
	void startsOnTheMainMenuAndNavigates() throws Exception {
		Pen pen = new Pen(storage);
		pen.await("[display] Select a test to run");
		// The penlet creates the TestResults folder in its storage as soon as it starts.
		assertTrue(new File(storage, "TestResults").isDirectory());
		pen.keys("down").await("[display] Check Status from previous tests");
		pen.keys("up").await("[display] Select a test to run");
		pen.keys("right").await("[display] Battery tests");
		pen.keys("down").await("[display] View network info");
		pen.keys("left").await("[display] Select a test to run");
		// Left on the main menu is not handled by the penlet, so the runner reports that it went
		// back to the pen.
		pen.keys("left").await("[pen] the penlet left 'left' to the pen");
		pen.runner.stop();
	}

	@Test
	void aMenuDrawsItsItemsAfterARemovalAndSelectsNothingOnItsTitle() throws Exception {
		Pen pen = new Pen(storage);
		pen.await("[display] Select a test to run");
		Display display = new Display();
		Menu menu = new Menu();
		menu.add("first");
		menu.add("second");
		menu.add("third");
		// Removing index 0 leaves "second" as the first item, so it is what show prints.
		menu.remove(0);
		menu.show(display, null);
		pen.await("[display] second");
		menu.handleMenuEvent(new MenuEvent('D'), display, null);
		// Display prints only on setCurrent or on repaint, so without this the move to "third"
		// would not be seen.
		display.repaint();
		pen.await("[display] third");

		Menu titled = new Menu("Title");
		titled.add("item");
		titled.show(display, null);
		pen.await("[display] Title");
		// Right on the title selects nothing; the same menu comes back.
		assertSame(titled, titled.handleMenuEvent(new MenuEvent('R'), display, null));
		titled.handleMenuEvent(new MenuEvent('D'), display, null);
		display.repaint();
		pen.await("[display] item");
		pen.runner.stop();
	}

	@Test
	void statusListsEarlierRunsAndShowsTheirLastLines() throws Exception {
		Pen pen = new Pen(storage);
		// With no earlier runs, the status list shows "Empty".
		pen.keys("down", "right").await("[display] Empty");
		pen.keys("left", "up", "right", "down", "down", "right", "right").await("[display] tx(");
		// Lets the range test run for a while so its results file gets several lines.
		Pen.sleep(1200);
		pen.keys("left", "left", "left", "down", "right").await("[display] RangeTest\n");
		// Right opens the newest line of the chosen run, and each up after that shows an older
		// one.
		String newest = pen.keys("right").await("[display] ");
		String middle = pen.keys("up").await("[display] ");
		String oldest = pen.keys("up").await("[display] ");
		List<String> record = Files.readAllLines(new File(storage, "TestResults/class " + RangeTest.class.getName()).toPath());
		int n = record.size();
		// substring(10) removes the ten characters of "[display] ", so the three shown lines,
		// oldest first, must equal the last three lines of the results file.
		assertEquals(record.subList(n - 3, n), List.of(oldest.substring(10).trim(), middle.substring(10).trim(), newest.substring(10).trim()));
		assertTrue(newest.contains("Test terminated. RangeTest completed"));
		pen.runner.stop();
	}

	@Test
	void leftOrDeactivationStopsTheRunningTest() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "down", "down", "right", "right").await("[display] tx(");
		pen.keys("left");
		pen.await("[display] RangeTest completed");
		pen.await("[display] Ping, Display tx stats");
		Pen.sleep(1200);
		// After 1200 ms nothing new with "tx(" has been printed, so the test has really stopped
		// and not just been hidden.
		assertFalse(pen.since().contains("tx("));
		pen.keys("right").await("[display] tx(");
		// Stopping the runner deactivates the penlet, which ends the range test started just
		// before.
		pen.runner.stop();
		pen.await("[display] RangeTest completed");
	}
}
