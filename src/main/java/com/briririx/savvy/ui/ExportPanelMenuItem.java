package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

/**
 * Writes the panel list (device and panel names) to a text file.
 */
public class ExportPanelMenuItem extends DMenuItem {

    public ExportPanelMenuItem() {
        super(Toolbox.getString("MENU_EXPORT_PANEL"));
    }

    @Override
    void performAction() throws FileNotFoundException {
        File file = chooseSaveFile(parentComponent);
        if (file == null)
            return;
        PrintWriter out = new PrintWriter(file);
        try {
            out.print(ShowPanelListMenuItem.describePanels());
        } finally {
            out.close();
        }
    }
}
