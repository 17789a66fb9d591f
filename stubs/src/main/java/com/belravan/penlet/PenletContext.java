/*
 * Stand-in for the pen's penlet context: the display, the penlet's storage (the folder named by the
 * setting pen.storage, default target/pen-storage) and system properties. Pen-tip and stroke
 * listeners are kept but never called, as there is no paper here.
 */
package com.belravan.penlet;

import com.belravan.display.Display;
import com.belravan.event.PenTipListener;
import com.belravan.event.StrokeListener;
import com.belravan.storage.PenletStorage;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class PenletContext {
	private Display display = new Display();
	private PenletStorage storage = new PenletStorage(new File(System.getProperty("pen.storage", "target/pen-storage")));
	private Hashtable properties = new Hashtable();
	private Vector penTipListeners = new Vector();
	private Vector strokeListeners = new Vector();

	public Display getDisplay() {
		return display;
	}

	public PenletStorage getInternalPenletStorage() {
		return storage;
	}

	public void setProperty(String key, String value) {
		properties.put(key, value);
	}

	public void addPenTipListener(PenTipListener listener) {
		penTipListeners.addElement(listener);
	}

	public void removePenTipListener(PenTipListener listener) {
		penTipListeners.removeElement(listener);
	}

	public void addStrokeListener(StrokeListener listener) {
		strokeListeners.addElement(listener);
	}

	public void removeStrokeListener(StrokeListener listener) {
		strokeListeners.removeElement(listener);
	}
}
