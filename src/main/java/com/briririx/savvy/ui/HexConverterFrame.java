/*
 * Small always-on-top window that turns a decimal long typed in its field into 16 upper-case hex
 * digits in four space-led groups. showWindow creates the single instance on first call and shows
 * it, and later calls reuse that frame. Enter in the field and the default button both send
 * "convert" to actionPerformed, which parses the text and fills the label. The position is read
 * from preferences at construction and written back by saveLocation.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
* <p>A SAVVY utility for converting a decimal number into an easier-to-read
* hex format: spaces separate groups of four digits, zeroes fill leading blanks.
* It is a Singleton JFrame.</p>
*/

public class HexConverterFrame extends JFrame
        implements ActionListener {

    private JTextField inputField;
    private JLabel outputLabel;
    private JButton convertButton;

    private static HexConverterFrame instance = null;

    private HexConverterFrame() {
        super( Toolbox.getString( "TITLE_HEX_CONVERTER" ));
		setSize( 210, 130 );
		setBackground( Palette.WHITE );
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable( false );
		setAlwaysOnTop( true );

        inputField = new JTextField( "", 24 );
        inputField.setActionCommand( "convert" );
        inputField.addActionListener( this );
        outputLabel = new JLabel();
        convertButton = new JButton( Toolbox.getString( "TITLE_CONVERT" )); 
		getRootPane().setDefaultButton( convertButton );
        convertButton.setActionCommand( "convert" );
        convertButton.addActionListener( this );

        Container blanket = getContentPane();
        // With no layout manager the parts keep the setBounds values below, sized for the fixed
        // 210 by 130 frame.
        blanket.setLayout( null );

        inputField.setBounds( 5, 5, 200, 28 );
        blanket.add( inputField );
        outputLabel.setBounds( 5, 40, 200, 28 );
        outputLabel.setBorder( BorderFactory.createEtchedBorder() );
        blanket.add( outputLabel );
        convertButton.setBounds( 85, 75, 120, 28 );
        blanket.add( convertButton );

		// Stored position, with 20,30 used when nothing has been saved yet.
		setLocation(
		  Toolbox.prefs.getInt( "HexConverter-x", 20 ),
		  Toolbox.prefs.getInt( "HexConverter-y", 30 ));
		WindowManager.ensureOnScreen( this );
    }

    public void actionPerformed( ActionEvent e ) {
        try {

            String c = e.getActionCommand();
            // Any other command falls to the outer catch and goes to Toolbox.reportException.
            if( ! c.equals( "convert" ) )
                throw new RuntimeException( "unhandled Action command in HexConverter: " + c );

            long n = 0;
            String text = inputField.getText();
            // Text that is not a valid decimal long leaves n at 0, so the label shows all zeros
            // instead of an error.
            try { n = Long.parseLong( text ); } catch( NumberFormatException ignored ) {}
            outputLabel.setText( formatHex( n ));

       } catch( Exception x ) {
            Toolbox.reportException( x );
       }
    }

    /**
     * Fills 20 characters from right to left: indices 0, 5, 10 and 15 get spaces, the other 16
     * take hex digits from the end of src, then '0' once src runs out. Example: 255 gives " 0000
     * 0000 0000 00FF". Negative values appear in two's complement, -1 giving all F's;
     * Long.toHexString never exceeds 16 digits, so every digit fits.
     */
    private String formatHex( long n ) {
        char[] src = Long.toHexString( n ).toUpperCase().toCharArray();
        char[] dst = new char[20];
        int si = src.length-1;
        for( int di = 19; di >= 0; --di ) {
            if( di % 5 == 0 )
                dst[di] = ' ';
            else if( si >= 0 )
                dst[di] = src[si--];
            else
                dst[di] = '0';
        }
        return new String( dst );
    }

    public static void touch() {};

    public static void showWindow() {
		if( instance == null ) {
			instance = new HexConverterFrame();
		}
		instance.setVisible( true );
    }

	/**
	 * Writes nothing when the frame was never created, leaving the stored position as it was.
	 */
	public static void saveLocation() {
		if( instance != null ) {
			Toolbox.prefs.putInt( "HexConverter-x", instance.getX() );
			Toolbox.prefs.putInt( "HexConverter-y", instance.getY() );
		}
	}

}
