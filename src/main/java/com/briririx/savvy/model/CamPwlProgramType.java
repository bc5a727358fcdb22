/*
 * Describes parameters holding a program that is shown only as a fixed localized label and edited
 * in CamPwlProgramEditor. The program moves in and out as text through the export and import menu
 * items. Unlike the program types that also carry linked parameters, getText stores only the raw
 * program bytes: it writes them into an ExportBuffer, compresses it and wraps it in a checksummed
 * block. setText parses that block and hands the single byte array back to the parameter. A
 * missing user data object stops both directions with an exception.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.CamPwlProgramEditor;
import com.briririx.savvy.ui.ExportProgramMenuItem;
import com.briririx.savvy.ui.ImportProgramMenuItem;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ShowProgramListingOneMenuItem;

import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;

public class CamPwlProgramType extends ParamType {

    CamPwlProgramType() {
        super("TYPE_CAM_PWL_PROGRAM");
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
        // The numeric value is never shown; every value renders as the type's localized name.
        return Toolbox.getString("TYPE_CAM_PWL_PROGRAM");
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
            // The cast cannot fail because MouseEvent extends ComponentEvent; editor failures are
            // reported through showError instead of thrown.
            new CamPwlProgramEditor(Palette.getHostWindow((ComponentEvent) e), p);
        } catch (Exception err) {
            Toolbox.showError(err);
        }
    }

    @Override
    public JMenuItem createMenuItem(Parameter p, MouseEvent m, boolean b) {
        // The listing item receives only the parameter and the flag; the mouse event is not passed
        // on.
        return new ShowProgramListingOneMenuItem(p, b);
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

        ExportBuffer buff = new ExportBuffer(4096);

        // write out program data buffer
        byte[] pbuf = p.getRawValue();
        // Only one byte array is written, so the block holds nothing but the program.
        buff.writeByteArray(pbuf);

        buff.compress();
        // setText uses the same constant, and it differs from the ones the other program types
        // here use.
        return Toolbox.formatChecksummedBlock(buff.bytes, 391710238);
    }

    @Override
    public void setText(Parameter p, String t) throws Exception {
        // check user data is ok
        UserData uds = p.device.getUserData();
        // User data is not used further here, but its absence still rejects the import before
        // anything is parsed.
        if (uds == null)
            throw new Exception("user data is null for " + p);

        byte[] data = Toolbox.parseChecksummedBlock(t, 391710238);
        ExportBuffer os = new ExportBuffer(data);
        // The whole program is replaced in a single setBytes call once the block has been parsed.
        p.setBytes(os.readByteArray());
    }
}
