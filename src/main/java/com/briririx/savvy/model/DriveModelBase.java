package com.briririx.savvy.model;

/** A base class for drive models that formalizes the model constructors. */

public class DriveModelBase extends Device$Model {

  /** The flags given to the constructor; 1 means single phase. */
  protected final int phases;

  protected DriveModelBase(int code, String name, int flags, FbCapabilities capabilities) {
    super(code, name, capabilities);
    phases = flags;
  }

  /** The flags given to the constructor. */
  protected int getFlags() {
    return phases;
  }

  /**
   * Passes no capabilities.
   */
  public DriveModelBase(int code, String name, int flags) {
    this(code, name, flags, null);
  }

  /**
   * Flags default to 0, with no capabilities.
   */
  public DriveModelBase(int code, String name) {
    this(code, name, 0, null);
  }

}
