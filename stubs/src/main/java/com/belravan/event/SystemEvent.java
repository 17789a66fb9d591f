/* Stand-in for the pen's system event. This penlet does not look into it. */
package com.belravan.event;

public class SystemEvent {
}
