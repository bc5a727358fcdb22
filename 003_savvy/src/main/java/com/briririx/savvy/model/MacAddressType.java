/*
 * Displays a parameter value as a read-only MAC address. The macBase given at construction
 * supplies the first three bytes, and the value supplies the last three.
 */
package com.briririx.savvy.model;

public class MacAddressType extends ConnectionState {
    private final int macBase;
    MacAddressType( int macBase ) {
        super( "TYPE_MAC_ADDRESS" );
        this.macBase = macBase;
    }
    @Override
    public com.briririx.savvy.canvas.Painter getCategory() {
        return com.briririx.savvy.canvas.Painter.MAC_ICON;
    }
    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        // Only the low 24 bits of the value are kept, so 0x1A2B3C4D becomes 0x2B3C4D.
        int val = (int)value & 0xFFFFFF;
        // A zero value gives "..." rather than an address.
        if( val == 0 ) return "...";
        return Device.hexByte( macBase >>> 16 ) + "-" +
                Device.hexByte( macBase >>> 8 ) + "-" +
                Device.hexByte( macBase ) + "-" +
                Device.hexByte( val >>> 16 ) + "-" +
                Device.hexByte( val >>> 8 ) + "-" +
                Device.hexByte( val );
    }
    @Override
    public double parse2( Parameter p1, String str ) {
        // Any text gives NaN, so no string converts back to a value.
        return Double.NaN;
    }
    @Override
    public boolean isEditable() {
        return false;
    }
    @Override
    public boolean isScalable() {
        return false;
    }
    @Override
    public boolean isNumeric() {
        return false;
    }
    @Override
    public boolean canEdit( Parameter p1 ) {
        return false;
    }
}
