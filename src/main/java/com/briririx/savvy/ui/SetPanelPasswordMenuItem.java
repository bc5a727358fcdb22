package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.awt.Toolkit;

/**
 * Menu item to assign or change a device's operator panel password
 */
public class SetPanelPasswordMenuItem extends DMenuItem {
    private Component parent;
    private Device device;
    
    /**
     * Create the menu item, associating it with a specific device.
     * @param device The device whose pswd is to be changed.
     * @param parent The component to use for dialogs.
     * @param enabled If password change is permitted.
     */
    public SetPanelPasswordMenuItem(Device device, Component parent, boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_SET_PANEL_KEY"), parent);
        this.device = device;
        this.parent = parent;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        String original = device.getFirmware2().getPanelKey();
        // Starting from an empty string means a blank or null existing password skips the
        // verification prompt.
        String result = "";
        // Only a nonblank existing password makes the user re-enter it before a new one may be
        // set.
        if (original != null && !original.equals(result)) {
            result = PasswordDialog.promptPasswordTitled(parent, Toolbox.getString("TITLE_ENTER_EXISTING_PASSWORD"));
        }
        // A null result means the verification prompt was cancelled, so nothing happens.
        if (result != null) {
            // With no password set, original is null and is treated as empty, so the empty result
            // matches it.
            if (result.equals(original == null ? "" : original)) {
                result = PasswordDialog.promptPasswordDefault(parent, Toolbox.getString("TITLE_SET_PANEL_KEY"));
                if (result != null) {
                    device.getFirmware2().setPanelKey(result);
                }
            }
            else {
                // A wrong existing password only beeps; no message is shown and no change is made.
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }
    
    @Override
    void performAltAction() {
        // Shows the stored password in encoded, upper-cased form instead of changing it.
        String defaultValue = Capabilities.encodePassword(device.getFirmware2().getPanelKey());
        Toolbox.showReadOnlyField("Encoded operator panel password:", defaultValue.toUpperCase());
    }
}
