/*
 * A fixed-layout window that reads or writes one holding register on a Modbus TCP device at a
 * typed IP address. The constructor lays out three fields and two buttons and then shows the
 * frame. Get, or Enter in the ID field, sends a read with function 3; Set, or Enter in the data
 * field, sends a write with function 16. actionPerformed builds the request bytes and passes them
 * to transact, which opens a new socket on port 502 for each request, sends, reads once and
 * closes. Any exception from parsing, range checks or the network ends in Toolbox.showError.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.TimestampFormat;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/*
 * Diagnostic frame that reads and writes a single register over ModbusTCP.
 */
public class ModbusDebugFrame extends JFrame
                               implements ActionListener
{
    private JTextField ipAddressField;
    private JTextField paramIdField;
    private JTextField dataField;
    private JButton getButton;
    private JButton setButton;

    public ModbusDebugFrame()
    {
	super( "Debug ModbusTCP (original)" );

	setLocation( 20, 30 );
	setSize( 300, 190 );
	setBackground( Palette.WHITE );
	setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
	setResizable( false );

	JLabel ipAddrLabel = new JLabel( "IP Address:", SwingConstants.RIGHT );
	ipAddressField = new JTextField( "", 20);

	JLabel paramIdLabel = new JLabel( "Param ID:", SwingConstants.RIGHT );
	paramIdField = new JTextField( "", 30 );
	// Enter in this field fires the same "get" command as the Get button; dataField maps Enter to
	// "set" in the same way.
	paramIdField.setActionCommand( "get" );
	paramIdField.addActionListener( this );

	JLabel dataLabel = new JLabel( "Data:", SwingConstants.RIGHT );
	dataField = new JTextField( "", 30 );
	dataField.setActionCommand( "set" );
	dataField.addActionListener( this );

	getButton = new JButton( "Get" );
	getRootPane().setDefaultButton( getButton );
	getButton.setActionCommand( "get" );
	getButton.addActionListener( this );

	setButton = new JButton( "Set" );
	setButton.setActionCommand( "set" );
	setButton.addActionListener( this );

	Container cp = getContentPane();
	// With a null layout, each component is placed by the absolute setBounds calls below, which
	// fit the fixed, non-resizable 300 by 190 frame.
	cp.setLayout( null );

	ipAddrLabel.setBounds( 5, 5, 80, 28 );
	cp.add( ipAddrLabel );
	ipAddressField.setBounds( 90, 5, 200, 28 );
	cp.add( ipAddressField );

	paramIdLabel.setBounds( 5, 45, 80, 28 );
	cp.add( paramIdLabel );
	paramIdField.setBounds( 90, 45, 200, 28 );
	cp.add( paramIdField );

	dataLabel.setBounds( 5, 85, 80, 28 );
	cp.add( dataLabel );
	dataField.setBounds( 90, 85, 200, 28 );
	cp.add( dataField );

	setButton.setBounds( 100, 125, 90, 28 );
	cp.add( setButton );
	getButton.setBounds( 200, 125, 90, 28 );
	cp.add( getButton );

	// Constructing the frame is enough to display it.
	setVisible( true );
    }

    /////////////////////////////////////////////////////////////

    @Override
    public void actionPerformed( ActionEvent e )
    {
	try
	{
	    String action = e.getActionCommand();

	    if (action.equals( "get" ) )
	    {
		// Integer.decode also accepts hex such as 0x64 or #64 and octal with a leading 0, so 100,
		// 0x64 and 0144 all name ID 100.
		Integer paramIDO = Integer.decode( paramIdField.getText() );
		int paramID = paramIDO.intValue();

		if (paramID < 1 || paramID > 65535)
		    throw new Exception( "ID range error: " + paramIDO );

		// For example, ID 100 becomes register 99, sent as the bytes 0x00, 0x63.
		int registerAddress = paramID - 1;  // register addresses are zero-based

                // ModbusTCP packet is MBAP header plus PDU

		byte mbap[] = new byte[12];

		// Bytes 0 to 4 stay zero, which covers the transaction ID, the protocol ID and the high
		// length byte. The length of 6 counts the unit ID, the function code, two address bytes
		// and two count bytes.
		mbap[5] = 6;                      // remaining bytes in packet
		mbap[6] = 1;                      // device ID
		mbap[7] = 3;                      // function code
		mbap[8] = (byte)(registerAddress >> 8);   // register address
		mbap[9] = (byte)registerAddress;

		mbap[10] = 0;                     // register count
		mbap[11] = 1;

		InetAddress address =
                    InetAddress.getByName(ipAddressField.getText());
		// The reply arrives in a 256-byte buffer, and the checks below use fixed offsets into it.
		byte response[] = transact( address, mbap );

		// byte 7 echoes the function code, byte 8 holds
		// the byte count or the error code

		if ( (response[7] & 255) == 3 )
		{
		    // The value sits big-endian in bytes 9 and 10; masking with 255 stops Java's signed
		    // bytes from sign-extending.
		    int responseVal = ((response[9] & 255) << 8) |
                                      (response[10] & 255);
		    // The register is shown as signed 16-bit: the bytes 0xFF 0xFE give 65534, which is
		    // displayed as -2.
		    if (responseVal > Short.MAX_VALUE) responseVal -= 65536;
		    dataField.setText(Integer.toString(responseVal));
		}
		else
		    dataField.setText("error " + response[8]);
	    }

	    else if (action.equals( "set" ) )
	    {
		Integer paramIDO = Integer.decode( paramIdField.getText() );
		int paramID = paramIDO.intValue();

		if (paramID < 1 || paramID > 65535)
		    throw new Exception( "ID range error: " + paramIDO );

		int registerAddress = paramID - 1;  // register addresses are zero-based

		Integer dataO = Integer.decode( dataField.getText() );
		int data = dataO.intValue();

		// Negative input is mapped to its 16-bit two's-complement form, so -2 becomes 65534; in
		// effect, typed values from -65536 to 65535 pass the check.
		if (data < 0)
		    data += 65536;
		if (data < 0 || data > 65535)
		    throw new Exception( "data range error: " + dataO );

                byte mbap[] = new byte[15];

		// The length of 9 counts the unit ID, the function code, two address bytes, two count
		// bytes, the byte count and two data bytes.
		mbap[5] = 9;                     // remaining bytes in packet
		mbap[6] = 1;                     // device ID
		mbap[7] = 16;                    // function code
		mbap[8] = (byte)(registerAddress >> 8);  // register address
		mbap[9] = (byte)registerAddress;

		mbap[10] = 0;                    // register count
		mbap[11] = 1;
		mbap[12] = 2;                    // byte count

		mbap[13] = (byte)(data >> 8);    // register value
                mbap[14] = (byte)data;

		InetAddress address =
                    InetAddress.getByName(ipAddressField.getText());
		// If the reply echoes function 16, the data field keeps the typed value; any other code
		// replaces it with byte 8 as the error.
		byte response[] = transact( address, mbap );

		// byte 7 echoes the function code, byte 8 holds
		// the error code on failure

		if ( (response[7] & 255) != 16 )
		    dataField.setText("error " + response[8]);
	    }

	    else
		throw new Exception(
                        "unhandled Action command in DebugParameter: " + action );
	}
	catch (Exception ex)
	    {
		// Every failure arrives here, including bad numbers, out-of-range values, an unknown
		// command, an unknown host, a refused connection and a read timeout.
		Toolbox.showError( ex );
	    }
    }

    /////////////////////////////////////////////////////////////

    public byte[] transact( InetAddress address,
		            byte request[] ) throws IOException
    {
	// Create the socket and enable TCP_NODELAY so the request
	// is sent at once.

	Socket s = new Socket( address, 502 );
	s.setTcpNoDelay( true );

	// Do not allow packets to sit unacknowledged forever...

	s.setSoTimeout( 5000 );

	// Send the MBAP packet.

	OutputStream os = s.getOutputStream();
	// The whole request goes out in one write call.
	os.write( request );

	System.out.println( TimestampFormat.currentTimeString() +
                            " sent: " + Device.hexDump( request ) );

	// Now retrieve the response with a single read.

	byte in[] = new byte[256];
	// Whatever the first read returns is taken as the reply; if nothing arrives within 5000 ms,
	// read throws SocketTimeoutException, which propagates to actionPerformed's handler.
	int totalBytesReceived = s.getInputStream().read( in );

	System.out.println( TimestampFormat.currentTimeString() +
                            " recd: " +
                            Device.hexDump( in, totalBytesReceived) );

	s.close();

	// Returns the whole 256-byte buffer rather than only the received bytes; positions past
	// totalBytesReceived stay zero.
	return( in );
    }

}
