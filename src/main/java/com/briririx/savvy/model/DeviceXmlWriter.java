/*
 * Writes a device's firmware settings as XML attributes under the same names AttributeImportTask
 * reads back. Each attribute text begins with a closing quote, so the caller must already have an
 * attribute value open when run starts and must close the last one afterwards. Null values are
 * left out, and so is an aux-image of 0; password and panel key are encoded with
 * Capabilities.encodePassword before escaping. Exceptions are only logged, so output may stop
 * partway.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;

class DeviceXmlWriter implements Runnable {

    final PrintWriter writer;
    final Device device;

    DeviceXmlWriter(Device d, PrintWriter w) {
        device = d;
        writer = w;
    }

    @Override
    public void run() {
        try {
            String s = device.firmware.getName();
            if (s != null) {
                writer.print("\" name=\"");
                XmlUtil.printEscaped(writer, s);
            }
            if ((s = device.firmware.getPassword()) != null) {
                writer.print("\" password=\"");
                XmlUtil.printEscaped(writer, Capabilities.encodePassword(s));
                // password-mode is written only with a password, matching the import, which reads
                // it only inside its password branch.
                if (device.firmware.hasAccessPassword()) {
                    writer.print("\" password-mode=\"");
                    XmlUtil.printEscaped(writer, "access");
                }
            }
            int auxImage = device.firmware.getAuxIcon();
            if (auxImage != 0) {
                writer.print("\" aux-image=\"");
                XmlUtil.printEscaped(writer, Integer.toString(auxImage));
            }
            if ((s = device.firmware.getGroup()) != null) {
                writer.print("\" group=\"");
                XmlUtil.printEscaped(writer, s);
            }
            if (device.firmware.hasPanel()) {
                if (device.firmware.getPanelName() != null) {
                    writer.print("\" panel-name=\"");
                    XmlUtil.printEscaped(writer, device.firmware.getPanelName());
                }
                if ((s = device.firmware.getPanelKey()) != null) {
                    writer.print("\" panel-key=\"");
                    XmlUtil.printEscaped(writer, Capabilities.encodePassword(s));
                }
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
}
