/*
 * Stand-in for the pen's WiFi network calls, on this machine's network:
 * - the default route is the setting pen.defaultRoute (none when unset or empty);
 * - ping resolves the host (the JDK setting jdk.net.hosts.file confines names to a file) and tries it
 *   with InetAddress.isReachable;
 * - interface statistics are the numbers in the files of the folder named by the setting
 *   pen.statistics (default /sys/class/net/lo/statistics); txPower is a file there too.
 */
package com.belravan.net;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;

public class LSNetwork {
	/** The largest IPv4 ping payload. */
	public static final int MAX_PING_SIZE = 65507;
	public static final int PING_TIMEOUT_MILLIS = 1000;

	public static String getDefaultRoute() {
		String route = System.getProperty("pen.defaultRoute");
		return route == null || route.length() == 0 ? null : route;
	}

	/**
	 * Fills result: err 0 for a reply, -1 for an unknown or unreachable host, -3 for a size above
	 * MAX_PING_SIZE, -4 when no reply came in time.
	 */
	public static void ping(String host, int size, PingResult result) {
		result.time = 0;
		result.ttl = 0;
		if (size > MAX_PING_SIZE) {
			result.err = -3;
			return;
		}
		try {
			InetAddress address = InetAddress.getByName(host);
			long start = System.currentTimeMillis();
			boolean reached = address.isReachable(PING_TIMEOUT_MILLIS);
			result.time = (int) (System.currentTimeMillis() - start);
			result.err = reached ? 0 : -4;
			if (reached)
				result.ttl = (int) readNumber(new File("/proc/sys/net/ipv4/ip_default_ttl"));
		}
		catch (IOException e) {
			result.err = -1;
		}
	}

	/**
	 * @throws IllegalArgumentException when the statistics folder has no file of that name
	 */
	public static long getNetworkInterfaceStatistic(String name, boolean flag) throws IOException {
		File file = new File(statisticsFolder(), name);
		if (!file.isFile())
			throw new IllegalArgumentException("No statistic " + name);
		return readNumber(file);
	}

	public static int getWifiTxPower() throws IOException {
		return (int) readNumber(new File(statisticsFolder(), "txPower"));
	}

	private static File statisticsFolder() {
		return new File(System.getProperty("pen.statistics", "/sys/class/net/lo/statistics"));
	}

	private static long readNumber(File file) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line = in.readLine();
			return Long.parseLong(line == null ? "" : line.trim());
		}
		catch (NumberFormatException e) {
			throw new IOException("No number in " + file);
		}
		finally {
			in.close();
		}
	}
}
