package com.belravan.ext.util.logging;

/**
 * Receives the records of a logger and publishes those at or above its own level.
 */
public abstract class Handler {
	private int level = Level.INFO;

	public void setLevel(int level) {
		this.level = level;
	}

	public void publish(LogRecord record) {
		if (record.getLevel() >= level)
			write(record);
	}

	protected abstract void write(LogRecord record);
}
