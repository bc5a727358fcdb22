/*
 * Handles parameters whose value is a byte string read as US-ASCII rather than a number. Display
 * takes the text from the parameter's current bytes, not from the double passed in, and shortens
 * it. Numeric parsing yields NaN. Editing goes through a modal text-area dialog, and the text is
 * length-checked against the device limit before it is written back as bytes.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.Painter;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AsciiStringType extends ConnectionState {

    AsciiStringType() {
        super("TYPE_ASCII_STRING");
    }

    AsciiStringType(String key) {
        super(key);
    }

    @Override
    public Painter getCategory() {
        return Painter.ASCII_STRING;
    }

    @Override
    public boolean isNumeric() {
        return false;
    }

    @Override
    public boolean isSettable() {
        return false;
    }

    @Override
    public boolean isResizable() {
        return false;
    }

    @Override
    public String format2(Parameter parameter, double value, boolean includeUnits, boolean nameIfPossible) {
        String contents = getAsciiText(parameter);
        // Text over 30 characters is cut to 27 plus "...", so the result never exceeds 30. For
        // example, 40 characters become 27 plus the ellipsis.
        if (contents.length() > 30)
            contents = contents.substring(0, 27) + "...";
        return contents;
    }

    @Override
    public boolean isValueAllowed(Parameter parameter) {
        return false;
    }

    protected String getAsciiText(Parameter parameter) {
        byte[] bytes = parameter.getCurrentBytes();
        // Missing bytes give an empty string; a decoding failure is logged and s stays null.
        if (bytes == null)
            return "";
        String s = null;
        try {
            s = new String(bytes, "US-ASCII");
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
        return s;
    }

    @Override
    public double parse2(Parameter parameter, String string) {
        return Double.NaN;
    }

    @Override
    public boolean isMultiValue() {
        return true;
    }

    protected void checkLength(Parameter parameter, String contents) throws Exception {
        // The limit comes from getMaxLength, which subclasses may override. An over-long text
        // throws with both lengths in the message.
        if (contents.length() > getMaxLength(parameter))
            throw new Exception(Toolbox.localize("ERR_STRING_TOO_LONG") + " (" + contents.length() + " > " + getMaxLength(parameter) + ")");
    }

    protected int getMaxLength(Parameter parameter) {
        return parameter.device.getMaxStringLength();
    }

    @Override
    public void edit(MouseEvent evt, Parameter parameter) {
        JTextArea ta = new JTextArea();
        ta.setText(getAsciiText(parameter));
        ta.setLineWrap(true);
        ta.setWrapStyleWord(true);
        JScrollPane sp = new JScrollPane(ta);
        sp.setPreferredSize(new Dimension(300, 100));
        // Only an OK press writes anything. The length check runs before the bytes are sent, so a
        // text that is too long is reported by showException and nothing is written.
        if (JOptionPane.showConfirmDialog(evt.getComponent(), sp, Toolbox.localize("TITLE_SETTER"),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.loadIcon("wrenchQuery.jpg")) == JOptionPane.YES_OPTION)
            try {
                String contents = ta.getText();
                checkLength(parameter, contents);
                byte[] bytes = contents.getBytes("US-ASCII");
                parameter.writeBytes(bytes);
            } catch (Exception des) {
                Toolbox.showException(des);
            }
    }
}
