/*
 * Runnable that writes the device's userData as XML to the writer; an exception goes to the
 * progress listener's reportError instead of leaving run.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;

class SecondaryWriteTask implements Runnable {
    final PrintWriter writer;
    final com.briririx.savvy.ui.ProgressListener handler;
    final Device device;

    SecondaryWriteTask(final Device device, final PrintWriter writer, final com.briririx.savvy.ui.ProgressListener handler) {
        this.device = device;
        this.writer = writer;
        this.handler = handler;
    }

    public void run() {
        try {
            this.device.userData.writeXml(this.writer);
        } catch (Exception e) {
            this.handler.reportError(e);
        }
    }
}
