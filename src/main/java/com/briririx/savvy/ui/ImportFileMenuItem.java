package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Imports an export (system) file: each device record is applied to the unlocked directory
 * device at the same address.
 */
public class ImportFileMenuItem extends DMenuItem {

    private final AbstractFrame owner;

    public ImportFileMenuItem(AbstractFrame owner) {
        super(Toolbox.getString("MENU_IMPORT_FILE"));
        this.owner = owner;
    }

    @Override
    void performAction() {
        Document doc = loadDocumentFromChooser(owner);
        if (doc == null)
            return;
        load(doc, true, owner);
    }

    /**
     * Applies each device record of a system document to the unlocked directory device at the
     * same address; overwrite is handed to each ImportAction.
     */
    public static void load(Document doc, boolean overwrite, Component owner) {
        NodeList records = doc.getElementsByTagName("device");
        ArrayList actions = new ArrayList();
        for (int i = 0; i < records.getLength(); i++) {
            Element record = (Element) records.item(i);
            try {
                DeviceAddress address = DeviceAddress.parse(record.getAttribute("ip-address"));
                // a system that is not modified (the demo phantoms) gets a phantom of the record's type where no device is
                if (!overwrite && !Directory.contains(address)) {
                    DeviceType type = DeviceType.fromId(Integer.parseInt(record.getAttribute("raw-type")));
                    Device$Factory.addDevice(type, address, new Device$Model(0, null), null, Firmware.readVersion(type, record));
                }
                for (Iterator it = Directory.getDeviceList().iterator(); it.hasNext();) {
                    Device device = (Device) it.next();
                    if (!device.isLocked() && device.getAddress().matches(address)) {
                        actions.add(new ImportAction(device, record, overwrite));
                        break;
                    }
                }
            } catch (Exception e) {
                // a record whose address does not parse is skipped
                Toolbox.logException(e);
            }
        }
        if (actions.isEmpty())
            Toolbox.showWarning(Toolbox.getString("MSG_IMPORT_NO_DEVICES"), owner);
        else
            startImport(actions, owner);
    }
}
