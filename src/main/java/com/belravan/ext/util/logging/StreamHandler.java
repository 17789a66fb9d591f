package com.belravan.ext.util.logging;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes each formatted record to a stream and flushes it.
 */
public class StreamHandler extends Handler {
	private OutputStream out;
	private Formatter formatter;

	public StreamHandler(OutputStream out, Formatter formatter) {
		this.out = out;
		this.formatter = formatter;
	}

	protected synchronized void write(LogRecord record) {
		try {
			out.write(formatter.format(record).getBytes());
			out.flush();
		}
		catch (IOException e) {
			// A log line that cannot be written is dropped.
		}
	}
}
