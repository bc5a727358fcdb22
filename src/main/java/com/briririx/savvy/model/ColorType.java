/*
 * Describes a colour parameter held as a numeric RGB value. format2 shows a label for special
 * values when these are allowed, and otherwise uppercase hex with a 0x prefix; parse2 reads hex
 * back with or without that prefix. edit opens a colour chooser on the current value and stores
 * the chosen colour's RGB number.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ColorUtil;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class ColorType extends ParamType {

    ColorType() {
        super("TYPE_COLOR");
    }

    @Override
    public com.briririx.savvy.connections.DObject getValueType() {
        return com.briririx.savvy.connections.DObject.COLOR;
    }

    @Override
    public String format2(Parameter p, double v, boolean showUnit, boolean specialValuesAllowed) {
        String s = null;

        // A label is used only when special values are allowed and the parameter has one for v;
        // otherwise 16711680 shows as 0xFF0000.
        if (specialValuesAllowed && (s = p.labelFor(v)) != null)
            return s;
        else
            return "0x" + Integer.toHexString((int) Math.round(v)).toUpperCase();
    }

    @Override
    public double parse2(Parameter p, String s) {
        // Integer.decode reads "0x1F" as 31, and parseInt in base 16 reads "1F" as 31; an
        // uppercase "0X" prefix goes to parseInt, which throws NumberFormatException.
        double v = Double.NaN;

        if (Double.isNaN(v)) {
            // hex with or without a 0x prefix
            if (s.startsWith("0x"))
                v = Integer.decode(s).intValue();
            else
                v = Integer.parseInt(s, 16);
        }

        return v;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    public void edit(MouseEvent e, Parameter p) {
        Color current = ColorUtil.toColor((int) p.getValue());
        Color color = chooseColor(e.getComponent(), Toolbox.getString("TITLE_SETTER"), current);
        // A null colour means the chooser was cancelled, so nothing is written.
        if (color != null) {
            try {
                p.setValue((double) ColorUtil.toRgb(color));
            } catch (Exception err) {
                Toolbox.showError(err);
            }
        }
    }

    @Override
    public boolean isBitwise(Parameter p) {
        return true;
    }

    @Override
    public boolean isAnalog() {
        return true;
    }
}
