package com.belravan.ext.util.logging;

/**
 * The int levels of log records. Loggers and handlers start at INFO.
 */
public final class Level {
	public static final int FINEST = 300;
	public static final int FINER = 400;
	public static final int FINE = 500;
	public static final int CONFIG = 700;
	public static final int INFO = 800;
	public static final int WARNING = 900;
	public static final int SEVERE = 1000;

	private Level() {
	}

	/**
	 * Names the levels above; any other value is written as its number.
	 */
	public static String toString(int level) {
		switch (level) {
			case FINEST:  return "FINEST";
			case FINER:   return "FINER";
			case FINE:    return "FINE";
			case CONFIG:  return "CONFIG";
			case INFO:    return "INFO";
			case WARNING: return "WARNING";
			case SEVERE:  return "SEVERE";
			default:      return String.valueOf(level);
		}
	}
}
