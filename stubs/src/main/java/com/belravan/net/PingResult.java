/* Stand-in for the pen's ping result: err 0 for a reply or a negative error code, time in ms, ttl. */
package com.belravan.net;

public class PingResult {
	public int err;
	public int time;
	public int ttl;
}
