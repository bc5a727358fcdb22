/*
 * Lets one parameter's output run as a task: run calls the parameter's writeTo with the writer,
 * and an exception goes to the progress listener's reportError instead of leaving run.
 */
package com.briririx.savvy.model;

import java.io.PrintWriter;

/**
 * Writes a single parameter to the given writer.
 */
class ParameterWriteTask implements Runnable {
    final Parameter parameter;
    final PrintWriter writer;
    final com.briririx.savvy.ui.ProgressListener handler;
    final Device device;

    ParameterWriteTask(final Device device, final Parameter parameter,
            final PrintWriter writer, final com.briririx.savvy.ui.ProgressListener handler) {
        this.device = device;
        this.parameter = parameter;
        this.writer = writer;
        this.handler = handler;
    }

    public void run() {
        try {
            // Whatever the parameter printed before failing stays in the writer; nothing is rolled
            // back.
            this.parameter.writeTo(this.writer);
        } catch (Exception e) {
            this.handler.reportError(e);
        }
    }
}
