/* Stand-in for the pen's system event listener interface. */
package com.belravan.event;

public interface SystemEventListener {
	void handleSystemEvent(SystemEvent event);
}
