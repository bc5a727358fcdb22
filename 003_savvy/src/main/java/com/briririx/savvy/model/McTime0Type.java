/*
 * Displays a parameter value as uptime text by truncating it to int and passing it to
 * DeviceMC.formatUptime.
 */
package com.briririx.savvy.model;

public class McTime0Type extends DisplayType {
    McTime0Type() {
        super( "TYPE_MC_TIME0" );
    }
    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        return com.briririx.savvy.model.DeviceMC.formatUptime( (int)value );
    }
}
