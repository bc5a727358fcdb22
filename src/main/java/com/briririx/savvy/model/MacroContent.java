/*
 * Abstract content of a Macro that keeps the macro it belongs to and declares what Macro needs:
 * step data by parameter index, role lists, menu availability, a hash key, saving and frame
 * building.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.Symbol;

import java.io.File;

public abstract class MacroContent extends FunctionBlockInfo {

  protected Macro macro = null;

  protected MacroContent(Macro m) {
    this.macro = m;
  }

  /**
   * i is the parameter's position in the macro's getParameterList.
   */
  protected abstract MacroParameterInfo getStepData(int i);

  public abstract void buildRoleLists(boolean force);

  public abstract boolean getAvailabilityFlags();

  public abstract byte[] getKey();

  public abstract void saveTo(File savedObject);

  protected abstract Symbol buildFrame(boolean useHints);
}
