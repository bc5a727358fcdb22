package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Menu item for changing the operator panel password on multiple devices
 */
public class SetPanelPasswordAllMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    /**
     * Create a menu item to perform a group password change operation
     * @param enabled If button is enabled
     */
    public SetPanelPasswordAllMenuItem(AbstractFrame owner, boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_SET_PANEL_KEY_ALL"));
        setEnabled(enabled);
        this.owner = owner;
    }

    @Override
    void performAction() 
    throws IllegalAccessException, 
           InstantiationException, 
           NoSuchMethodException, 
           InvocationTargetException {
            
        boolean testOldPassword = false;
        String oldPassword = null;
            
        // The grid lists the devices chosen for the group change; the later steps read and prune
        // this same set.
        GroupOperation op = new GroupOperation(new ModuleOptionFilter());
        JComponent grid = op.createView(400, 250);
            
        // see if there's at least one nonblank password
        Iterator iter = op.getSelectedDevices().iterator();
        while (iter.hasNext()) {
            Firmware controller = ((Device)iter.next()).getFirmware2();
            // Only devices with a panel are checked; the first nonblank password found triggers
            // verification.
            if (controller != null && controller.hasPanel()) {
                oldPassword = controller.getPanelKey();
                if (oldPassword != null && !oldPassword.equals("")) {
                    testOldPassword = true;
                    break;
                }
            }
        }
            
        // determine old password, if nonblank diff from current
        if (testOldPassword) {
            // A cancelled prompt returns null, which skips the whole change below.
            oldPassword = PasswordDialog.promptPasswordTitled(owner, Toolbox.getString("TITLE_ENTER_EXISTING_PASSWORD"));

            // remove from password change list devices whose
            // password does not match that supplied
                
            if (oldPassword != null) {
                Iterator iter2 = op.getSelectedDevices().iterator();
                while (iter2.hasNext()) {
                    Device dev = (Device)iter2.next();
                    Firmware controller = dev.getFirmware2();
                    // Devices whose password differs from the entered one, or that have no
                    // firmware, are removed from the change list.
                    if (controller == null || !oldPassword.equals(controller.getPanelKey())) {
                        op.excludeDevice(dev);
                    }
                }
            }
        }
            
        // With no nonblank password found, oldPassword is null or blank; a null value skips the
        // change dialog entirely.
        if (oldPassword != null) {
            // password entry dialog
            JPanel dp = new JPanel(new BorderLayout());
            dp.add(grid, BorderLayout.CENTER);
            String result = PasswordDialog.promptNewPasswordShort(owner, Toolbox.getString("TITLE_SET_PANEL_KEY"), dp);

            // set new password
            if (result != null) {
                iter = op.getSelectedDevices().iterator();
                while (iter.hasNext()) {
                    ((Device)iter.next()).getFirmware2().setPanelKey(result);
                }
            }
        }
    }

    
}
