/*
 * Runnable that asks a Connection to dump one device to a PrintWriter and passes any exception to
 * the progress listener's reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class ExportTask implements Runnable {

    final Connection exporter;
    final PrintWriter writer;
    final ProgressListener callback;
    final Device device;

    ExportTask(Device d, Connection e, PrintWriter w, ProgressListener l) {
        device = d;
        exporter = e;
        writer = w;
        callback = l;
    }

    @Override
    public void run() {
        try {
            exporter.dump(device, writer);
        } catch (Exception e) {
            callback.reportError(e);
        }
    }
}
