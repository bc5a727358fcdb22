/*
 * Runnable that calls the device's afterLoad on whatever thread runs it and passes any exception
 * to the progress listener instead of letting it escape run.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

class DeviceTask implements Runnable {
    final ProgressListener      errorListener;
    final Device                device;

    
    DeviceTask( Device device, ProgressListener errorListener ) {
        this.device = device;
        this.errorListener = errorListener;
    }
    
    
    @Override
    public void run() {
        try {
            device.afterLoad();
        }
        catch ( Exception e ) {
            errorListener.reportError( e );
        }
    }
}
