package com.briririx.savvy.ui;

import javax.swing.Box;

/**
 * TimerPanel represents a single instruction which writes the value of an
 * address field to a specific target address, together with a time value.
 */
public class TimerPanel extends InstructionBlock 
{

    final ParameterEditorDialog owner;

    /**
     * Constructs a TimerPanel of the default type: "write
     * a 0x1b to register 0" with a time value of 1.
     *
     * @param owner  the parent ParameterEditorDialog
     */
    public TimerPanel( ParameterEditorDialog owner )
    {
        // The default is 0x61, then a 12-bit time of 1 and a 12-bit source of 0x01b packed into
        // three bytes (0x00 0x10 0x1b), then address 0.
        this( owner, new byte [] { (byte) 0x61,
                                   (byte) 0x00,
                                   (byte) 0x10,
                                   (byte) 0x1b,
                                   (byte) 0x00,
                                   (byte) 0x00 }, 0 );
    }

    /**
     * Constructs a TimerPanel based on a byte array.
     *
     * @param owner  the parent ParameterEditorDialog
     * @param data   the byte array
     * @param offset the data offset
     */
    public TimerPanel( ParameterEditorDialog owner, byte [] data, int offset )
    {
        super ( owner, ParameterEditorDialog.writeCoilsName );
        this.owner = owner;

        // Time takes byte 1 plus the high nibble of byte 2. For example, 0x00,0x10 gives 1.
        int t = ( ( ( data [ offset + 1 ] & 0xff ) << 4 ) |
                  ( ( data [ offset + 2 ] & 0xf0 ) >> 4 ) );

        // The source is the low nibble of byte 2 plus byte 3, sharing byte 2 with the time.
        int v = ( ( ( data [ offset + 2 ] & 0xf ) << 8 ) |
                  ( data [ offset + 3 ] & 0xff ) );

        int b = ( ( ( data [ offset + 4 ] & 0xff ) << 8 ) | 
                  ( data [ offset + 5 ] & 0xff ) );

        valueField = new AddressField( owner.parameter.device, v, false );
        addressSpinner = new AddressSpinner( b );
        intSpinner = new LargeIntSpinner( t );
        dropdown = new ModbusInfoButton( owner, this );

        add( label );
        add( Box.createHorizontalStrut( 30 ) );
        add( valueField );
        add( Box.createHorizontalGlue() );

        add( Box.createHorizontalStrut( 10 ) );
        add( arrowLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( addressSpinner );

        add( Box.createHorizontalStrut( 10 ) );
        add( timesLabel );
        add( Box.createHorizontalStrut( 10 ) );
        add( intSpinner );
        add( Box.createHorizontalStrut( 10 ) );
        add( dropdown );

        add( Box.createHorizontalStrut( 30 ) );
        add( deleteButton );
    }

    /**
     * Constructs timed write instructions and adds them to the byte array.
     *
     * @param data   the byte array
     * @param offset the starting point in the byte array
     * @return       the next available point in the byte array. This is used
     *               by instructions to build up a complete instruction set.
     */
    @Override
    public int writeBytes( byte [] data, int offset )
    {
        // Get the time, value and register address from the view.
        int t = intSpinner.getIntValue();
        int v = valueField.getAddress();
        int b = addressSpinner.getAddress();

        // Time is encoded in 12 bits, so 1 to 2000 fits well under 4095.
        assert t >= 1 && t <= 2000;
        assert v >= 0x0 && v <= 0x1000;
        assert b >= 0x0 && b <= 0xffff;
      
        // Build the instruction using the params.
        data [ offset++ ] = (byte) 0x61;
        data [ offset++ ] = (byte) ( t >> 4 );
        // Time's low nibble goes in the high half of this byte and the source's top nibble in the
        // low half. Neither may spill into the other.
        data [ offset++ ] = (byte) ( ( ( t & 0xf ) << 4 ) | ( ( v & 0xf00 ) >> 8 ) );
        data [ offset++ ] = (byte) ( v );
        data [ offset++ ] = (byte) ( b >> 8 );
        data [ offset++ ] = (byte) ( b );

        return offset;
    }

}
