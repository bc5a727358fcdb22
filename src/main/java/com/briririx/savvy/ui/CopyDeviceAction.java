/*
 * Puts the device on the system clipboard as both the contents and the clipboard owner, so Device
 * serves as both Transferable and ClipboardOwner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Toolkit;

public class CopyDeviceAction extends DMenuItem {

    private Device device;

    public CopyDeviceAction(Device device) {
        super(Toolbox.getString("MENU_COPY_DEV"));
        this.device = device;
    }

    @Override
    void performAction() {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(device, device);
    }
}
