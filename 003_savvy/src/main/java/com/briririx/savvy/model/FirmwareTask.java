/*
 * Runs a FirmwareFile's action when run and passes any Exception it throws to the progress
 * listener's reportError, so the failure does not escape the running thread.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ProgressListener;

import java.util.Objects;

class FirmwareTask implements Runnable {
    final ProgressListener log;
    final FirmwareFile file;

    FirmwareTask(FirmwareFile firmwareFile, ProgressListener log) {
        this.log = log;
        Objects.requireNonNull(firmwareFile);
        file = firmwareFile;
    }

    public void run() {
        try {
            file.action.execute();
        }


        catch (Exception e) {
            log.reportError(e);
        }
    }

}
