/*
 * Threaded test contract: pick a variant, poll display text and success, then abort.
 */
package com.belravan.wifi.connectiontest;

public abstract class Test extends Thread {
	public volatile boolean didComplete;
	public abstract int setTestIndex(int index);
	public abstract boolean wasSuccessful();
	public abstract String getDisplayString();
	public abstract void Abort();
}
