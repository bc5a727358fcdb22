/*
 * Runnable that writes one parameter's value to a PrintWriter through Parameter.writeValue and
 * passes any exception to the listener's reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.io.PrintWriter;

class ParameterSaveTask implements Runnable {

    final Parameter parameter;
    final PrintWriter writer;
    final ProgressListener callback;
    final Device device;

    ParameterSaveTask(Device d, Parameter p, PrintWriter w, ProgressListener l) {
        device = d;
        parameter = p;
        writer = w;
        callback = l;
    }

    @Override
    public void run() {
        try {
            parameter.writeValue(writer);
        } catch (Exception ex) {
            callback.reportError(ex);
        }
    }
}
