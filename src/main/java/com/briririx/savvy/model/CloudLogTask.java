package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * Copies a closed factory log to the production log server: the log name is the folder, the
 * device's serial the file (FactoryLogger.close runs it on its own thread).
 */
class CloudLogTask implements Runnable {
  private final FactoryLogger log;

  CloudLogTask(FactoryLogger log) {
    this.log = log;
  }

  public void run() {
    try {
      Device.postSerialLog(log.getLogName(), Device.formatSerial(log.getDeviceId()), log.getContents());
    } catch (Exception e) {
      Toolbox.logException(e);
    }
  }
}
