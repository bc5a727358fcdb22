/*
 * Runs controller.revert() and passes any Exception to errorHandler.reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

/**
 * Task that reverts the controller and reports any failure.
 */
class ControllerTask
      implements Runnable {
   final ProgressListener errorHandler;
   final Action controller;


   ControllerTask (Device device,
                   Action controller,
                   ProgressListener errorHandler) {
      this.controller = controller;
      this.errorHandler = errorHandler;
      // The device is only checked for null, never stored.
      Objects.requireNonNull(device);
   }


   public void run () {
      try {
         controller.revert();
      }
      catch (Exception e) {
         errorHandler.reportError(e);
      }
   }
}
