/*
 * Runnable that calls onConnect on the target Firmware and passes any exception to the
 * ProgressListener's reportError, so a failure is reported instead of ending the running thread.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceActionTask implements Runnable
{

    final Firmware target;
    final ProgressListener errorHandler;
    final Device owner;

    DeviceActionTask(Device owner, Firmware target, ProgressListener errorHandler) {
        this.owner = owner;
        this.target = target;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            target.onConnect();
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
