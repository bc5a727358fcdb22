/*
 * A Runnable that writes the given devices to a file as one UTF-8 XML system document with CRLF
 * line ends, advancing a ProgressDialog one step per device. Each device writes its own content
 * through attachExport. A failure on one device is reported to the progress dialog and the export
 * goes on. A failure to open or write the file is shown as an error dialog over the parent
 * component.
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

/** Writes the given devices to an XML system file, showing progress.
 */
class XmlExportTask implements Runnable {
    
    XmlExportTask(ArrayList devs, File f, Component parent) {
        devices = devs;
        file = f;
        this.parent = parent;
    }
    
    public void run() {
        try {
            PrintWriter p = null;
            ProgressDialog pd = new ProgressDialog(devices.size());
            try {
                File f = file;
                // The stream is encoded as UTF-8 to match the encoding declared in the XML header.
                p = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF8"));
                p.print("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                p.print("\r\n");
                p.print("<!DOCTYPE com.bardac.system SYSTEM \"http://briririx.com/tech/dtd/system-1.dtd\">");
                p.print("\r\n");
                // The header comment records the write time and the build number.
                p.print("<!-- written on ");
                p.print(TimestampFormat.currentDateTimeString());
                p.print("  by build ");
                p.print(com.briririx.savvy.VersionInfo.current().getBuildNumber());
                p.print(" -->");
                p.print("\r\n");
                // The root element carries the default locale's language code.
                p.print("<com.bardac.system language=\"");
                p.print(Locale.getDefault().getLanguage());
                p.print("\">");
                p.print("\r\n");
                for (int i = 0; i<devices.size(); i++) {
                    Device d = (Device)devices.get(i);
                    pd.beginStep(i);
                    pd.setStatus(Toolbox.getString("LABEL_EXPORT") + d.address);
                    try {
                        // Errors for one device are caught here, so the remaining devices are
                        // still exported.
                        d.attachExport(p, pd);
                    } catch (Exception ex) {
                        pd.reportError(ex);
                    }
                }
                p.print("</com.bardac.system>");
                p.print("\r\n");
                // PrintWriter does not throw on write failures, so checking checkError after close
                // is how a failed write is found; it is turned into an IOException.
                p.close();
                if (p.checkError()) {
                    throw new IOException("Error writing " + file);
                }
            } finally {
                // A second close does no harm. It covers an exception thrown before the close
                // above, and the progress dialog is finished either way.
                if (p != null) {
                    p.close();
                }
                pd.finish();
            }
        } catch (Exception e) {
            Toolbox.showErrorDialog(e, parent);

        }
    }
    final ArrayList devices;
    final File file;
    final Component parent;
}
