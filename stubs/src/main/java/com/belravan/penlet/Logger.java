/* Stand-in for the pen's penlet logger: writes to standard error under the penlet's name. */
package com.belravan.penlet;

import java.io.OutputStream;

public class Logger {
	private String name;

	public Logger(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public OutputStream getOutputStream() {
		return System.err;
	}

	public void info(String msg) {
		System.err.println("[" + name + "] " + msg);
	}
}
