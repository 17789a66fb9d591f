/*
 * Stand-in for the pen's WPA supplicant client. status() reads, on every call, the key=value lines
 * of the file named by the setting pen.wpaStatus, in the form that "wpa_cli status" prints.
 */
package com.belravan.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;

public class WpaSupplicant {

	public WpaSupplicant() throws IOException {
	}

	public Hashtable status() throws IOException {
		String name = System.getProperty("pen.wpaStatus");
		if (name == null)
			throw new IOException("The setting pen.wpaStatus is not set");
		Hashtable status = new Hashtable();
		BufferedReader in = new BufferedReader(new FileReader(name));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				int eq = line.indexOf('=');
				if (eq > 0)
					status.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		finally {
			in.close();
		}
		return status;
	}
}
