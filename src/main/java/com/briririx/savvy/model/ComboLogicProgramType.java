/*
 * Describes parameters that hold a combinational logic program, shown as a fixed localized label
 * and edited in LogicEditorDialog or moved as text through the export and import menu items.
 * getText packs the raw program bytes, then six input and four output parameters located at fixed
 * id offsets just below this one. It compresses the buffer and wraps it in a checksummed text
 * block, and setText reads the same items back in the same order. Every parameter write and read
 * goes through the device's user data, which must be present.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.LogicEditorDialog;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ShowProgramListingThreeMenuItem;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class ComboLogicProgramType extends ParamType {

    ComboLogicProgramType() {
        super("TYPE_COMBO_LOGIC_PROGRAM");
    }

    @Override
    public com.briririx.savvy.connections.DObject getValueType() {
        return com.briririx.savvy.connections.DObject.PROGRAM;
    }

    @Override
    public boolean isAnalog() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isDisplayable() {
        return false;
    }

    @Override
    public String format2(Parameter p, double v, boolean showUnit, boolean specialValuesAllowed) {
        // The value and flags are ignored; every value renders as the localized type name.
        return Toolbox.getString("TYPE_COMBO_LOGIC_PROGRAM");
    }

    @Override
    public boolean isNumeric(Parameter p) {
        return false;
    }

    @Override
    public double parse2(Parameter p, String s) {
        return Double.NaN;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void edit(MouseEvent e, Parameter p) {
        try {
            // The cast always holds because MouseEvent extends ComponentEvent; dialog failures are
            // shown to the user instead of thrown.
            new LogicEditorDialog(Palette.getHostWindow((ComponentEvent) e), p);
        } catch (Exception err) {
            Toolbox.showError(err);
        }
    }

    @Override
    public JMenuItem createMenuItem(Parameter p, MouseEvent m, boolean b) {
        return new ShowProgramListingThreeMenuItem(p, b);
    }

    @Override
    public JMenuItem createEditMenuItem(Parameter p, MouseEvent m, boolean b) {
        return new ExportProgramMenuItem(this, p, m, b);
    }

    @Override
    public JMenuItem createActionMenuItem(Parameter p, MouseEvent m, boolean b) {
        return new ImportProgramMenuItem(this, p, m, b);
    }

    @Override
    public String getText(Parameter p) throws Exception {
        UserData uds = p.device.getUserData();
        if (uds == null)
            throw new Exception("user data is null for " + p);

        // The order of the writes below (program bytes, inputs, outputs) is the layout setText
        // reads, so both must change together.
        ExportBuffer buff = new ExportBuffer(4096);

        // write out the program bytes
        buff.writeByteArray(p.getRawValue());

        // write out input parameters
        for (int i = 0; i < 6; i += 1) {
            // Inputs sit 10 to 5 ids below this parameter, so for p.id 30 they are ids 20 through
            // 25; a missing one aborts the export.
            Parameter ip = p.device.getParameter(p.id + i - 10);
            if (ip == null)
                throw new Exception("could not find input parameter " + i + " for " + p);

            buff.writeParameter(ip, uds);
        }

        // write out output parameters
        for (int i = 0; i < 4; i += 1) {
            // Outputs take the four ids directly below this parameter, so for p.id 30 they are ids
            // 26 through 29.
            Parameter ip = p.device.getParameter(p.id + i - 4);
            if (ip == null)
                throw new Exception("could not find output parameter " + i + " for " + p);

            buff.writeParameter(ip, uds);
        }

        buff.compress();
        // setText passes the same constant, which keeps export and import paired; it differs from
        // the other program types' constants.
        return Toolbox.formatChecksummedBlock(buff.bytes, -2098652168);
    }

    @Override
    public void setText(Parameter p, String t) throws Exception {
        UserData uds = p.device.getUserData();
        if (uds == null)
            throw new Exception("user data is null for " + p);

        // The same constant as in getText is used to recover the bytes, which are then read in the
        // order getText wrote them.
        byte[] data = Toolbox.parseChecksummedBlock(t, -2098652168);
        ExportBuffer os = new ExportBuffer(data);

        // read in the program bytes
        p.setBytes(os.readByteArray());

        // read in input parameters
        for (int i = 0; i < 6; i += 1) {
            // The program bytes are already stored before this lookup, so a missing parameter here
            // leaves the program replaced and the linked parameters only partly restored.
            Parameter ip = p.device.getParameter(p.id + i - 10);
            if (ip == null)
                throw new Exception("could not find input parameter " + i + " for " + p);

            os.readParameter(ip, uds);
        }

        // read in output parameters
        for (int i = 0; i < 4; i += 1) {
            Parameter ip = p.device.getParameter(p.id + i - 4);
            if (ip == null)
                throw new Exception("could not find output parameter " + i + " for " + p);
            os.readParameter(ip, uds);
        }
    }
}
