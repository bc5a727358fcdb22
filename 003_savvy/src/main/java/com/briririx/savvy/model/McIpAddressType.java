/*
 * Displays a parameter value as an address by converting it to long and passing it to
 * DeviceMC.formatAddress.
 */
package com.briririx.savvy.model;

public class McIpAddressType extends DisplayType {
    McIpAddressType() {
        super( "TYPE_MC_IP_ADDR" );
    }
    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        return com.briririx.savvy.model.DeviceMC.formatAddress( (long)value );
    }
}
