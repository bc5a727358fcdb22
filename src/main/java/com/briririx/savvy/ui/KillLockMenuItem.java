/*
 * Menu item that asks the user, over the given frame, for a host name or IP address and passes the
 * resolved address to Firmware.setAddress.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.IpDeviceAddress;

import java.io.IOException;
import java.net.InetAddress;

import javax.swing.JOptionPane;

public class KillLockMenuItem extends DMenuItem {
	
	private AbstractFrame frame;
	
    public KillLockMenuItem(AbstractFrame f) {
        super(Toolbox.getString("MENU_KILL_LOCK"));
        this.frame = f;
    }

    /** Prompt for an IP address and kill the lock held there
     */
    @Override
    void performAction() throws IOException {
        String s = (String) JOptionPane.showInputDialog(
                frame,
                Toolbox.getString("LABEL_KILL_LOCK_IP"), 
                Toolbox.getString("TITLE_KILL_LOCK_IP"),
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"),
                null,
                null
                );
        // A cancelled dialog returns null and nothing happens. getByName may throw
        // UnknownHostException, which leaves performAction as an IOException.
        if (s != null)
            Firmware.setAddress(new IpDeviceAddress(InetAddress.getByName(s))); 
    }
	
}
