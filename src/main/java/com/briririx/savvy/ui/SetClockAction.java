/*
 * Menu item that sends the current system time, in milliseconds since the epoch, to a firmware's
 * setClock.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.model.Firmware;

public class SetClockAction extends DMenuItem {
  Firmware clockTarget;
  public SetClockAction(Firmware clockTarget, boolean enabled) {
    super(Toolbox.getString("MENU_SET_CLOCK"));
    this.clockTarget = clockTarget;
    setEnabled(enabled);
  }

  @Override
  void performAction() {
    clockTarget.setClock(System.currentTimeMillis());
  }

  @Override
  void performAltAction() {
    // With debug enabled the alternate action sends the clock 32 times in a row and prints each
    // index to standard output; otherwise it is identical to the normal action.
    if (Capabilities.isDebugEnabled()) {
      System.out.println("setting clock 32 times in a row");
      for (int i = 0; i < 32; i++) {
        System.out.println(i);
        performAction();
      }
    } else {
      performAction();
    }
  }
}
