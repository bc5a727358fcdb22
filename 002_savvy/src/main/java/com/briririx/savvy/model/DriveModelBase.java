package com.briririx.savvy.model;

/** A base class for drive models that formalizes the model constructors. */

public class DriveModelBase extends Device$Model {

  protected DriveModelBase(int code, String name, int flags, Capabilities capabilities) {
    super(code, name, flags, capabilities);
  }

  /**
   * Passes no capabilities.
   */
  public DriveModelBase(int code, String name, int flags) {
    super(code, name, flags, null);
  }

  /**
   * Flags default to 0, with no capabilities.
   */
  public DriveModelBase(int code, String name) {
    super(code, name, 0, null);
  }

}
