/*
 * Stand-in for the pen itself. It creates the penlet named on the command line, calls initApp and
 * activateApp, then turns lines of standard input into menu events: up, down, right, left (or their
 * first letters). quit, or the end of input, deactivates and destroys the penlet.
 */
package stubs;

import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.penlet.Penlet;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PenRunner {
	private static final String[] DIRECTIONS = { "up", "down", "right", "left" };

	private Penlet penlet;

	public PenRunner(String penletClassName) throws Exception {
		penlet = (Penlet) Class.forName(penletClassName).getDeclaredConstructor().newInstance();
		penlet.initApp();
		penlet.activateApp(0, new Object[0]);
	}

	/**
	 * Hands one typed line to the penlet as a menu event, then repaints the display.
	 * @return false for quit
	 */
	public boolean command(String line) {
		String word = line.trim().toLowerCase();
		if (word.equals("quit"))
			return false;
		int id = 0;
		for (int i = 0; i < DIRECTIONS.length; i++) {
			if (word.equals(DIRECTIONS[i]) || word.equals(DIRECTIONS[i].substring(0, 1)))
				id = Character.toUpperCase(word.charAt(0));
		}
		if (id == 0) {
			System.out.println("[pen] type up, down, right, left or quit");
			return true;
		}
		if (!((MenuEventListener) penlet).handleMenuEvent(new MenuEvent(id)))
			System.out.println("[pen] the penlet left '" + word + "' to the pen");
		penlet.getContext().getDisplay().repaint();
		return true;
	}

	public void stop() {
		penlet.deactivateApp(0);
		penlet.destroyApp();
	}

	public static void main(String[] args) throws Exception {
		PenRunner pen = new PenRunner(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && pen.command(line)) {
		}
		pen.stop();
	}
}
