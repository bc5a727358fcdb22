package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.util.Iterator;

/**
 * Lists the directory's locked devices in the info window.
 */
public class FindLockedMenuItem extends DMenuItem {

    public FindLockedMenuItem(AbstractFrame owner) {
        super(Toolbox.getString("MENU_FIND_LOCKED"), owner);
    }

    @Override
    void performAction() {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = Directory.getDeviceList().iterator(); i.hasNext();) {
            Device d = (Device) i.next();
            if (d.isLocked())
                sb.append(d.getDisplayName()).append("  ").append(d.getAddress()).append("\n");
        }
        InfoWindow.show(Toolbox.getString("MENU_FIND_LOCKED"), sb.toString());
    }
}
