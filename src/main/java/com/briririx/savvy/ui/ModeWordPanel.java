package com.briririx.savvy.ui;

import javax.swing.Box;

/**
 * ModeWordPanel represents a single setup word instruction which
 * writes a signed, unsigned, or hexadecimal value to a specific address.
 */
public class ModeWordPanel extends InstructionBlock 
{

    private FormatSpinner valueSpinner;

    final ParameterEditorDialog owner;

    /**
     * Constructs a ModeWordPanel of the default type: signed format,
     * value 0, and written to address 0.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     */
    public ModeWordPanel( ParameterEditorDialog owner )
    {
        // The default is 5 bytes: opcode 0x40 (mode 0, signed), value 0 and address 0.
        this( owner, new byte [] { (byte) 0x40, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 }, 0 );
    }

    /**
     * Constructs a ModeWordPanel from the data in a byte array.
     *
     * @param owner  the ParameterEditorDialog to which this panel belongs
     * @param data   the byte array
     * @param offset the starting point in the byte array
     */
    public ModeWordPanel( ParameterEditorDialog owner, byte [] data, int offset )
    {
        super ( owner, ParameterEditorDialog.setupHregName );
        this.owner = owner;

        // Get the format from the instruction code
        int c = data [ offset ] & 0x0f;

        // Get the value from data
        int v = ( ( ( data [ offset + 1 ] & 0xff ) << 8 ) |
                  ( data [ offset + 2 ] & 0xff ) );

        // Get the address from data
        int b = ( ( ( data [ offset + 3 ] & 0xff ) << 8 ) | 
                  ( data [ offset + 4 ] & 0xff ) );

        addressSpinner = new AddressSpinner( b );
        valueSpinner = new FormatSpinner( v, c );

        add( label );
        add( Box.createHorizontalStrut( 30 ) );
        // The mode combo is wired to valueSpinner, so a selection change re-ranges the spinner.
        add( valueSpinner.createModeCombo() );
        add( Box.createHorizontalStrut( 10 ) );
        add( valueSpinner );
        add( Box.createHorizontalGlue() );

        add( Box.createHorizontalStrut( 10 ) );
        add( arrowLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( addressSpinner );
        add( Box.createHorizontalStrut( 30 ) );
        add( deleteButton );
    }

    /**
     * Constructs SETUP_REG instructions and adds them to the byte array.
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
        int c = valueSpinner.getMode();
        int v = valueSpinner.getUnsignedValue();
        int b = addressSpinner.getAddress();
      
        assert 0 <= c && c <= 2;
        assert 0x0 <= v;
        assert v <= 0xffff;
        assert 0x0 <= b;
        assert b <= 0xffff;
      
        // Build the SETUP_REG using the params.
        data [ offset++ ] = (byte) ( 0x40 | c );
        data [ offset++ ] = (byte) ( v >> 8 );
        data [ offset++ ] = (byte) ( v );
        data [ offset++ ] = (byte) ( b >> 8 );
        data [ offset++ ] = (byte) ( b );

        return offset;
    }

}
