package com.belravan.ext.util.logging;

/**
 * One logging request, as a Logger hands it to its handlers.
 */
public class LogRecord {
	private String loggerName;
	private int level;
	private String sourceClassName;
	private String sourceMethodName;
	private String message;

	public LogRecord(String loggerName, int level, String sourceClassName, String sourceMethodName, String message) {
		this.loggerName = loggerName;
		this.level = level;
		this.sourceClassName = sourceClassName;
		this.sourceMethodName = sourceMethodName;
		this.message = message;
	}

	public String getLoggerName() {
		return loggerName;
	}

	public int getLevel() {
		return level;
	}

	public String getSourceClassName() {
		return sourceClassName;
	}

	public String getSourceMethodName() {
		return sourceMethodName;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * No logging call here carries an exception, so there is never one to report.
	 */
	public Throwable getThrown() {
		return null;
	}
}
