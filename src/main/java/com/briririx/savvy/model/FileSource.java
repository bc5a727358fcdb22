package com.briririx.savvy.model;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Wrapper for a {@link File} object in a data source.
 */
public class FileSource implements DataSource {
  private final File file;
  
  /**
   * The name is the file's last path segment, without its directory.
   */
  public FileSource(File file) {
    this.file = file;
  }

  @Override
  public String getName() {
    return file.getName();
  }

  @Override
  public InputStream openStream() throws FileNotFoundException {
    // Each call opens a new stream that the caller must close.
    return new FileInputStream(file);
  }

}
