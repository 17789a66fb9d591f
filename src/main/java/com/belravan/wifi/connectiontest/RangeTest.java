/*
 * Runs a looping Wi-Fi range test on its own thread. setTestIndex picks the variant and sets the
 * starting text. run then, every half second, samples interface counters, pings the default route
 * and publishes a status line in displayString. The loop ends once Abort sets the stop flag. Index
 * 2 matches no case, so run goes straight to the completed message.
 */
package com.belravan.wifi.connectiontest;

import com.belravan.net.LSNetwork;
import com.belravan.net.PingResult;
import com.belravan.penlet.Penlet;

import java.io.IOException;

public class RangeTest extends Test{

	private Penlet app;
	private String[] testStrings = {
						"Ping, Display tx stats (packets, failures, retries)",
						"Ping, Display rx stats (packets, failures)",
						"Ping, pick a statistic"};
	
	/**
	 * Volatile so the loop in run sees an Abort made from another thread.
	 */
	private volatile boolean doBreak = false;
	private boolean wasSuccessful = false;
	/**
	 * Written by run and read through getDisplayString, likely from another thread, hence
	 * volatile.
	 */
	private volatile String displayString = "Initializing";
	private int testIndex = 0;
	private NetworkInfo ni;
	
	public RangeTest(Penlet app) {
		this.app = app;
		wasSuccessful = false;	
		this.ni = new NetworkInfo(this.app);
	}
	public void Abort() {
		doBreak = true;
	}
	
	public String getDisplayString() {
		return displayString;
	}
	public void run() {
		switch (testIndex) {
			case 0: /* TX */
				// Counters outlive iterations, so a failed read keeps the previous value; txTotal
				// sums samples, e.g. reads of 10 then 12 give 22.
				long txPackets = 0, txFailures = 0, txRetries = 0, txTotal=0;
				while (doBreak == false) {
					try {
						txPackets = LSNetwork.getNetworkInterfaceStatistic("tx_packets", false);
						txRetries = LSNetwork.getNetworkInterfaceStatistic("tx_retry_cnt", false);
						txFailures = LSNetwork.getNetworkInterfaceStatistic("tx_failed_cnt", true);
					} 
					catch(IOException e) {}
					catch(IllegalArgumentException e2) {}
					txTotal += txPackets;
					
					String defaultRoute = LSNetwork.getDefaultRoute();
					if(defaultRoute == null) {
						displayString = "NO ROUTE";
					}
					else {
						displayString = "tx("+txTotal+") " + txPackets + "," + txFailures + "," + txRetries;
						// Pinging makes traffic for the next sample to count; the PingResult is
						// never read.
						LSNetwork.ping(defaultRoute, 12000, new PingResult());
					} 
					
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
					
				}
				break;
			case 1: /* RX */
				long rxPackets = 0, rxTotal=0, rxErrors = 0;
				while (doBreak == false) {
					try {
							rxPackets = LSNetwork.getNetworkInterfaceStatistic("rx_packets", false);
							rxErrors = LSNetwork.getNetworkInterfaceStatistic("rx_errors", true);
					} 
					catch(IOException e) {}
					catch(IllegalArgumentException e2) {}
					// Sums each raw sample just as the transmit case does.
					rxTotal += rxPackets;
					
					String defaultRoute = LSNetwork.getDefaultRoute();
					if(defaultRoute == null) {
						displayString = "NO ROUTE";
					}
					else {
						displayString = "rx("+rxTotal+") " + rxPackets + "," + rxErrors;
						LSNetwork.ping(defaultRoute, 12000, new PingResult());
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {}
				
				}
		}
		displayString = "RangeTest completed";	
	}
	
	public int setTestIndex(int index) {
		// Clamps out-of-range indexes, e.g. 5 becomes 2 and -1 becomes 0.
		if(index > testStrings.length-1) testIndex = testStrings.length-1;
		else if (index < 0) testIndex = 0;
		else testIndex = index;
		displayString = testStrings[testIndex];
		return testIndex;
	}
	public boolean wasSuccessful() {
		return wasSuccessful;
	}
}
