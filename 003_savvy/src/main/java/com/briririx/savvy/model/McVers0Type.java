/*
 * Displays a parameter value as version text by truncating it to int and passing it to
 * DeviceMC.formatVersion.
 */
package com.briririx.savvy.model;

public class McVers0Type extends DisplayType {
    McVers0Type() {
        super( "TYPE_MC_VERS0" );
    }
    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        return com.briririx.savvy.model.DeviceMC.formatVersion( (int)value );
    }
}
