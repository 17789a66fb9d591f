/*
 * Covers the ping, range and network-info screens through Pen, and calls PingTest and NetworkInfo
 * directly. System properties point the LSNetwork stub at a default route and at statistics files
 * that each test writes, and they are reset after every test. Many checks wait for a display line
 * and then read numbers from it.
 */
package com.belravan.wifi.connectiontest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PingRangeNetworkInfoTest {
	@TempDir
	File storage;
	@TempDir
	File statistics;

	@AfterEach
	void restoreSettings() {
		// Properties are shared by the whole JVM, so each test gets the loopback route back and
		// the default statistics folder.
		System.setProperty("pen.defaultRoute", "127.0.0.1");
		System.clearProperty("pen.statistics");
	}

	private void write(File file, String text) throws IOException {
		Files.writeString(file.toPath(), text);
	}

	@Test
	void pingRepliesAndClosesWithItsStatistics() throws Exception {
		Pen pen = new Pen(storage);
		pen.keys("right", "down", "down", "down", "right", "right");
		assertTrue(pen.await("[display] (0)Reply: time=").matches(".*time=\\d+ms,ttl=\\d+"));
		String stats = pen.await("[display] Stats for www.google.com Success: 1, Failed: 0, Total: 1 ");
		Matcher m = Pattern.compile("min: (\\d+), max: (\\d+)").matcher(stats);
		assertTrue(m.find());
		// After one successful ping the minimum and maximum are the same single time.
		assertEquals(m.group(1), m.group(2));
		pen.runner.stop();
	}

	@Test
	void rangeShowsTxStatisticsWhilePingingAndNoRouteWithoutOne() throws Exception {
		System.setProperty("pen.statistics", statistics.getPath());
		// LSNetwork reads each statistic from the first line of the file with that name in this
		// folder.
		write(new File(statistics, "tx_packets"), "7\n");
		write(new File(statistics, "tx_retry_cnt"), "2\n");
		write(new File(statistics, "tx_failed_cnt"), "1\n");
		Pen pen = new Pen(storage);
		pen.keys("right", "down", "down", "right", "right");
		pen.await("[display] tx(7) 7,1,2");
		// The files stay unchanged, yet the count in parentheses goes from 7 to 14 between two
		// readings.
		pen.await("[display] tx(14) 7,1,2");
		// With no route, LSNetwork.getDefaultRoute gives null, and the range screen prints "NO
		// ROUTE".
		System.clearProperty("pen.defaultRoute");
		pen.await("[display] NO ROUTE");
		pen.runner.stop();
	}

	@Test
	void networkInfoRefreshesAStatisticAndMarksACompletedConnection() throws Exception {
		System.setProperty("pen.statistics", statistics.getPath());
		File rxPackets = new File(statistics, "rx_packets");
		write(rxPackets, "5\n");
		File wpaStatus = new File(statistics, "wpa_status");
		write(wpaStatus, "ssid=test\nwpa_state=COMPLETED\n");
		String status = System.getProperty("pen.wpaStatus");
		System.setProperty("pen.wpaStatus", wpaStatus.getPath());
		try {
			Pen pen = new Pen(storage);
			// A wpa_state of COMPLETED puts a '*' before each line; the test waits for the last
			// line of the first screen.
			pen.keys("right", "down", "right", "right").await("[display] *arp_matched,\n");
			pen.keys("left");
			// Twenty-six steps down, on the screen with the statistics, reach the rx_packets
			// entry.
			for (int i = 0; i < 26; i++)
				pen.keys("down");
			pen.keys("right").await("[display] *rx_packets,5");
			write(rxPackets, "6\n");
			pen.await("[display] *rx_packets,6");
			// Any state other than COMPLETED drops the '*' while the value stays 6.
			write(wpaStatus, "wpa_state=SCANNING\n");
			pen.await("[display] rx_packets,6");
			pen.runner.stop();
		}
		finally {
			System.setProperty("pen.wpaStatus", status);
		}
	}

	@Test
	void networkInfoOpensTheSupplicantThatItCouldNotOpenAtFirst() {
		NetworkInfo info = new NetworkInfo(new ConnectionTest());
		// A null wpa makes getStatus open the supplicant status again, which then reads COMPLETED.
		info.wpa = null;
		assertEquals("COMPLETED", info.getStatus().get("wpa_state"));
	}

	private PingTest ping(String command) {
		PingTest test = new PingTest(command);
		test.run();
		return test;
	}

	@Test
	void pingCountsMissingValuesAndUnknownHosts() throws Exception {
		// "-n 3" asks for three pings and "-wait 0" removes the pause between them.
		PingTest counted = ping("ping www.google.com -n 3 -wait 0");
		assertTrue(counted.getDisplayString().contains("Success: 3, Failed: 0, Total: 3"));
		assertTrue(counted.wasSuccessful());

		PingTest missing = ping("ping www.google.com -n");
		// "-n" with no value after it ends the test at once with this message.
		assertEquals("ping: n not specified (argv=-n)", missing.getDisplayString());
		assertFalse(missing.wasSuccessful());

		PingTest unknown = new PingTest("ping nosuchhost.invalid");
		unknown.start();
		// Polls until the unreachable reply shows up or the thread ends; a name that does not
		// resolve gives err -1 in LSNetwork.
		while (unknown.isAlive() && !unknown.getDisplayString().endsWith("Host Unreachable"))
			Pen.sleep(10);
		assertEquals("(1)nosuchhost.invalid: Host Unreachable", unknown.getDisplayString());
		unknown.join();
		// After join, the final display holds the summary with the one failure.
		assertTrue(unknown.getDisplayString().contains("Success: 0, Failed: 1, Total: 1"));
		assertFalse(unknown.wasSuccessful());
	}
}
