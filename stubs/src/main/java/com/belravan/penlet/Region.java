/* Stand-in for the pen's region: the area of a stroke or pen tip. This penlet only passes it along. */
package com.belravan.penlet;

public class Region {
}
