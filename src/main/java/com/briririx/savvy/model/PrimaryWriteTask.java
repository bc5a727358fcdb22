/*
 * Runnable that writes the device's userData to a PrintWriter through writeData, reporting any
 * exception to the progress listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class PrimaryWriteTask implements Runnable {

    final PrintWriter writer;
    final ProgressListener callback;
    final Device device;

    PrimaryWriteTask(Device d, PrintWriter w, ProgressListener l) {
        device = d;
        writer = w;
        callback = l;
    }

    @Override
    public void run() {
        try {
            device.userData.writeData(writer);
        } catch (Exception e) {
            callback.reportError(e);
        }
    }
}
