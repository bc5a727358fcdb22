/*
 * Runnable that applies the clear options checked in the owning task's dialog to one Firmware, one
 * call per checked box in a fixed order, then may request status messages. The first exception
 * skips the remaining steps and goes to the ProgressDialog's reportError instead of leaving run.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Firmware;

class DeviceActionTask implements Runnable {
    final Firmware device;
    final ProgressDialog errorHandler;
    final BlockContainer config;
    final DeviceClearTask owner;

    DeviceActionTask(DeviceClearTask owner, Firmware d, BlockContainer bc, 
            ProgressDialog pd) 
    {
        this.owner = owner;
        device = d;
        errorHandler = pd;
        config = bc;
    }

    public void run() {
        try {
            if (owner.dialog.clearNameBox.isSelected())
                device.setName("");

            if (owner.dialog.clearPasswordBox.isSelected())
                device.setPassword("", false);

            if (owner.dialog.clearGroupBox.isSelected())
                device.setGroup("");
            
            if (owner.dialog.clearOpPanelNameBox.isSelected())
                device.setPanelName("");
            
            if (owner.dialog.clearOpPanelPasswordBox.isSelected())
                device.setPanelKey("");
            
            if (owner.dialog.clearLogBox.isSelected())
                device.clearLog();

            if (owner.dialog.clearExtConnsBox.isSelected())
                device.refreshConnections(config);

            // Status messages are requested only when the dialog's device hasProgram and at least
            // one of the two default boxes is checked; both flags go into one call, covering
            // either or both.
            if (owner.dialog.device.hasProgram()) {
                if (owner.dialog.defaultSystemBox.isSelected() || owner.dialog.defaultCommsServerBox.isSelected())
                    device.requestStatusMessages(owner.dialog.defaultSystemBox.isSelected(), owner.dialog.defaultCommsServerBox.isSelected());
            }
        } catch (Exception e) {
           errorHandler.reportError(e);
        }
    }
}
