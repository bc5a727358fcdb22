package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ScriptSource;

import java.awt.Component;
import java.io.File;

/** Runs a text-export script for a device and writes the result to a file.
 */
class TextExportTask implements Runnable {

    TextExportTask(Device device, ScriptSource source, File file, Component parent) {
        this.device = device;
        this.source = source;
        this.file = file;
        this.parent = parent;
    }

    public void run() {
        ProgressDialog pd = new ProgressDialog(1);
        try {
            DMenuItem.writeScript(device, DMenuItem.readScriptLines(device, source, pd), file, pd);
        } catch (Exception e) {
            Toolbox.showErrorDialog(e, parent);
        } finally {
            pd.finish();
        }
    }

    final Device device;
    final ScriptSource source;
    final File file;
    final Component parent;
}
