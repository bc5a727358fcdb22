package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Exports the chosen devices to an XML system file.
 */
public class ExportFileMenuItem extends DMenuItem {

    private final AbstractFrame owner;

    public ExportFileMenuItem(AbstractFrame owner) {
        super(Toolbox.getString("MENU_EXPORT_FILE"));
        this.owner = owner;
    }

    @Override
    void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // the devices to export are picked in the file chooser's accessory
        GroupOperation op = new GroupOperation(new HasModuleFilter());
        File file = chooseExportFile(op.createView(250, 300), null, owner);
        if (file == null)
            return;
        ArrayList devices = op.getSelectedDevices();
        if (!devices.isEmpty() && checkExportable(devices))
            startExport(devices, file, owner);
    }
}
