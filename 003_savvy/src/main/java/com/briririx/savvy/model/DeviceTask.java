/*
 * Runs device.rebuild() and passes any Exception to errorHandler.reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

/**
 * Task that rebuilds the device and reports any failure.
 */
class DeviceTask
      implements Runnable {
   final Device device;
   final ErrorListener errorHandler;


   DeviceTask (Device device, ErrorListener errorHandler) {
      this.errorHandler = errorHandler;
      // A null device throws before the field is set.
      Objects.requireNonNull(device);
      this.device = device;
   }


   public void run () {
      try {
         device.rebuild();
      }
      catch (Exception e) {
         errorHandler.reportError(e);
      }
   }
}
