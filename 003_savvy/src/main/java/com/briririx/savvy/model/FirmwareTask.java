package com.briririx.savvy.model;

import com.briririx.savvy.ui.ErrorListener;

import java.util.Objects;

/**
 * Executes the firmware file's action, reporting Exceptions to the log.
 */
class FirmwareTask implements Runnable {
    final ErrorListener log;
    final FirmwareFile file;

    FirmwareTask(FirmwareFile firmwareFile, ErrorListener log) {
        this.log = log;
        Objects.requireNonNull(firmwareFile);
        file = firmwareFile;
    }

    public void run() {
        try {
            file.action.execute();
        }


        catch (Exception e) {
            log.report(e);
        }
    }

}
