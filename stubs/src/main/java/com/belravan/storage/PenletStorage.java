/*
 * Stand-in for the pen's internal penlet storage: the penlet's files, in one folder of this machine
 * (the setting pen.storage, default target/pen-storage).
 */
package com.belravan.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.microedition.media.protocol.DataSource;

public class PenletStorage {
	private File root;

	public PenletStorage(File root) {
		this.root = root;
		root.mkdirs();
	}

	private File file(String name) {
		return new File(root, name);
	}

	public boolean exists(String name) throws IOException {
		return file(name).exists();
	}

	public void createDir(String name) throws IOException {
		if (!file(name).mkdirs() && !file(name).isDirectory())
			throw new IOException("Cannot create " + name);
	}

	/**
	 * @return false when there was no such file
	 */
	public boolean delete(String name) throws IOException {
		return Files.deleteIfExists(file(name).toPath());
	}

	public InputStream openInputStream(String name) throws IOException {
		return new FileInputStream(file(name));
	}

	public OutputStream openOutputStream(String name) throws IOException {
		return openOutputStream(name, false);
	}

	public OutputStream openOutputStream(String name, boolean append) throws IOException {
		return new FileOutputStream(file(name), append);
	}

	/**
	 * The sorted names in dir that match pattern, in which '*' stands for any text. This stand-in
	 * does not use the flag.
	 */
	public Enumeration list(String dir, String pattern, boolean flag) throws IOException {
		String[] names = file(dir).list();
		if (names == null)
			throw new IOException("Cannot list " + dir);
		Arrays.sort(names);
		String[] parts = pattern.split("\\*", -1);
		StringBuffer regex = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
			regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
		Vector matches = new Vector();
		for (int i = 0; i < names.length; i++) {
			if (names[i].matches(regex.toString()))
				matches.addElement(names[i]);
		}
		return matches.elements();
	}

	public DataSource getDataSource(String name) {
		return new DataSource(file(name).getPath());
	}
}
