/*
 * Displays a value as three dash-separated decimal bytes, taken from bits 23-16, 15-8 and 7-0.
 */
package com.briririx.savvy.model;

public class McVers1Type extends DisplayType {
    McVers1Type() {
        super( "TYPE_MC_VERS1" );
    }
    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        int i = (int)value;
        // For example, 0x010203 prints as 1-2-3.
        return String.format( "%d-%d-%d", i>>16&0xFF, i>>8&0xFF, i&0xFF );
    }
}
