/*
 * Runnable that imports one text value into a parameter through importValue, giving it the
 * progress listener, and passes any exception to the listener's reportError.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class ParameterValueTask implements Runnable {

    final Parameter parameter;
    final String value;
    final ProgressListener callback;
    final Device device;

    ParameterValueTask(Device d, Parameter p, String v, ProgressListener l) {
        device = d;
        parameter = p;
        value = v;
        callback = l;
    }

    @Override
    public void run() {
        try {
            parameter.importValue(value, callback);
        } catch (Exception e) {
            callback.reportError(e);
        }
    }
}
