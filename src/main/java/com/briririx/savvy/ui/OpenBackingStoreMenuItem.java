/*
 * Menu item labelled with a file's name that, when chosen, sets that file as the firmware's
 * backing store; FirmwareException and IOException from that call propagate to the caller.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareException;

import java.io.File;
import java.io.IOException;

public class OpenBackingStoreMenuItem extends DMenuItem {

    private Firmware backingStore;
    private File file;

    public OpenBackingStoreMenuItem(Firmware backingStore, File file) {
        super(file.getName());
        this.backingStore = backingStore;
        this.file = file;
    }

    @Override
    void performAction() throws FirmwareException, IOException {
        if (file != null) {
            backingStore.setBackingStore(file);
        }
    }
}
