/* Stand-in for the pen's menu event. The id is the letter of the direction: 'U', 'D', 'R' or 'L'. */
package com.belravan.event;

public class MenuEvent {
	private int id;

	public MenuEvent(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
