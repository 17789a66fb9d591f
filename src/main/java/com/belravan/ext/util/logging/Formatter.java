package com.belravan.ext.util.logging;

/**
 * Turns a log record into the text that a handler writes.
 */
public abstract class Formatter {
	public abstract String format(LogRecord record);
}
