/*
 * Builds one connection test from a number and, in run, starts it and polls it every 100 ms until
 * it ends. Each time the test's display string changes, the new text is drawn on a ScrollLabel,
 * and it is shown only while this harness manages the display. Start, periodic alive and end
 * events go into a per-test file under TestResults, and about every second the auto power-off
 * timer is reset. Kill sets a volatile flag that run turns into Abort and interrupt calls, then
 * waits until run clears isRunning.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.display.Display;
import com.belravan.display.Displayable;
import com.belravan.ext.util.Log;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletContext;
import com.belravan.storage.PenletStorage;
import com.belravan.ui.ScrollLabel;

import java.io.IOException;
import java.io.OutputStream;

public class ConnectionTestHarness implements Runnable {
	/**
	 * Copied from the test only after it ends, so it is false while the test runs.
	 */
	public boolean success;

	private Test myTest;
	private long startTime;
	private Display display;
	private ScrollLabel label;
	private boolean doManageDisplay;
	private volatile boolean doKillTest;
	private volatile boolean isRunning;
	private boolean didComplete;
	private PenletContext context;

	public ConnectionTestHarness(int whichTest, Penlet connectionTest, boolean manageDisplay) {

		myTest = null;
		context = connectionTest.getContext();
		this.doKillTest = false;
		this.isRunning = false;
		this.didComplete = false;
		success = false;

		display = context.getDisplay();
		label = new ScrollLabel();
		doManageDisplay = manageDisplay;
		startTime = 0;

		// Numbers outside 1 to 7 leave myTest null.
		switch (whichTest) {
			case 1: // file download
				myTest = new FileDownloadTest("downloadFile.bin", connectionTest);
				myTest.setPriority(3);
				break;

			case 2: // Ping test
				myTest = new PingTest();
				myTest.setPriority(3);
				break;

			case 3: // Download, alert, play "good" sound
				myTest = new FileDownloadAndPlayTest("good.wav", "http://www.eventsounds.com/wav/cmputers.wav", connectionTest);
				myTest.setPriority(3);
				break;

			case 4: // Battery test
				myTest = new BatteryTest(connectionTest);
				myTest.setPriority(3);
				break;

			case 5: // file upload
				myTest = new FileUploadTest("/demoFile.txt", connectionTest);
				myTest.setPriority(3);
				break;

			case 6: // Network Info Test
				myTest = new NetworkInfo(connectionTest);
				myTest.setPriority(3);
				break;

			case 7: // Range Test
				myTest = new RangeTest(connectionTest);
				myTest.setPriority(3);
				break;


		} // end switch

	}

	public boolean isAlive() {
		return isRunning;
	}

	public boolean didComplete() {
		return didComplete;
	}

	public void run() {
		startTime = System.currentTimeMillis();

		// Counts down polls; every 10 polls of 100 ms, about one second, the power-off timer is
		// reset and an alive event recorded.
		int i = 10;

		isRunning = true;
		success = false;
		doKillTest = false;
		System.out.println("Spawned ConnectionTestHarness");
		myTest.start();

		PenletStorage ps = context.getInternalPenletStorage();
		try {
			// Clears the previous record so the file holds only this run; the name comes from
			// Class.toString, e.g. "class com.belravan.wifi.connectiontest.PingTest".
			ps.delete("TestResults/" + myTest.getClass().toString());
		}
		catch (IOException e) {
			System.out.println("Failed to delete old test record:TestResults/" + myTest.getClass().toString());
			e.printStackTrace();
		}
		recordEvent("Test started. " + myTest.getClass().toString());
		String str = "";
		while (myTest.isAlive()) {

			// don't let the apm hit us into a suspend
			i--;
			if (i <= 0) {
				context.setProperty("autopoweroff.reset", "1");
				i = 10;
				recordEvent("Test alive: " + myTest.getDisplayString());
			}

			// Repeated on every poll until the test thread actually ends.
			if (doKillTest) {
				myTest.Abort();
				myTest.interrupt();
			}
			// Redraws only when the text changed. The text is kept for the next comparison.
			if (myTest.getDisplayString().compareTo(str) != 0) {
				str = myTest.getDisplayString();

				Log.info("Drawing " + str);

				label.draw(str);
				showDisplayable(label);

			}

			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		success = myTest.wasSuccessful();
		System.out.println("ConnectionTestHarness terminating: DisplayString:" + myTest.getDisplayString());
		recordEvent("Test terminated. " + myTest.getDisplayString() + ", " + myTest.wasSuccessful());
		label.draw(myTest.getDisplayString(), true);
		showDisplayable(label);

		// Cleared only after the final record and draw, so Kill returns after those finish.
		isRunning = false;
		didComplete = true;
	}

	public void Kill() {
		doKillTest = true;

		System.out.println("Killing Test harness test " + myTest.toString());
		// Blocks the caller until run finishes; an interrupt ends the wait early.
		while (isRunning) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		System.out.println("done Killing Test harness");
	}

	private void showDisplayable(Displayable test) {
		if (doManageDisplay)
			display.setCurrent(test);
	}

	public void manageDisplay(boolean toManage) {
		doManageDisplay = toManage;
		if (doManageDisplay) showDisplayable(label);
	}

	public String getTestString(int index) {
		// Also changes the test's index; this returns text only when the test kept the requested
		// index rather than clamping it.
		if (myTest.setTestIndex(index) == index) {
			return myTest.getDisplayString();
		}
		else return null;
	}

	public boolean setTestIndex(int index) {
		if (myTest.setTestIndex(index) == index) return true;
		else return false;
	}


	void recordEvent(String eventString) {
		PenletStorage ps = context.getInternalPenletStorage();
		OutputStream os = null;

		try {
			long deltaT = System.currentTimeMillis() - startTime;
			// Opened in append mode, adding lines like "1500: Test alive: ..." with milliseconds
			// since run started.
			os = ps.openOutputStream("TestResults/" + myTest.getClass().toString(), true);
			System.out.println("Logging to TestResults/" + myTest.getClass().toString());
			os.write((deltaT + ": ").getBytes());
			os.write(eventString.getBytes());
			os.write('\n');

			os.close();
		}

		catch (IOException e) {
			System.out.println("Couldn't record event to log");
			e.printStackTrace();
		}
		finally {
			// Closed again after a failed write; an error from close is ignored.
			if (os != null) {
				try {
					os.close();
				}
				catch (IOException e) {
				}
			}
		}
	}

}
