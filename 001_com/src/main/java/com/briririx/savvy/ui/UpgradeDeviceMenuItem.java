package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import javax.swing.JFrame;

public class UpgradeDeviceMenuItem extends DMenuItem {
    private Device device;
    private JFrame frame;

    public UpgradeDeviceMenuItem(
            Device device,
            JFrame frame,
            boolean enabled) {
        // Phantom devices get the modify label and open ExistingPhantomDialog; real devices use their
        // program's upgrade.
        super(
                Toolbox.getString(device.isPhantom()
                    ? "MENU_MOD_PHANTOM"
                    : "MENU_UPGRADE_DEV"),
                frame);
        this.device = device;
        this.frame = frame;
        // A phantom device with neither an extended panel nor remote access is always disabled,
        // whatever the caller passed.
        if (device.isPhantom()) {
            if (!device.hasExtendedPanel() && !device.hasRemoteAccess()) {
                enabled = false;
            }
        }
        setEnabled(enabled);
    }

    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        if (device.isPhantom()) {
            // The dialog is shown by its constructor; no reference is kept.
            new ExistingPhantomDialog(frame, device);
        } else {
            device.getProgram().upgrade(frame);
        }

    }

}
