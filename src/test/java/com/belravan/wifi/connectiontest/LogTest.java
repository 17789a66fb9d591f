/*
 * Sends System.err to a buffer, sets a pen Logger on Log and writes three entries at different
 * levels. It then clears the logger and writes a fourth entry. The expected lines show the ANSI
 * colours per level: class.method for info, the class alone when the method is null, no source for
 * debug, and nothing at all once the logger is unset.
 */
package com.belravan.wifi.connectiontest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.belravan.ext.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class LogTest {
	@Test
	void formatsByLevelWithSourceAndWritesNothingOnceUnset() {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		System.setErr(new PrintStream(err, true));
		try {
			Log.setLogger(new com.belravan.penlet.Logger("pen"));
			Log.info("Menu", "show", "shown");
			Log.error("Harness", null, "failed");
			Log.debug("read");
			Log.setLogger(null);
			Log.error("not written");
		}
		finally {
			System.setErr(old);
		}
		// Splitting on the line separator must give exactly these three lines, so the error
		// written after setLogger(null) left no output.
		assertArrayEquals(new String[] {
				"\u001b[1;36m[pen] \u001b[1;32mINFO:\u001b[0;32mMenu.show\u001b[1;32m: shown\u001b[0m",
				"\u001b[1;36m[pen] \u001b[1;31mERROR:\u001b[0;31mHarness\u001b[1;31m: failed\u001b[0m",
				"\u001b[1;36m[pen] \u001b[1;35mDEBUG\u001b[1;35m: read\u001b[0m" },
				err.toString().split(System.lineSeparator()));
	}
}
