/*
 * A Firmware built with null and 0 whose name is the localized "UNKNOWN" string.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class UnknownProgram extends Firmware {

  UnknownProgram() {
    super(null, 0);
  }

  @Override
  public String getName() {
    return Toolbox.getString("UNKNOWN");
  }
}
