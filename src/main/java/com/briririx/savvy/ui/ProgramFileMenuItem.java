package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes the description of the device's function-block program to a text file the user picks.
 */
public class ProgramFileMenuItem extends DMenuItem {
    private final Device device;
    private final Component parent;

    public ProgramFileMenuItem(Device device, Component parent, boolean enabled) {
        super(Toolbox.getString("MENU_PROGRAM_FILE"), parent);
        this.device = device;
        this.parent = parent;
        setEnabled(enabled);
    }

    @Override
    void performAction() throws IOException {
        File file = chooseSaveFile(parent);
        if (file == null)
            return;
        StringBuffer sb = new StringBuffer();
        device.getProgram().appendDescription(sb);
        try (PrintWriter out = new PrintWriter(new FileWriter(file))) {
            out.print(sb);
        }
    }
}
