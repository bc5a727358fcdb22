/*
 * Runnable that calls afterLoad on its owning Device and passes any exception to the
 * ProgressListener's reportError, so a failure is reported instead of thrown.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceInitTask implements Runnable
{

    final ProgressListener errorHandler;
    final Device owner;

    DeviceInitTask(Device owner, ProgressListener errorHandler) {
        this.owner = owner;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            owner.afterLoad();
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
