/*
 * Runnable that adds an outgoing connection on the target Firmware from the captured channel,
 * index, value and InetAddress, and passes any exception to the ProgressListener's reportError.
 * Every argument is a final field set at construction, so queuing the task fixes the request as it
 * was when the task was created.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.net.InetAddress;

class DeviceWriteTask implements Runnable
{

    final Firmware target;
    final int channel, index, value;
    final InetAddress address;
    final ProgressListener errorHandler;
    final Device owner;

    DeviceWriteTask(Device owner, Firmware target, int channel, int index, int value, InetAddress address, ProgressListener errorHandler) {
        this.owner = owner;
        this.target = target;
        this.channel = channel;
        this.index = index;
        this.value = value;
        this.address = address;
        this.errorHandler = errorHandler;
    }

    @Override
    public void run() {
        try {
            target.addOutgoingConnection(channel, index, value, address);
        } catch (Exception x) {
            errorHandler.reportError(x);
        }
    }

}
