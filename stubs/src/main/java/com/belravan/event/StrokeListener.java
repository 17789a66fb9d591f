/* Stand-in for the pen's stroke listener interface. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface StrokeListener {
	void strokeCreated(long time, Region penStroke, PageInstance pageInstance);
}
