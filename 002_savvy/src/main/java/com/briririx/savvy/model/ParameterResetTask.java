/*
 * Runnable that clears the firmware's connections, then the device state, then calls the
 * firmware's onStop; the first exception ends the sequence and goes to the progress listener's
 * reportError.
 */
package com.briririx.savvy.model;

class ParameterResetTask implements Runnable {
    final Firmware entry;
    final com.briririx.savvy.ui.ProgressListener handler;
    final Device device;

    ParameterResetTask(final Device device, final Firmware entry, final com.briririx.savvy.ui.ProgressListener handler) {
        this.device = device;
        this.entry = entry;
        this.handler = handler;
    }

    public void run() {
        try {
            this.entry.clearAllConnections(false);
            this.device.clearState();
            this.entry.onStop();
        } catch (Exception e) {
            this.handler.reportError(e);
        }
    }
}
