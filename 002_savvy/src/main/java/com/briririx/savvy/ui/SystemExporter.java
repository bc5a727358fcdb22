/*
 * Writes an XML system file from a list of devices on the background thread started by
 * startExport. run writes the prologue, DOCTYPE, a comment with the current timestamp and build,
 * and a root element tagged with the default locale's language. It then lets each Device write its
 * own XML while a ProgressDialog advances one step per device. A failing device is reported to the
 * dialog and skipped, so the root is still closed, while file or write errors go to
 * Toolbox.reportException.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

/**
Exporting files may take some time, so run
it in a helper.
*/

final class SystemExporter implements Runnable {
    final ArrayList devices;
    final File file;
    final Component parent;

    SystemExporter(ArrayList devices, File file, Component parent) {
        this.devices = devices;
        this.file    = file;
        this.parent  = parent;
    }

    public void run() {
        try {
            PrintWriter wriz = null;
            // One step per device; beginStep(i) below moves through them.
            ProgressDialog status = new ProgressDialog(devices.size());
            try {
                // The explicit UTF8 encoding matches the encoding declared in the prologue.
                wriz = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
                // Write the XML file.
                wriz.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                wriz.print("\r\n");
                wriz.print("<!DOCTYPE com.bardac.system SYSTEM \"http://devices.example/tech/dtd/system-1.dtd\">");
                wriz.print("\r\n");
                wriz.print("<!-- written on ");
                wriz.print(TimestampFormat.currentDateTimeString());
                wriz.print("  by build ");
                wriz.print(Toolbox.getVersion().getBuild());
                wriz.print(" -->");
                wriz.print("\r\n");
                wriz.print("<com.bardac.system language=\"");
                wriz.print(Locale.getDefault().getLanguage());
                wriz.print("\">");
                wriz.print("\r\n");
                for (int i=0; i<devices.size(); ++i) {
                    final Device device = (Device)devices.get(i);
                    status.beginStep(i);
                    status.setStatus(Toolbox.getString("LABEL_EXPORT") + device.address);
                    try {
                        device.exportXml(wriz, status);
                    } catch (Exception x) {
                        status.reportError(x);
                    }
                }
                wriz.print("</com.bardac.system>");
                wriz.print("\r\n");
                wriz.close();
                // PrintWriter swallows IO errors, so checkError after close is how a failed write
                // surfaces; the second close in finally then does nothing.
                if (wriz.checkError()) {
                    throw new IOException("Error writing " + file);
                }
            } finally {
                if (wriz != null) {
                    wriz.close();
                }
                // The dialog is finished even when writing throws.
                status.finish();
            }
        } catch (Exception x) {
            Toolbox.reportException(x, parent);
        }
    }
}
