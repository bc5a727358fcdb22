/*
 * Runnable that asks its SerialFirmware target to flush pending changes, logging any Exception
 * rather than letting it leave run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

class AsyncTaskRunner implements Runnable {
	final SerialFirmware target;
	AsyncTaskRunner(SerialFirmware target) {
		this.target = target;
	}
    @Override
    public void run() {
      try {
          target.flushPendingChanges();
      } catch (Exception ex) {
          Toolbox.logException(ex);
      }
    } // run  
} // class AsyncTaskRunner
