/*
 * Runs one of ten battery-drain workloads, chosen with setTestIndex before run starts, as a loop
 * that repeats until Abort sets doBreak. Each pass may start audio recording once, then run an
 * upload, a ping and a download sub-test in that order, and finally pause if an interval is set.
 * While a sub-test runs, the loop polls it and publishes a rate or status in displayString, which
 * other threads read through getDisplayString. Each sub-test result adds to successes or fails,
 * and one failure clears wasSuccessful for the whole run.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.configuration.SystemConfig;
import com.belravan.net.LSNetwork;
import com.belravan.penlet.Penlet;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;

public class BatteryTest extends Test {
	private Penlet app;
	/**
	 * Labels indexed by testIndex; their order matches the case numbers in run, and setTestIndex
	 * clamps to this array's length.
	 */
	private String[] testStrings = { "Continuous file download",
										   "Continuous ping with recording",
	                                       "Continuous ping without recording",
	                                       "Continuous file upload",
	                                       "Continuous file upload, throttled to 24Kbps",
	                                       "Continuous file upload, throttled to 24Kbps, with recording",
	                                       "Continuous ping",
	                                       "Alternating download/ping",
	                                       "Alternating download/ping with 5 minute pause",
	                                       "Alternating download/ping while recording"
	};

	/**
	 * Pause after each loop pass; only case 8 sets it, to 300 seconds.
	 */
	private double waitIntervalSeconds;
	private long fails;
	private long successes;
	private boolean doPing;
	private boolean doDownload;
	private boolean doRecord;

	private boolean doUpload;
	private boolean doThrottleUpload;
	/**
	 * Volatile because Abort writes it from another thread while the loop in run reads it.
	 */
	private volatile boolean doBreak;
	private boolean wasSuccessful;
	/**
	 * Volatile because callers poll it through getDisplayString while run keeps replacing it.
	 */
	private volatile String displayString;
	private int testIndex;


	public BatteryTest(Penlet connectionTest) {
		this.doBreak = false;
		this.displayString = "Initializing";
		this.testIndex = 0;
		this.app = connectionTest;
		this.waitIntervalSeconds = 0;
		this.fails = 0;
		this.successes = 0;
		this.wasSuccessful = false;
		this.doDownload = false;
		this.doPing = false;
		this.doRecord = false;
		this.doUpload = false;
		this.doThrottleUpload = false;
	}

	public void Abort() {
		this.doBreak = true;
	}

	public String getDisplayString() {
		return displayString;
	}

	public void run() {
		// Ping settings for cases 6 to 9: 1000 pings of size 12000 with wait 10; cases 1 and 2
		// override all three.
		int pingInstances = 1000;
		int pingDuration = 12000;
		int pingDelay = 10;
		Player recorder = null;
		boolean isRecording = false;

		// Cases only set flags to true; the loop below then combines the enabled steps.
		switch (testIndex) {
			case 0: // File Download
				doDownload = true;
				break;

			case 1: // Ping with recording
				doPing = true;
				doRecord = true;
				pingInstances = 999999999;
				pingDuration = 1536;
				pingDelay = 500;
				break;

			case 2: // Ping without recording
				doPing = true;
				pingInstances = 999999999;
				pingDuration = 1536;
				pingDelay = 500;
				break;

			case 3: // file upload
				doUpload = true;
				break;

			case 4: // file upload, throttled
				doUpload = true;
				doThrottleUpload = true;
				break;

			case 5: // file upload, throttled, with recording
				doUpload = true;
				doThrottleUpload = true;
				doRecord = true;
				break;

			case 6: // ping
				doPing = true;
				break;

			case 7: // alternating download and ping
				doPing = true;
				doDownload = true;
				break;

			case 8: // alternating, every 5 min
				doPing = true;
				doDownload = true;
				waitIntervalSeconds = 60 * 5;
				break;

			case 9: // alternating download/ping, with recording
				doPing = true;
				doDownload = true;
				doRecord = true;
				break;
		}


		// Starts true and is cleared by any failed sub-test or caught exception, so it stays true
		// only if every step succeeded.
		wasSuccessful = true;
		try {
			// If creation throws, the exception is printed and recorder stays null; the close
			// after the loop checks for that.
			recorder = Manager.createPlayer("capture://audio?encoding=x-aac&compression_bitrate=24000&sensitivity=auto");
		}
		catch (MediaException e2) {
			e2.printStackTrace();
		}
		catch (IOException e2) {
			e2.printStackTrace();
		}

		RecordControl rc = null;
		OutputStream outStream = null;

		try {
			long uploadBytes = 0;
			long uploadTime = 0;


			// Abort is noticed here and inside the sub-test polling loops, not during the sleeps
			// between steps.
			while (!doBreak) {
				if (doRecord) // Nothing to do if 'recording' not enabled
				{
					// Start recording, if it isn't already
					if (!isRecording) {
						isRecording = true;

						recorder.realize();
						rc = (RecordControl) recorder.getControl("RecordControl");

						outStream = app.getContext().getInternalPenletStorage().openOutputStream("recording.aac");
						rc.setRecordStream(outStream);
						rc.setRecordSizeLimit(Integer.MAX_VALUE);
						rc.startRecord();
						recorder.prefetch();
						recorder.start();
					}
				}

				if (doUpload) {
					// Passes 24 when throttling is selected, matching the "24Kbps" labels, and 0
					// otherwise.
					FileUploadTest uploadTest = new FileUploadTest("/demoFile.txt", ((doThrottleUpload) ? 24 : 0), app);

					uploadTest.start();

					// Track elapsed upload time for this file
					long startTime = SystemConfig.getInternalTime();

					while (uploadTest.isAlive()) {
						// Whole seconds, raised to 1 so the divide is never by zero; 300000 bytes
						// after 10 s give 2400000 bits / 10 / 1024 = 234 Kbps.
						long elapsedTime = (SystemConfig.getInternalTime() - startTime) / 1000;
						if (elapsedTime == 0) elapsedTime++;

						long totalBits = 8 * uploadTest.getTotalBytesWritten();
						displayString = String.valueOf(totalBits / elapsedTime / 1024) + "Kbps";

						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
						}
						// Abort is passed to the sub-test, and polling continues until the
						// sub-test thread ends.
						if (doBreak) uploadTest.Abort();
					}

					// Running totals across every upload pass, for the overall rate below.
					uploadTime += (SystemConfig.getInternalTime() - startTime) / 1000;
					uploadBytes += uploadTest.getTotalBytesWritten();

					if (!uploadTest.wasSuccessful()) {
						fails++;
						wasSuccessful = false;
					} else successes++;

					// Bytes per second is divided first in integers; 1000000 bytes over 40 s give
					// 25000 * 8 / 1024 = 195 Kbps total.
					displayString = String.valueOf(8 * (uploadBytes / (uploadTime == 0 ? 1 : uploadTime)) / 1024) + "Kbps total";
					try {
						Thread.sleep(1001);
					} catch (InterruptedException e) {
					}

				}

				if (doPing) {
					String pingTarget = "no gateway";
					// With no default route, the literal "no gateway" becomes the target.
					if (LSNetwork.getDefaultRoute() != null) pingTarget = LSNetwork.getDefaultRoute();

					PingTest pingTest = new PingTest("ping " + pingTarget + " -l " + pingDuration + " -n " + pingInstances +
							" -wait " + pingDelay);

					pingTest.start();

					while (pingTest.isAlive()) {
						displayString = pingTest.getDisplayString();

						try {
							Thread.sleep(10);
						}
						catch (InterruptedException e) {
						}
						if (doBreak) pingTest.Abort();
					}

					if (!pingTest.wasSuccessful()) {
						fails++;
						wasSuccessful = false;
					} else successes++;

					displayString = pingTest.getDisplayString();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}



				if (doDownload) {
					FileDownloadTest testDownload = new FileDownloadTest("deleteme.bin", "http://downloads.example/current/desktop_install.exe", app);
					long downloadStart = SystemConfig.getInternalTime();

					testDownload.start();
					long downloadTime;

					// Same per-second rate as the upload loop, using the bytes the download has
					// read so far.
					while (testDownload.isAlive()) {
						downloadTime = (SystemConfig.getInternalTime() - downloadStart) / 1000;
						if (downloadTime == 0) downloadTime++;
						displayString = String.valueOf(8 * testDownload.totalBytesRead / downloadTime / 1024) + "Kbps";

						try {
							Thread.sleep(100);
						}
						catch (InterruptedException e) {
						}
						if (doBreak) testDownload.Abort();
					}

					if (!testDownload.wasSuccessful()) {
						fails++;
						wasSuccessful = false;
					} else successes++;

					displayString = testDownload.getDisplayString();
				}

				if (waitIntervalSeconds != 0.0) {
					try {
						System.out.println("BatteryTest Waiting for " + waitIntervalSeconds + " Seconds");
						// The sleep is not cut short by Abort, so in case 8 stopping can take up
						// to 300 s.
						Thread.sleep((int) (1000.0 * waitIntervalSeconds));
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}


			}
		}
		catch (Exception e) {
			// Any exception ends the whole loop and counts as a failure. The counts gathered so
			// far still appear in the final string.
			System.out.println("caught: " + e.getMessage());
			fails++;
			wasSuccessful = false;
		}
		// The recording is committed and its file closed only if recording had been started; the
		// player is closed whenever it was created.
		if (isRecording) {
			try {
				if (rc != null) rc.commit();
				if (outStream != null) outStream.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}

			isRecording = false;
			rc = null;
		}
		if (recorder != null) recorder.close();
		// One success and no failures give "BatteryTest completed: 1 success, 0 failures".
		displayString = "BatteryTest completed: " + successes + " success" + ((successes != 1) ? "es" : "") + ", " + fails + " failure" + ((fails != 1) ? "s" : "");
	}

	public int setTestIndex(int index) {
		// Out-of-range requests are clamped: 12 becomes 9 and -3 becomes 0. The returned index
		// lets callers see whether clamping happened.
		if (index > (testStrings.length - 1)) testIndex = testStrings.length - 1;
		else if (index < 0) testIndex = 0;
		else testIndex = index;
		displayString = testStrings[testIndex];
		return testIndex;
	}

	public boolean wasSuccessful() {
		return wasSuccessful;
	}
}
