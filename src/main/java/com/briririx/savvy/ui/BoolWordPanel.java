package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.JComboBox;

/**
 * BoolWordPanel represents a single setup word instruction which
 * writes a boolean value to a specific address.
 */
public class BoolWordPanel extends InstructionBlock 
{

    /**
     * This list is replaced in the constructor by "false"/"true". Index 0 or 1 is the value either
     * way.
     */
    private JComboBox modeCombo = new JComboBox( new String [] { "off", "on" }  );

    final ParameterEditorDialog owner;

    /**
     * Constructs a BoolWordPanel of the default type: "false"
     * written to address 0.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     */
    public BoolWordPanel( ParameterEditorDialog owner )
    {
        // The default is opcode byte 0x50 with value bit 0, followed by a two-byte address of 0.
        this( owner, new byte [] { (byte) 0x50, (byte) 0x00, (byte) 0x00 }, 0 );
    }

    /**
     * Constructs a BoolWordPanel from the data in a byte array.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     * @param data   the byte array
     * @param offset the starting point in the byte array
     */
    public BoolWordPanel( ParameterEditorDialog owner, byte [] data, int offset )
    {
        super ( owner, ParameterEditorDialog.setupCoilName );
        this.owner = owner;

        // Only the low bit of the first byte carries the value. The high nibble is the opcode.
        int v = data [ offset ] & 0x01;
        // The address is big-endian. For example, bytes 0x01 0x02 give 258.
        int b = ( ( ( data [ offset+1 ] & 0xff ) << 8 ) |
                  ( data [ offset+2 ] & 0xff ) );

        addressSpinner = new AddressSpinner( b );
        modeCombo = new JComboBox( new String [] { "false", "true" } );
        // The index matches the bit, so index 0 is false and index 1 is true.
        modeCombo.setSelectedIndex( v );

        add( label );
        add( Box.createHorizontalStrut( 30 ) );
        add( modeCombo );
        add( Box.createHorizontalGlue() );

        add( Box.createHorizontalStrut( 10 ) );
        add( arrowLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( addressSpinner );
        add( Box.createHorizontalStrut( 30 ) );
        add( deleteButton );
    }

    /**
     * Constructs SETUP_COIL instructions and adds them to the byte array.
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
        int v, b;

        v = modeCombo.getSelectedIndex();      
        b = addressSpinner.getAddress();
      
        assert( v >= 0 && v <= 1 );
        assert b >= 0x0 && b <= 0xffff;

        // Build the SETUP_COIL using the params.
        data [ offset++ ] = (byte) ( 0x50 | v );
        // Only the low 8 bits survive each cast, so b must fit in 16 bits.
        data [ offset++ ] = (byte) ( b >> 8 );
        data [ offset++ ] = (byte) ( b );

        return offset;
    }

}
