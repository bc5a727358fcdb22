package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/**
 * Runnable that runs the model-level IPL and shows its result text in an info window; any
 * exception goes to an error display instead.
 */
class IplRunner implements Runnable {
    final IplDeviceMenuItem owner;
    
    /**
     * @param owner
     */
    IplRunner(IplDeviceMenuItem owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            InfoWindow.show("IPL Results", com.briririx.savvy.IplRunner.runIpl());
        } catch (Exception e) {
            Toolbox.showError(e);
        }
    }
}
