/*
 * Runnable that asks the owner's device to reconnect and passes any exception from that attempt to
 * the listener's reportError, so such failures do not escape run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class ErrorCallbackTask implements Runnable {
    final ProgressListener errorHandler;
    final Dwm7Device owner;

    ErrorCallbackTask(Dwm7Device owner, ProgressListener errorHandler) {
        this.owner = owner;
        this.errorHandler = errorHandler;
    }

    public void run() {
        try {
            this.owner.device.reconnect();
        } catch (Exception e) {
            this.errorHandler.reportError(e);
        }

    }
}
