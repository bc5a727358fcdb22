/*
 * Runnable that calls onDisconnect on the target Firmware; any exception goes to the
 * ProgressListener's reportError instead of out of run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceMountTask implements Runnable
{

    final Firmware target;
    final ProgressListener errorHandler;
    final Device owner;

    DeviceMountTask(Device owner, Firmware target, ProgressListener errorHandler) {
        this.owner = owner;
        this.target = target;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            target.onDisconnect();
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
