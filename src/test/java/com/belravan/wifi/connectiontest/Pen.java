package com.belravan.wifi.connectiontest;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import stubs.PenRunner;

/**
 * Drives ConnectionTest as stubs.PenRunner does, and reads what is printed on the console screen.
 */
class Pen {
	private static final PrintStream CONSOLE = System.out;
	private static final StringBuffer printed = new StringBuffer();

	static {
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				printed.append((char) b);
				CONSOLE.write(b);
			}
		}, true));
	}

	final PenRunner runner;
	private int mark;

	/**
	 * Starts ConnectionTest with its storage in the given folder.
	 */
	Pen(File storage) throws Exception {
		System.setProperty("pen.storage", storage.getPath());
		mark = printed.length();
		runner = new PenRunner(ConnectionTest.class.getName());
	}

	Pen keys(String... words) {
		for (String word : words)
			runner.command(word);
		return this;
	}

	/**
	 * Waits for a printed line that holds text, after what earlier calls have read; returns it.
	 */
	String await(String text) {
		long deadline = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < deadline) {
			String rest = printed.substring(mark);
			int at = rest.indexOf(text);
			int end = rest.indexOf('\n', at);
			if (at >= 0 && end >= 0) {
				mark += end + 1;
				return rest.substring(rest.lastIndexOf('\n', at) + 1, end);
			}
			sleep(50);
		}
		fail("Nothing printed with \"" + text + "\" after:\n" + printed.substring(mark));
		return null;
	}

	/**
	 * What has been printed since the last line that await read.
	 */
	String since() {
		return printed.substring(mark);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
