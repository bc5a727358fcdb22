/*
 * Displays the low word of a value in hex, and adds the high word as a decimal test suffix when it
 * is nonzero.
 */
package com.briririx.savvy.model;

public class McVersDwType extends DisplayType {

    McVersDwType() {
        super( "TYPE_MC_VERS_DW" );
    }

    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        int i = (int)value;
        int i2 = i&0xFFFF;
        int i3 = i>>>16;
        // For example, 0x00020A1F gives 0xa1f-test-2.
        if( i3==0 ) return String.format( "0x%x", i2 );
        return String.format( "0x%x-test-%d", i2, (int)i3 );
    }
}
