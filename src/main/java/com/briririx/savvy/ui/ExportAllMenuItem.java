package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ScriptSource;

import java.awt.Component;
import java.io.File;
import java.util.List;

/**
 * Exports the device with every template of its export menu, one text file per template named
 * after the chosen file and the template's label.
 */
public class ExportAllMenuItem extends DMenuItem {
    private final Device device;
    private final Component parent;

    public ExportAllMenuItem(Device device, Component parent) {
        super(Toolbox.getString("MENU_EXPORT_ALL"), parent);
        this.device = device;
        this.parent = parent;
    }

    @Override
    void performAction() {
        File file = chooseSaveFile(parent);
        if (file == null)
            return;
        String base = file.getName().replaceFirst("\\.txt$", "");
        for (ScriptSource template : (List<ScriptSource>) device.getTemplateList()) {
            startTextExport(device, template, new File(file.getParentFile(), base + "-" + template.getLabel() + ".txt"), parent);
        }
    }
}
