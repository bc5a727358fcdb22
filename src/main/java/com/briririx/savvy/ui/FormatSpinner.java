/*
 * Holds a 16-bit word in a spinner that shows it as signed decimal, unsigned decimal or
 * hexadecimal. The combo built by createModeCombo feeds its selection back through actionPerformed
 * into setMode, while getUnsignedValue gives the 0 to 65535 form whatever the display.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FormatSpinner extends JSpinner implements ActionListener
{

    private int mode;

    FormatSpinner( int initialValue, int initialMode )
    {
        // The starting range of -32768 to 65535 accepts an initial value in either signed or
        // unsigned form before setMode narrows it to the chosen mode.
        super( new SpinnerNumberModel( initialValue, -32768, 65535, 1 ) );
        setMode( initialMode );
    }

    /**
     * Reads the value before changing the bounds, then re-expresses it in the new range by two's
     * complement. For example, 40000 in unsigned mode becomes 40000 - 65536 = -25536 in signed
     * mode, and -1 becomes 65535 in unsigned or hexadecimal mode.
     */
    private void setMode( int m )
    {
        SpinnerNumberModel snm = (SpinnerNumberModel) getModel();
        int val = snm.getNumber().intValue();
        switch( m )
        {
        case 0:
            mode = m;
            snm.setMaximum( 32767 );
            snm.setMinimum( -32768 );
            getTextField().setFormatterFactory( new DecimalFormatterFactory() );
            if( val > Short.MAX_VALUE )
            {
               val -= 65536;
            }
            setValue( val );
            break;
        case 1:
            mode = m;
            snm.setMaximum( 65535 );
            snm.setMinimum( 0 );
            getTextField().setFormatterFactory( new DecimalFormatterFactory() );
            if( val < 0 )
            {
                val += 65536;
            }
            setValue( val );
            break;
        case 2:
            mode = m;
            snm.setMaximum( 65535 );
            snm.setMinimum( 0 );
            getTextField().setFormatterFactory( new HexFormatterFactory() );
            if( val < 0 )
            {
                val += 65536;
            }
            setValue( val );
            break;
        }
    }

    private JFormattedTextField getTextField()
    {
        return ( (JSpinner.DefaultEditor ) getEditor() ).getTextField();
    }

    public int getUnsignedValue()
    {
        // Undoes the signed view, so -25536 gives 65536 - 25536 = 40000.
        int result = ( (Number) getValue() ).intValue(); 
        if ( result < 0 )
        {
            result += 65536;
        }
        return result;
    }

    public int getMode()
    {
        return mode;
    }

    public JComboBox createModeCombo()
    {
        JComboBox modeCombo = new JComboBox( 
            new String [] { "signed", "unsigned", "hexadecimal" } );
        modeCombo.setSelectedIndex( mode );
        modeCombo.addActionListener( this );

        return modeCombo;
    }

    @Override
    public void actionPerformed( ActionEvent event )
    {
        setMode( ( (JComboBox) event.getSource() ).getSelectedIndex() );
    }

}
