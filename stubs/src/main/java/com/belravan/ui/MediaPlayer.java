/* Stand-in for the pen's media player. There is no speaker: play() says on standard output what it would play. */
package com.belravan.ui;

import com.belravan.penlet.Penlet;

public class MediaPlayer {

	public static MediaPlayer newInstance(Penlet penlet) {
		return new MediaPlayer();
	}

	public void play(String resource) {
		System.out.println("[speaker] would play " + resource);
	}

	/**
	 * The type from the file name's ending; null when there is no name or the ending is unknown.
	 */
	public static String getMimeType(String name) {
		if (name == null)
			return null;
		String lower = name.toLowerCase();
		if (lower.endsWith(".wav"))
			return "audio/x-wav";
		if (lower.endsWith(".mp3"))
			return "audio/mpeg";
		if (lower.endsWith(".aac"))
			return "audio/aac";
		return null;
	}
}
