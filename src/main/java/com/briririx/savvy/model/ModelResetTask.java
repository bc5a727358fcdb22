package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

/**
 * Clears the firmware's connections, disconnects the device, and then commits, in that order.
 */
class ModelResetTask implements Runnable {


    ModelResetTask(Device d, Firmware f, ProgressListener l) {
        device = d;
        settings = f;
        callback = l;
    }

    @Override
    public void run() {
        try {
            settings.clearAllConnections(false);
            device.onDisconnect();
            settings.commit();
        } catch (Exception e) {
            callback.reportError(e);
        }
    }

    final Firmware settings;
    final ProgressListener callback;
    final Device device;
}
