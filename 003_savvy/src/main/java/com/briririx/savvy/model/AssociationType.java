/*
 * Treats a parameter's value as the number of a program block on its device. Formatting looks that
 * block up and prints it, or a localized none label when no block exists. Editing offers a list
 * choice, and refresh reloads the device's block cache so later lookups see current blocks.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.ui.ListChoicePanel;
import com.briririx.savvy.ui.ParameterEditor;

/** A parameter type whose value selects a program block of the device;
 * values without a block are shown as "none". */

public class AssociationType extends ConnectionState {

    AssociationType() {
        super("TYPE_ASSOCIATION");
    }

    AssociationType(String key) {
        super(key);
    }

    @Override
    public ParameterEditor createEditor(Parameter parameter) {
        return new ListChoicePanel(parameter);
    }

    @Override
    public Painter getCategory() {
        return Painter.ASSOCIATION;
    }

    public String getNoneLabel() {
        return Toolbox.localize("ASSOC_NONE");
    }

    @Override
    public String format2(Parameter parameter, double value, boolean includeUnits, boolean nameIfPossible) {
        // The value is truncated to int before lookup, so 3.7 selects block 3.
        ProgramBlock frameBlock = parameter.device.getProgram().getBlock((int) value);
        if (frameBlock == null)
            return getNoneLabel();
        return frameBlock.toString();
    }

    @Override
    public void refresh(Parameter parameter) throws InterruptedException {
        parameter.device.getBlockCache().reload();
    }

    @Override
    public boolean isValueAllowed(Parameter parameter) {
        return false;
    }
}
