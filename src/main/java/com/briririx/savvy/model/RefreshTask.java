/*
 * Runs a device's flushPendingChanges as a Runnable, logging any exception instead of letting it
 * escape.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class RefreshTask implements Runnable {
  
  final AbstractDevice device;
  
  
  RefreshTask(AbstractDevice phantom) {
    device = phantom;
  }
  
  
  @Override
  public void run() {
    try {
      device.flushPendingChanges();
    }
    catch (Exception x) {
      Toolbox.logException(x);
    }
  }

}
