package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.InputStream;

/** A <code>DataSource</code> that loads resources from the classpath. */
public class ClasspathResource implements DataSource {
  
  private final String name;
  private final String path;

  /**
   * Creates a new resource with the specified name and path.
   * 
   * @param name a resource bundle key
   * @param path a string, indicating a resource on the classpath
   */
  protected ClasspathResource(String name, String path) { 
    this.name = name;
    this.path = path;
  }
  
  @Override
  public String getName() {
    // Falls back to the raw key if localization throws, so a name is always returned.
    try {
      return Toolbox.localize(name);
    } catch (Exception e) {
      Toolbox.logError(e);
    }
    return name;
  }

  @Override
  public InputStream openStream() {  
    // Returns null when no resource exists at the path.
    return Device.class.getClassLoader().getResourceAsStream(path);
  }

}
