package com.briririx.savvy.ui;

import javax.swing.Box;

/**
 * RegisterPanel represents a single instruction which writes the
 * value of an address field to a specific target address.
 */
public class RegisterPanel extends InstructionBlock 
{

    final ParameterEditorDialog owner;

    /**
     * Constructs a RegisterPanel of the default type: "write
     * a 0x1b to register 0", displayed as "0x1b --> 0".
     *
     * @param owner  the parent ParameterEditorDialog
     */
    public RegisterPanel( ParameterEditorDialog owner )
    {
        // The default is 4 bytes: a 12-bit source 0x01b spread over the first two bytes, then
        // address 0.
        this( owner, new byte [] { (byte) 0x00, (byte) 0x1b, (byte) 0x00, (byte) 0x00 }, 0 );
    }

    /**
     * Constructs a RegisterPanel based on a byte array.
     *
     * @param owner  the parent ParameterEditorDialog
     * @param data   the byte array
     * @param offset the data offset
     */
    public RegisterPanel( ParameterEditorDialog owner, byte [] data, int offset )
    {
        super ( owner, ParameterEditorDialog.writeCoilName );
        this.owner = owner;

        // The source is 12 bits, taken from the low nibble of byte 0 plus byte 1. The opcode
        // nibble 0x0 is dropped.
        int v = ( ( ( data [ offset ] & 0xf ) << 8 ) |
                  ( data [ offset + 1 ] & 0xff ) );

        int b = ( ( ( data [ offset + 2 ] & 0xff ) << 8 ) | 
                  ( data [ offset + 3 ] & 0xff ) );

        valueField = new AddressField( owner.parameter.device, v, false );
        addressSpinner = new AddressSpinner( b );

        add( label );
        add( Box.createHorizontalStrut( 30 ) );
        add( valueField );
        add( Box.createHorizontalGlue() );

        add( Box.createHorizontalStrut( 10 ) );
        add( arrowLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( addressSpinner );
        add( Box.createHorizontalStrut( 30 ) );
        add( deleteButton );
    }

    /**
     * Constructs WRITE_COIL instructions and adds them to the byte array.
     *
     * @param data   the byte array
     * @param offset the starting point in the byte array
     * @return       the next available point in the byte array. This is used
     *               by instructions to build up a complete instruction set.
     */
    @Override
    public int writeBytes( byte [] data, int offset )
    {
        // Get the value and register address from the view.
        int v = valueField.getAddress();
        int b = addressSpinner.getAddress();

        // Bounds allow 0x1000, but only 12 bits are encoded, so 0x1000 would be written as 0.
        assert v >= 0x0 && v <= 0x1000;
        assert b >= 0x0 && b <= 0xffff;
      
        // Build the WRITE_COIL using the params.
        data [ offset++ ] = (byte) ( 0x00 | ( ( v & 0xf00 ) >> 8 ) );
        data [ offset++ ] = (byte) ( v );
        data [ offset++ ] = (byte) ( b >> 8 );
        data [ offset++ ] = (byte) ( b );

        return offset;
    }

}
