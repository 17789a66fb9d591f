/*
 * Named loggers live in one static table, so getLogger hands back the same instance for a name
 * every time and settings made on it persist. A call to log is first checked against the logger's
 * own level, then wrapped in a LogRecord and passed to each handler, and every Handler filters it
 * again by its own level. Handlers are copied to an array under the lock before publishing, so
 * handlers can be added or removed while a record is being published.
 */
package com.belravan.ext.util.logging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A named logger. Records at or above its level reach each of its handlers.
 */
public class Logger {
	/**
	 * Keys are names and values are Logger objects; it is only read or changed inside the
	 * synchronized getLogger.
	 */
	private static Hashtable loggers = new Hashtable();

	private String name;
	private int level = Level.INFO;
	private Vector handlers = new Vector();

	private Logger(String name) {
		this.name = name;
	}

	/**
	 * The same name always gives the same logger.
	 */
	public static synchronized Logger getLogger(String name) {
		Logger logger = (Logger) loggers.get(name);
		if (logger == null) {
			logger = new Logger(name);
			loggers.put(name, logger);
		}
		return logger;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Returns a copy, so changing the array never changes the registered handlers.
	 */
	public synchronized Handler[] getHandlers() {
		Handler[] result = new Handler[handlers.size()];
		handlers.copyInto(result);
		return result;
	}

	public synchronized void addHandler(Handler handler) {
		handlers.addElement(handler);
	}

	public synchronized void removeHandler(Handler handler) {
		handlers.removeElement(handler);
	}

	public void finer(String msg) {
		log(Level.FINER, null, null, msg);
	}

	public void info(String msg) {
		log(Level.INFO, null, null, msg);
	}

	public void severe(String msg) {
		log(Level.SEVERE, null, null, msg);
	}

	public void log(int level, String sourceClass, String sourceMethod, String msg) {
		// With the default INFO (800), a finer call (400) is dropped here before any record is
		// built.
		if (level < this.level)
			return;
		LogRecord record = new LogRecord(name, level, sourceClass, sourceMethod, msg);
		// Publishing goes over the copy, outside the lock, so a handler that takes long does not
		// block addHandler or removeHandler.
		Handler[] targets = getHandlers();
		for (int i = 0; i < targets.length; i++)
			targets[i].publish(record);
	}
}
