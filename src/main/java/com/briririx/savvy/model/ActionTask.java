/*
 * Runnable that calls the firmware target's execute on whatever thread runs it, sending any
 * exception to the progress listener so it does not escape run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class ActionTask implements Runnable {
    final Device       device;
    final Firmware      target;
    final ProgressListener  errorListener;


    ActionTask( Device device, Firmware target, ProgressListener errorListener ) {
        this.device = device;
        this.target = target;
        this.errorListener = errorListener;
    }


    @Override
    public void run() {
        try {
            target.execute();
        }
        catch ( Exception e ) {
            errorListener.reportError( e );
        }
    }
}
