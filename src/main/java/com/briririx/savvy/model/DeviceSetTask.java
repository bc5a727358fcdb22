/*
 * Runnable that adds an incoming connection with the captured channel and value on the target
 * Firmware, sending any exception to the ProgressListener. Every argument is a final field set at
 * construction, so the queued task carries a fixed request.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceSetTask implements Runnable
{

    final Firmware target;
    final int channel, value;
    final ProgressListener errorHandler;
    final Device owner;

    DeviceSetTask(Device owner, Firmware target, int channel, int value, ProgressListener errorHandler) {
        this.owner = owner;
        this.target = target;
        this.channel = channel;
        this.value = value;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            target.addIncomingConnection(channel, value);
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
