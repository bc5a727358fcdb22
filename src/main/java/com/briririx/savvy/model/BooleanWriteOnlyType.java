package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * This type is designed for use with write-only
 * boolean parameters.
 */
public class BooleanWriteOnlyType extends BooleanType {
    
    /**
     * The value cannot be read back, so a fixed label replaces it in every display.
     */
    BooleanWriteOnlyType() {
        super("TYPE_BOOLEAN_WRITE_ONLY");
    }
    
    public String format2(Parameter unused1, double unused2, boolean unused3, boolean unused4) {
        return Toolbox.getString("WRITE_ONLY");
    }
    
    public boolean isReadable() {
        return false;
    }
}
