package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

/**
 * Clears the firmware default flag, disconnects the device, and then applies the settings, in that
 * order.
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
            settings.isDefault(false);
            device.onDisconnect();
            settings.apply();
        } catch (Exception e) {
            callback.reportError(e);
        }
    }

    final Firmware settings;
    final ProgressListener callback;
    final Device device;
}
