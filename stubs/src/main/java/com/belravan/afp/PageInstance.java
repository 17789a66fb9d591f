/* Stand-in for the pen's page instance: the page a stroke or tap was made on. This penlet only passes it along. */
package com.belravan.afp;

public class PageInstance {
}
