/*
 * Analog kind that never shows a value: format2 returns the WRITE_ONLY text for any input and
 * isReadable answers false.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * This type is designed for use with write-only
 * analog parameters.
 */
public class AnalogWriteOnlyType extends AnalogType {
    
    AnalogWriteOnlyType() {
        super("TYPE_ANALOG_WRITE_ONLY");
    }
    
    public String format2(Parameter unused1, double unused2, boolean unused3, boolean unused4) {
        return Toolbox.getString("WRITE_ONLY");
    }
    
    public boolean isReadable() {
        return false;
    }
    
    /**
     * Restates AnalogType's answer, so indexing stays on.
     */
    public boolean isIndexed(Parameter param) {
        return true;
    }
}
