/*
 * Lets one connection's output run as a task: run calls the connection's dump with the device and
 * the writer, and an exception goes to the progress listener's reportError instead of leaving run.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;

/**
 * Writes a single component of the device to the given writer.
 */
class ComponentWriteTask implements Runnable {
    final Connection component;
    final PrintWriter writer;
    final com.briririx.savvy.ui.ProgressListener handler;
    final Device device;

    ComponentWriteTask(final Device device, final Connection component,
            final PrintWriter stream, final com.briririx.savvy.ui.ProgressListener handler) {
        this.device = device;
        this.component = component;
        this.writer = stream;
        this.handler = handler;
    }

    public void run() {
        try {
            this.component.dump(this.device, this.writer);
        } catch (Exception e) {
            // Output already written before the failure is left in the writer.
            this.handler.reportError(e);
        }
    }
}
