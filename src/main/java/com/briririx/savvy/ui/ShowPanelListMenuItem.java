package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;

import java.util.Iterator;

/**
 * Lists the panel names of the directory's devices in the info window.
 */
public class ShowPanelListMenuItem extends DMenuItem {

    public ShowPanelListMenuItem() {
        super(Toolbox.getString("MENU_SHOW_PANEL_LIST"));
    }

    /** One line per device that has a panel: device name, tab, panel name. */
    static String describePanels() {
        StringBuffer sb = new StringBuffer();
        for (Iterator i = Directory.getDeviceList().iterator(); i.hasNext();) {
            Device d = (Device) i.next();
            Firmware f = d.getFirmware2();
            if (f != null && f.hasPanel())
                sb.append(d.getDisplayName()).append("\t").append(f.getPanelName()).append("\n");
        }
        return sb.toString();
    }

    @Override
    void performAction() {
        InfoWindow.show(Toolbox.getString("MENU_SHOW_PANEL_LIST"), describePanels());
    }
}
