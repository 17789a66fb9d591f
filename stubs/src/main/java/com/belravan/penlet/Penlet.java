/*
 * Stand-in for the pen's penlet base class. It sets up its own logger and context, so that a new
 * penlet is ready for the pen (stubs.PenRunner) to call its life-cycle methods.
 */
package com.belravan.penlet;

public abstract class Penlet {
	protected Logger logger;
	protected PenletContext context;

	protected Penlet() {
		logger = new Logger(getClass().getName());
		context = new PenletContext();
	}

	public PenletContext getContext() {
		return context;
	}

	public abstract void initApp();

	public abstract void activateApp(int reason, Object[] args);

	public abstract void deactivateApp(int reason);

	public abstract void destroyApp();
}
