package com.briririx.savvy.ui;

/**
 * Writes the setup parameters of the dialog's device, reporting any exception through the progress
 * dialog instead of propagating it.
 */
class SyncTask implements Runnable {
    final ProgressDialog errorHandler;
    final DeviceClearTask owner;
    
    SyncTask(DeviceClearTask owner, ProgressDialog pd) {
        this.owner = owner;
        errorHandler = pd;
    }

    public void run() {
        try {
            owner.dialog.device.writeSetupParameters();
        } catch (Exception e) {
           errorHandler.reportError(e); 
        }
    }
}
