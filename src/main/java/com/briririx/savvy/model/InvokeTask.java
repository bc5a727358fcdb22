/*
 * Runnable that registers an incoming connection on the firmware target using the two stored
 * integers and passes any exception to the progress listener.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class InvokeTask implements Runnable {
    final Device            device;
    final Firmware target;
    /**
     * Passed unchanged and in this order as the two arguments of addIncomingConnection.
     */
    final int               arg1, arg2;
    final ProgressListener  errorListener;


    InvokeTask( Device device, Firmware target, int arg1, int arg2, ProgressListener errorListener ) {
        this.device = device;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.errorListener = errorListener;
    }


    @Override
    public void run() {
        try {
            target.addIncomingConnection( arg1, arg2 );
        }
        catch ( Exception e ) {
            errorListener.reportError( e );
        }
    }
}
