/* Stand-in for the pen's tokenizer: splits a string at one delimiter character, skipping empty tokens. */
package com.belravan.util;

import java.util.NoSuchElementException;

public class Tokenizer {
	private String text;
	private char delimiter;
	private int position;

	public Tokenizer(String text, char delimiter) {
		this.text = text;
		this.delimiter = delimiter;
	}

	public boolean hasMoreTokens() {
		while (position < text.length() && text.charAt(position) == delimiter)
			position++;
		return position < text.length();
	}

	public String nextToken() {
		if (!hasMoreTokens())
			throw new NoSuchElementException();
		int end = text.indexOf(delimiter, position);
		if (end < 0)
			end = text.length();
		String token = text.substring(position, end);
		position = end;
		return token;
	}
}
