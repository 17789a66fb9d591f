/* Stand-in for the pen's menu event listener interface: the pen hands it the five-way control's events. */
package com.belravan.event;

public interface MenuEventListener {
	boolean canProcessOpenPaperEvents();

	/**
	 * @return false when the penlet leaves the event to the pen
	 */
	boolean handleMenuEvent(MenuEvent event);
}
