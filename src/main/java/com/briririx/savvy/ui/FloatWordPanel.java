package com.briririx.savvy.ui;

import javax.swing.Box;

/**
 * FloatWordPanel represents a single setup word instruction which
 * writes a floating point value to a specific address.
 */
public class FloatWordPanel extends InstructionBlock 
{

    private FloatField floatField;

    final ParameterEditorDialog owner;

    /**
     * Constructs a FloatWordPanel of the default type: IEEE float,
     * value 0.0, written to address 0.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     */
    public FloatWordPanel( ParameterEditorDialog owner )
    {
        // The default is 7 bytes: opcode 0x80, four bytes of float bits for 0.0, and address 0.
        this( owner, new byte [] { (byte) 0x80, 0, 0, 0, 0, (byte) 0x00, (byte) 0x00 }, 0 );
    }

    /**
     * Constructs a FloatWordPanel from the data in a byte array.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     * @param data   the byte array
     * @param offset the starting point in the byte array
     */
    public FloatWordPanel( ParameterEditorDialog owner, byte [] data, int offset )
    {
        super ( owner, ParameterEditorDialog.setupFloatName );
        this.owner = owner;

        // Get the value from data
        int v = ( ( ( data [ offset + 1 ] & 0xff ) << 24 ) |
                  ( ( data [ offset + 2 ] & 0xff ) << 16 ) |
                  ( ( data [ offset + 3 ] & 0xff ) << 8 ) |
                    ( data [ offset + 4 ] & 0xff ) );

        // This is a raw bit reinterpretation, not a numeric conversion. For example, 0x3F800000
        // gives 1.0f.
        float val = Float.intBitsToFloat( v );
        // The address is big-endian in bytes 5 and 6.
        int b = ( ( ( data [ offset+5 ] & 0xff ) << 8 ) | 
                  ( data [ offset+6 ] & 0xff ) );

        // Create IEEE-format floating point input
        floatField = new FloatField( owner, val );

        addressSpinner = new AddressSpinner( b );

        add( label );
        add( Box.createHorizontalStrut( 30 ) );
        add( floatField );
        add( Box.createHorizontalGlue() );

        add( Box.createHorizontalStrut( 10 ) );
        add( arrowLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( addressSpinner );
        add( Box.createHorizontalStrut( 30 ) );
        add( deleteButton );
    }

    /**
     * Constructs SETUP_FLOAT instructions and adds them to the byte array.
     *
     * @param data   the byte array
     * @param offset the starting point in the byte array
     * @return       the next available point in the byte array. This is used
     *               by instructions to build up a complete instruction set.
     */
    @Override
    public int writeBytes( byte [] data, int offset )
    {
        // Bits are written exactly as floatToIntBits gives them, and NaN comes out in its
        // canonical form.
        int v = Float.floatToIntBits( floatField.getFloatValue() );
        int b = addressSpinner.getAddress();
      
        assert 0x0 <= b;
        // The top limit is 0xfffe, one below the other panels.
        assert b <= 0xfffe;

        // Build the SETUP_FLOAT using the params.
        data [ offset++ ] = (byte) 0x80;
        data [ offset++ ] = (byte) ( v >> 24 );
        data [ offset++ ] = (byte) ( v >> 16 );
        data [ offset++ ] = (byte) ( v >> 8 );
        data [ offset++ ] = (byte) ( v );

        data [ offset++ ] = (byte) ( b >> 8 );
        data [ offset++ ] = (byte) ( b );

        return offset;
    }

}
