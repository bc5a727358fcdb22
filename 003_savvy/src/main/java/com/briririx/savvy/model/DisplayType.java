/*
 * Provides the basic analog numeric type. It edits through a number spinner, paints in the analog
 * category, and reports itself numeric, textual, clamped and fixed-valued. Formatting and parsing
 * come unchanged from the base class, and the key-taking constructor lets subclasses supply their
 * own localized name.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.canvas.Painter;
import com.briririx.savvy.ui.NumberSpinnerPanel;
import com.briririx.savvy.ui.ParameterEditor;

/** The basic analog parameter type. */

public class DisplayType extends ConnectionState {

    DisplayType() {
        super("TYPE_ANALOG");
    }

    DisplayType(String key) {
        super(key);
    }

    @Override
    public ParameterEditor createEditor(Parameter parameter) {
        return new NumberSpinnerPanel(parameter);
    }

    @Override
    public Painter getCategory() {
        return Painter.ANALOG;
    }

    @Override
    public boolean isTextual(Parameter parameter) {
        return true;
    }

    @Override
    public boolean isClamped(Parameter parameter) {
        return true;
    }

    @Override
    public boolean isNumeric() {
        return true;
    }

    @Override
    public boolean hasFixedValue(Parameter parameter) {
        return true;
    }
}
