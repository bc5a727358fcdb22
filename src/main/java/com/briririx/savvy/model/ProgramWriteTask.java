/*
 * Runnable that writes the device's program to a PrintWriter through writeProgram, reporting any
 * exception to the progress listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class ProgramWriteTask implements Runnable {

    final PrintWriter writer;
    final ProgressListener callback;
    final Device device;

    ProgramWriteTask(Device d, PrintWriter w, ProgressListener l) {
        device = d;
        writer = w;
        callback = l;
    }

    @Override
    public void run() {
        try {
            device.program.writeProgram(writer);
        } catch (Exception e) {
            callback.reportError(e);
        }
    }
}
