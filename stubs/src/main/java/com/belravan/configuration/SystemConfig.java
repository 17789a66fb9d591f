/*
 * Stand-in for the pen's system configuration. The layout is left-justified unless the setting
 * pen.leftJustified is "false"; the internal time is the machine's clock.
 */
package com.belravan.configuration;

public class SystemConfig {
	private static final SystemConfig INSTANCE = new SystemConfig();

	public static SystemConfig getInstance() {
		return INSTANCE;
	}

	public boolean isLayoutLeftJustified() {
		return !"false".equals(System.getProperty("pen.leftJustified"));
	}

	/**
	 * @return the time in milliseconds
	 */
	public static long getInternalTime() {
		return System.currentTimeMillis();
	}
}
