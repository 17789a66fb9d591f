/*
 * Stand-in for the pen's one-line display. The screen is the console: whenever a displayable is set
 * current, and on repaint() when what it shows has changed, one line "[display] <text>" is printed
 * on standard output.
 */
package com.belravan.display;

public class Display {
	private Displayable current;
	private Transition transition;
	private String shown;

	public synchronized void setCurrent(Displayable displayable) {
		current = displayable;
		shown = null;
		repaint();
	}

	public synchronized Transition getTransition() {
		return transition;
	}

	public synchronized void setTransition(Transition transition) {
		this.transition = transition;
	}

	/**
	 * Paints the current displayable and prints it when its text differs from the last line printed.
	 */
	public synchronized void repaint() {
		if (current == null)
			return;
		Graphics g = new Graphics();
		current.paint(g);
		String text = g.getText().replace('\n', ' ');
		if (!text.equals(shown)) {
			shown = text;
			System.out.println("[display] " + text);
		}
	}
}
