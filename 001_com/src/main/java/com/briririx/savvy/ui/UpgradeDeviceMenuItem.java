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
        // Phantom devices get the modify label and open PhantomDialog; real devices use their
        // upgrader.
        super(
                Toolbox.getString(device.isPhantom()
                    ? "MENU_MOD_PHANTOM"
                    : "MENU_UPGRADE_DEV"),
                frame);
        this.device = device;
        this.frame = frame;
        // A phantom device that is neither configurable nor replaceable is always disabled,
        // whatever the caller passed.
        if (device.isPhantom()) {
            if (!device.isConfigurable() && !device.isReplaceable()) {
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
            new PhantomDialog(frame, device);
        } else {
            device.getUpgrader().upgrade(frame);
        }

    }

}
