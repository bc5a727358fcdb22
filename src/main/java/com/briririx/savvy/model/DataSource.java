package com.briririx.savvy.model;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * A named source of data that can be opened as a stream.
 */
public interface DataSource {
  
  /** Returns a name for this data source. */
  public String getName();
  
  /** Opens an InputStream on this data source. */
  public InputStream openStream() throws FileNotFoundException;

}
