package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.awt.Toolkit;

public class DevUnlockMenuItem extends DMenuItem {

    private Device device;
    private Component component;

    public DevUnlockMenuItem(Device device, Component component) {
        super(Toolbox.getString("MENU_DEV_UNLOCK"), component);
        this.device = device;
        this.component = component;
    }


    /* (non-Javadoc)
     * @see com.briririx.savvy.ui.DMenuItem#performAction()
     */
    @Override
    void performAction() {
        // A cancelled prompt returns null and the device is left untouched.
        String password = PasswordDialog.promptPassword(component);
        if (password != null) {
            device.unlock(password);
            // The fallbacks below run only if the unlock left the device locked.
            if (device.isLocked()) {
                // This entry shows the upper-case encoded password for the device identity code
                // rather than unlocking.
                if (password.equals("MASTER_PASSWORD_PLACEHOLDER")) {
                    String lockEnc = Capabilities.encodePassword(
                            device.getIdentity().getCode())
                                .toUpperCase();
                    Toolbox.showMessage("Encoded password:", lockEnc);

                } else if (password.equals("xyzzy")) {
                    Toolbox.showInfo((Object)"Nothing happens");
                } else {
                    // Any other rejected password only beeps.
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        }

    }

}
