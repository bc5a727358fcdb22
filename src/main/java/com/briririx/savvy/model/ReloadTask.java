/*
 * Runnable that reconnects the firmware device's underlying device and hands any exception to the
 * progress listener instead of throwing it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class ReloadTask implements Runnable {
    final FirmwareDevice firmware;
    final ProgressListener listener;

    ReloadTask(FirmwareDevice firmware, ProgressListener listener) {
        this.firmware = firmware;
        this.listener = listener;
    }

    public void run() {
        try {
            firmware.device.reconnect();
        } catch (Exception e) {
            listener.reportError(e);
        }
    }
}
