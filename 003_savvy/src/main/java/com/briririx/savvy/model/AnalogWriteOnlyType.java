/*
 * Write-only analog type: it reports itself unreadable yet textual, and every value formats as the
 * same localized write-only label.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class AnalogWriteOnlyType extends DisplayType {

    AnalogWriteOnlyType() {
        super("TYPE_ANALOG_WRITE_ONLY");
    }

    @Override
    public String format2(Parameter param, double value, boolean includeUnits, boolean nameIfPossible) {
        return Toolbox.localize("WRITE_ONLY");
    }

    @Override
    public boolean isReadable() {
        return false;
    }

    @Override
    public boolean isTextual(Parameter parameter) {
        return true;
    }
}
