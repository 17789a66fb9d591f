/* Stand-in for the pen's pen-tip listener interface. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface PenTipListener {
	void penDown(long time, Region penTipRegion, PageInstance pageInstance);

	void penUp(long time, Region penTipRegion, PageInstance pageInstance);

	void singleTap(long time, int result, int count);

	void doubleTap(long time, int gesture1, int gesture2);
}
