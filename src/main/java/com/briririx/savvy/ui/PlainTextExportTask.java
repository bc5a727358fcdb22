package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ScriptSource;

import java.awt.Component;
import java.io.File;

/** The alternate text export: the script's parameters laid out as savvyPanel tile tables.
 */
class PlainTextExportTask implements Runnable {

    PlainTextExportTask(Device device, ScriptSource source, File file, Component parent) {
        this.device = device;
        this.source = source;
        this.file = file;
        this.parent = parent;
    }

    public void run() {
        ProgressDialog pd = new ProgressDialog(1);
        try {
            DMenuItem.exportSavvyPanel(device, DMenuItem.readScriptLines(device, source, pd), file, pd);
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
