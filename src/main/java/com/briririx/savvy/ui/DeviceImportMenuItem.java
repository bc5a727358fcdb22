package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Imports the settings of one device from an export (system) file: the file's first device
 * record is applied to this device, whatever its address.
 */
public class DeviceImportMenuItem extends DMenuItem {
    private final Device device;
    private final Component parent;

    public DeviceImportMenuItem(Device device, Component parent, boolean enabled) {
        super(Toolbox.getString("MENU_DEV_IMPORT"), parent);
        this.device = device;
        this.parent = parent;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        Document doc = loadDocumentFromChooser(parent);
        if (doc == null)
            return;
        Element record = (Element) doc.getElementsByTagName("device").item(0);
        if (record == null) {
            Toolbox.showWarning(Toolbox.getString("MSG_IMPORT_NO_DEVICES"), parent);
            return;
        }
        ArrayList actions = new ArrayList();
        actions.add(new ImportAction(device, record, true));
        startImport(actions, parent);
    }
}
