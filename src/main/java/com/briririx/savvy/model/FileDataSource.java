/*
 * DataSource backed by a File: the name is the file's last path element, and each openStream call
 * opens a new FileInputStream that the caller must close, throwing FileNotFoundException if the
 * file cannot be opened.
 */
package com.briririx.savvy.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileDataSource implements DataSource {

	private final File file;

	public FileDataSource(File file) {
		this.file = file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public InputStream openStream() throws FileNotFoundException  {
		return new FileInputStream(file);
	}

}
