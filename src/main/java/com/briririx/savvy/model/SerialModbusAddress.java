package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.VersionInfo;
import com.briririx.savvy.ui.FileButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Device address for a drive reached over a serial line using Modbus RTU, one instance per port
 * and slave address pair. The port connection opens lazily on the first read or write.
 */
public class SerialModbusAddress extends DeviceAddress
{
    
    private static final SerialPortGroup portList = SerialPortChannel.DEFAULT_GROUP ;
    static final BaudRate[] baudRates =
        new BaudRate[] { BaudRate.B9600, BaudRate.B19200, BaudRate.B38400 } ;
    static final BaudRate defaultBaudRate = BaudRate.B38400 ;
    static final Parity[] parities =
        new Parity[] { Parity.NONE, Parity.EVEN, Parity.ODD } ;
    static final Parity defaultParity = Parity.EVEN ;
    
    private File backingStore = null ;
    private final SerialPortChannel port ;
    private final int modbusAddress ;
    private final SerialConfig serialConfig ;
    private final int interFrameDelay ;
    private boolean opened = false ;
    
    /**
     * Builds a dialog for port, baud rate, parity, slave address and backing store, and returns
     * null when the user cancels. Any failure, including a non-numeric or out-of-range address,
     * propagates unchecked through rethrow.
     */
    private static DeviceAddress promptForAddress( Component parent )
    {
        try
        {
            SerialModbusAddress result = null ;
            JLabel lPort, lBaud, lParity, lMbus, lBackingStore ;
            JComboBox cPort, cBaud, cParity ;
            JTextField address ;
            JPanel p = new JPanel( new GridBagLayout() ) ;
            
            lPort = new JLabel( Toolbox.getString( "LABEL_SERIAL_PORT" ) ) ;
            SerialPortChannel[] channels = SerialPortChannel.listPorts( portList ) ;
                    
            // An empty port list aborts before the dialog is shown.
            if( channels.length == 0 )
                throw new Exception( Toolbox.getString( "ERROR_NO_SERIAL_PORTS" ) ) ;
            
            cPort = new JComboBox( channels ) ;
            lBaud = new JLabel( Toolbox.getString( "LABEL_BAUD_RATE" ) ) ;
            cBaud = new JComboBox( baudRates ) ;
            cBaud.setSelectedItem( defaultBaudRate ) ;
            lParity = new JLabel( Toolbox.getString( "LABEL_PARITY" ) ) ;
            cParity = new JComboBox( parities ) ;
            cParity.setSelectedItem( defaultParity ) ;
            lMbus = new JLabel( Toolbox.getString( "LABEL_MODBUS_ADDR" ) ) ;
            address = new JTextField( "1", 3 ) ;
            FileButton driveSetup = new FileButton(
                Toolbox.getString( "LABEL_DRIVE_SETUP" ), "ser_setup_e" ) ;
            lBackingStore =
                new JLabel( Toolbox.getString( "MENU_BACKING_STORE" ) ) ;
            BackingStoreComboBox cBackingStore =
                new BackingStoreComboBox( p, Toolbox.getString( "TYPE_SHORT_DRIVE_E" ) ) ;
            
            GridBagConstraints c = new GridBagConstraints() ;
            c.insets = new Insets( 2, 2, 2, 2 ) ;
            c.gridy = 0 ;
            c.gridx = 0 ;
            c.anchor = GridBagConstraints.EAST ;
            p.add( lPort, c ) ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( cPort, c ) ;
            
            c.gridy = 1 ;
            c.gridx = 0 ;
            c.anchor = GridBagConstraints.EAST ;
            p.add( lBaud, c ) ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( cBaud, c ) ;
            
            c.gridy = 2 ;
            c.gridx = 0 ;
            c.anchor = GridBagConstraints.EAST ;
            p.add( lParity, c ) ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( cParity, c ) ;
            
            c.gridy = 3 ;
            c.gridx = 0 ;
            c.anchor = GridBagConstraints.EAST ;
            p.add( lMbus, c ) ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( address, c ) ;
            
            c.gridy = 4 ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( driveSetup, c ) ;
            
            c.gridy = 5 ;
            c.gridx = 0 ;
            c.anchor = GridBagConstraints.EAST ;
            p.add( lBackingStore, c ) ;
            c.insets = new Insets( 2, 2, 2, 50 ) ;
            c.gridx = 1 ;
            c.anchor = GridBagConstraints.WEST ;
            p.add( cBackingStore, c ) ;
            
            if( JOptionPane.showOptionDialog( parent, p,
                Toolbox.getString( "DIALOG_SERIAL_E_TITLE" ),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon( "wrenchQuery.jpg" ), null, address ) == JOptionPane.OK_OPTION )
            {
                SerialPortChannel selectedPort = (SerialPortChannel)cPort.getSelectedItem() ;
                BaudRate baud = (BaudRate)cBaud.getSelectedItem() ;
                Parity parity = (Parity)cParity.getSelectedItem() ;
                int modbusAddress = Integer.parseInt( address.getText().trim() ) ;
                // Modbus slave addresses here are limited to 1..240, the same range enforced by
                // parseAddress, the constructor assertion and SerialAddressPanel.checkSelection.
                if( modbusAddress < 1 || modbusAddress > 240 )
                    throw new Exception( Toolbox.getString( "ERROR_MBUS_ADDR" ) ) ;
                File backingStore = cBackingStore.selectedFile() ;
                result = new SerialModbusAddress( selectedPort, modbusAddress,
                    baud, parity, backingStore ) ;
            }
            return result ;
        }
        catch( Throwable t )
        {
            throw rethrow( t ) ;
        }
    }
    
    /**
     * Token order is port name, baud index, parity index, slave address, then an optional backing
     * store file. A missing token or bad number escapes unchecked through rethrow.
     */
    private static SerialModbusAddress parseAddress( StringTokenizer st )
    {
        try
        {
            String portName = st.nextToken() ;
            int baud = Integer.parseInt( st.nextToken() ) ;
            int parity = Integer.parseInt( st.nextToken() ) ;
            int modbusAddress = Integer.parseInt( st.nextToken() ) ;
            // Refreshes the port list first so that findByName can see ports attached since the
            // last scan.
            SerialPortChannel.listPorts( portList ) ;
            SerialPortChannel port = SerialPortChannel.findByName( portName ) ;
            if( port == null )
                throw new Exception( "named serial port not found: " + portName ) ;
            BaudRate baudRate = BaudRate.fromIndex( baud ) ;
            if( baudRate == null )
                throw new Exception( "unknown baud rate index: " + baud ) ;
            Parity p = Parity.fromIndex( parity ) ;
            if( p == null )
                throw new Exception( "unknown parity index: " + parity ) ;
            if( modbusAddress < 1 || modbusAddress > 240 )
                throw new Exception( "invalid address: " + modbusAddress ) ;
            File backingStore = SerialPortChannel.parseFile( st ) ;
            return
                new SerialModbusAddress( port, modbusAddress, baudRate, p, backingStore ) ;
        }
        catch( Throwable t )
        {
            throw rethrow( t ) ;
        }
    }
    
    /**
     * Consumes the same four leading tokens as parseAddress so the tokenizer is left at the same
     * position. No range checks are made; only the slave address appears in the summary.
     */
    static String describeSpec( StringTokenizer st )
    {
        st.nextToken() ;  // port
        Integer.parseInt( st.nextToken() ) ;  // baud
        Integer.parseInt( st.nextToken() ) ;  // parity
        int modbusAddress =  Integer.parseInt( st.nextToken() ) ;  // modbus address
        return "E @ " + modbusAddress ;
    }
    
    private SerialModbusAddress(
        SerialPortChannel port, int modbusAddress, BaudRate baud,
            Parity parity, File backingStore )
    {
        this.port = port ;
        assert modbusAddress >= 1 && modbusAddress <= 240 ;
        this.modbusAddress = modbusAddress ;
        this.backingStore = backingStore ;
        // The port is configured from the selected baud and parity, with the other serial settings
        // fixed.
        serialConfig = new SerialConfig( port.portName ) ;
        serialConfig.setBitRate( baud.bitsPerSecond ) ;
        serialConfig.setDataBits( 3 ) ;
        serialConfig.setStopBits( 0 ) ;
        serialConfig.setParity( parity.value ) ;
        serialConfig.setHandshake( 0 ) ;
        
        // delay between successive frames on this line, derived from the baud rate
        interFrameDelay = 4 + 198000 / baud.bitsPerSecond ;
    }
    
    private void openConnection()
    {
        // The read timeout is four inter-frame delays but never below 300. For example, an
        // interFrameDelay of 50 gives 200, which is raised to 300.
        int readTimeout = 4 * interFrameDelay ;
        if( readTimeout < 300 ) readTimeout = 300 ;
        port.open( this, serialConfig, portList, readTimeout ) ;
        opened = true ;
    }
    
    @Override
    public void disconnect()
    {
        port.close( this ) ;
        opened = false ;
    }
    
    @Override
    public boolean isEncrypted()
    {
        return true ;
    }
    
    @Override
    public String toString()
    {
        return port + " address " + modbusAddress ;
    }
    
    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer() ;
        sb.append( "$E" ) ;
        sb.append( "|" ) ;
        sb.append( port ) ;
        sb.append( "|" ) ;
        sb.append( port.getBaudRateIndex() ) ;
        sb.append( "|" ) ;
        sb.append( port.getParityIndex() ) ;
        sb.append( "|" ) ;
        sb.append( modbusAddress ) ;
        // The backing store field is appended only when present, so the spec has either five or
        // six fields.
        if( backingStore != null )
        {
            sb.append( "|" ) ;
            sb.append( backingStore.toURI().toString() ) ;
        }
        return sb.toString() ;
    }

    /**
     * Compares only the slave address, not the port, unlike equals, which also requires the same
     * port.
     */
    @Override
    public boolean matches( DeviceAddress other )
    {
        if( ! ( other instanceof SerialModbusAddress ) )
            return false ;
        SerialModbusAddress otherS = (SerialModbusAddress)other ;
        if( modbusAddress != otherS.modbusAddress )
            return false ;
        return true ;
    }
    
    @Override
    public int getRetries()
    {
        // Zero when the port carries a single channel, and it grows with every additional channel
        // sharing the port.
        return  interFrameDelay * ( port.getChannelCount() - 1 ) ;
    }
    
    @Override
    public boolean equals( Object o )
    {
        if( ! ( o instanceof SerialModbusAddress ) )
            return false ;
        SerialModbusAddress address = (SerialModbusAddress)o ;
        if( modbusAddress != address.modbusAddress )
            return false ;
        return port.equals( address.port ) ;
    }
    
    @Override
    public int hashCode()
    {
        // Uses the same two fields as equals, keeping equal objects at equal hash codes.
        return 37 * ( 17 * modbusAddress * 37 ) + port.hashCode() ;
    }
    
    @Override
    @SneakyThrows
    public boolean isCompatible( Device d ) {
        // A successful register read counts as connected; a failed read surfaces through
        // readValue's error reporting.
        readBlock( d, 40140, TransferType.UINT16_TYPE ) ;
        return true ;
    }
    
    @Override
    public void bootstrap( Device$Factory factory )
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Opens the port without setting opened, so the first read or write calls openConnection
        // again.
        int readTimeout = 4 * interFrameDelay ;
        if( readTimeout < 300 ) readTimeout = 300 ;
        port.open( this, serialConfig, portList, readTimeout ) ;
        Device d = DeviceType.create( DeviceType.DRIVE_E.getId(), factory ) ;
        if( backingStore != null )
        {
            d.getFirmware2().setBackingStore( backingStore ) ;
        }
        Directory.updateDevice( d ) ;
    }
    
    @Override
    @SneakyThrows
    public byte[] readBlock( Device d, int address,
        TransferType dataReader ) {
        if( ! opened ) openConnection() ;
        byte[] result = null ;
        // The whole request and reply exchange holds the port lock so that addresses sharing a
        // port cannot interleave frames.
        synchronized( port ) 
        {
            byte[] packet = new byte[8] ;
            packet[0] = (byte)modbusAddress ;
            packet[1] = 3 ;                         // read holding registers
            // Converts the 4xxxx register number to a zero-based offset; for example, 40140
            // becomes 139, sent as 0x00 0x8B.
            int parameterAddress = address - 40001 ;          
            packet[2] = (byte)( parameterAddress >> 8 ) ;
            packet[3] = (byte)parameterAddress ;
            packet[4] = 0 ;
            packet[5] = 1 ;                         // pretty much assumes WORD reads
            SerialPortChannel.addCrc( packet ) ;
            // Stale bytes are dropped before sending so the reply is not mixed with earlier
            // traffic.
            port.flushInput() ;
            port.write( packet ) ;
            byte[] reply = new byte[7] ;            // maximum possible reply is this large
            // The first two bytes (address and function) decide how much remains. An exception
            // reply sets the high bit of the function code, leaving 3 bytes: the code plus a
            // 2-byte CRC.
            port.read( reply, 0, 2 ) ;  
            int nRead ;
            if( ( reply[1] & 0xff ) > 0x80 )
            {
                // an error!  stop after the exception code
                nRead = port.read( reply, 2, 3 ) ;  
            }
            else 
            {
                // A normal reply has a byte count of 2, two data bytes and a 2-byte CRC, 7 bytes
                // in all.
                nRead = port.read( reply, 2, 5 ) ;                
            }
            // Only the timeout check looks at nRead; the checks that follow run on the buffer as
            // received.
            if( nRead == 0 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms read timed out in response to " + Device.hexDump( packet ) ) ;
            if( ! SerialPortChannel.checkCrc( reply ) )
                SerialPortChannel.reportError( d, port,
                    "Serial comms read CRC Error " + Device.hexDump( reply ) +
                        " in response to " + Device.hexDump( packet ) ) ;
            if( reply[0] != packet[0] )
                SerialPortChannel.reportError( d, port,
                "Serial comms read modbus address mismatch " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( ( reply[1] & 0xff ) > 0x80 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms exception " + errorText( reply[2] ) +
                        " in response to " + Device.hexDump( packet ) ) ;
            if( reply[1] != packet[1] )
                SerialPortChannel.reportError( d, port,
                "Serial comms read function code mismatch " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( reply[2] != 2 )
                SerialPortChannel.reportError( d, port,
                "Serial comms read byte length error " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            d.fireOnlineChanged( true ) ;
            // The register value starts after the address, function and byte count bytes.
            result = dataReader.slice( reply, 3 ) ;
        }
        return result ;
    }
    
    
    @Override
    @SneakyThrows
    public void writeBlock( Device d, int address,
        TransferType dataReader,
        byte[] value ) {
        if( ! opened ) openConnection() ;
        synchronized( port ) 
        {
            // Frame layout is address, function, 2-byte offset, 2-byte count, byte count, 2 data
            // bytes and 2 CRC bytes, 11 bytes in total.
            byte[] packet = new byte[11] ;
            packet[0] = (byte)modbusAddress ;
            packet[1] = 16 ;                        // preset multiple registers
            int parameterAddress = address - 40001 ;          
            packet[2] = (byte)( parameterAddress >> 8 ) ;
            packet[3] = (byte)parameterAddress ;
            packet[4] = 0 ;
            packet[5] = 1 ;                         // pretty much assumes WORD writes
            packet[6] = 2 ;                         // and nothing bigger
            dataReader.fillPayload( d, address, packet, 7, value ) ;
            SerialPortChannel.addCrc( packet ) ;
            port.flushInput() ;
            port.write( packet ) ;
            // A normal write reply echoes address, function, offset and count followed by CRC, 8
            // bytes; an exception reply is 5.
            byte[] reply = new byte[8] ;            // maximum possible reply is this large
            port.read( reply, 0, 2 ) ;              // read the Modbus address and function code
            int nRead ;
            if( ( reply[1] & 0xff ) > 0x80 ) {
                // an error!  stop after the exception code
                nRead = port.read( reply, 2, 3 ) ;
            }
            else {
                nRead = port.read( reply, 2, 6 ) ;          
            }
            if( nRead == 0 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms write timed out on response to " + Device.hexDump( packet ) ) ;
            if( ! SerialPortChannel.checkCrc( reply ) )
                SerialPortChannel.reportError( d, port,
                    "Serial comms write CRC Error " + Device.hexDump( reply ) +
                        " in response to " + Device.hexDump( packet ) ) ;
            if( reply[0] != packet[0] )
                SerialPortChannel.reportError( d, port,
                    "Serial comms write modbus address mismatch "
                    + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( ( reply[1] & 0xff ) > 0x80 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms exception " + errorText( reply[2] ) +
                    " in response to " + Device.hexDump( packet ) ) ;
            if( reply[1] != packet[1] )
                SerialPortChannel.reportError( d, port,
                "Serial comms write function code mismatch "
                    + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            // The echoed register offset must match the one sent, confirming which register was
            // written.
            int replyAddress =
                ( ( reply[2] & 0xff ) << 8 ) | ( reply[3] & 0xff ) ;
            if( replyAddress != parameterAddress )
                SerialPortChannel.reportError( d, port,
                "Serial comms write parameter address mismatch "
                    + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            d.fireOnlineChanged( true ) ;
        }
    }
    
    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        throw (T)thrown ;
    }
    
/** The same for an ODE2 drive ("$ODE2" addresses): addresses 1..63, no parity, register = parameter - 1. */

public static class Ode2 extends DeviceAddress
{
  
  /** The port group used to list and open serial ports */
  private static final SerialPortGroup defaultPort = SerialPortChannel.DEFAULT_GROUP;
  
  /** The baud rates which can be used */
  static final BaudRate[] baudRates = {
    BaudRate.B9600,
    BaudRate.B19200,
    BaudRate.B38400,
    BaudRate.B57600,
    BaudRate.B115200
  };
    
  /** The baud rate to select as the default in the chooser dialog */
  static final BaudRate defaultBaudRate = BaudRate.B115200;
  
  /** The backing store file for the device, or null if there is none. */
  private File sourceFile = null;
  
  /** The modbus address of the device on the serial network */
  private final int modbusAddress;

  /** The serial port to access the ODEII modbus network */
  private final SerialPortChannel serialPort;

  /** The serial configuration settings (baud rate, etc.) */
  private final SerialConfig serialConfig;
  
  /** The length of time in milliseconds to wait for a response from
      the controller before timing out a modbus read/write operation
      over the serial network. */
  private final int responseTimeout;
  
  /** Whether or not this serial address currently has an open
      connection */
  private boolean connected = false;


  /** Produces a GUI dialog asking for details of a new serial modbus
      address, produces a new SerialModbusAddress.Ode2 for those details,
      then returns it. Returns null if the dialog is cancelled. */

  private static DeviceAddress promptForAddress(final Component parent) {
    try {
    
      Ode2 newAddress = null;
      final JPanel panel = new JPanel(new GridBagLayout());
 
      //the serial port combobox
      final JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
      // An empty port list aborts the dialog before it is shown, so the user is never offered an
      // empty port chooser.
      SerialPortChannel[] els = SerialPortChannel.listPorts(defaultPort);
      if (els.length == 0) {
	throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
      }
      final JComboBox portSelector = new JComboBox(els);

      //the baud rate combobox
      final JLabel baudLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
      final JComboBox baudSelector = new JComboBox(baudRates);
      baudSelector.setSelectedItem(defaultBaudRate);
      
      //the modbus address text field
      final JLabel addrLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
      // The field starts at "1", the lowest address accepted further down, and three columns fit
      // the largest accepted value, 63.
      final JTextField addrField = new JTextField("1", 3);

      final FileButton setupButton = new FileButton(Toolbox.getString("LABEL_DRIVE_SETUP"), "ser_setup_ode2");

      final JLabel backingStoreLabel = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));

      final BackingStoreComboBox backingStoreCombo = new BackingStoreComboBox(panel, Toolbox.getString("TYPE_SHORT_ODE2"));
      
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.insets = new Insets(2, 2, 2, 2);
      constraints.gridy = 0;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.EAST;
      panel.add(portLabel, constraints);
      constraints.gridx = 1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(portSelector, constraints);
      constraints.gridy++;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.EAST;
      panel.add(baudLabel, constraints);
      constraints.gridx = 1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(baudSelector, constraints);
      constraints.gridy++;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.EAST;
      panel.add(addrLabel, constraints);
      constraints.gridx = 1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(addrField, constraints);
      constraints.gridy++;
      constraints.gridx = 1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(setupButton, constraints);
      constraints.gridy++;
      constraints.gridx = 0;
      constraints.anchor = GridBagConstraints.EAST;
      panel.add(backingStoreLabel, constraints);
      // Only the last row gets the wider right inset, which widens the panel to leave room beside
      // the backing store chooser.
      constraints.insets = new Insets(2, 2, 2, 50); //increase right insets
      constraints.gridx=1;
      constraints.anchor = GridBagConstraints.WEST;
      panel.add(backingStoreCombo, constraints);

      // A return of 0 means the first option, OK; cancelling or closing the dialog leaves
      // newAddress null, so null is returned. The address field is given as the initial value so
      // that it takes the focus.
      if (0 == JOptionPane.showOptionDialog(parent,
					    panel,
					    Toolbox.getString("DIALOG_SERIAL_ODE2_TITLE"),
					    JOptionPane.OK_CANCEL_OPTION,
					    JOptionPane.QUESTION_MESSAGE,
					    Toolbox.getIcon("wrenchQuery.jpg"),
					    null,
					    addrField)) {

	//try to create the new serial address
	SerialPortChannel serialPort = (SerialPortChannel)(portSelector.getSelectedItem());
	BaudRate baudRate = (BaudRate)(baudSelector.getSelectedItem());
	// Non-numeric text throws NumberFormatException here, which leaves through the catch below
	// just as the range error does.
	int modbusAddress = Integer.parseInt(addrField.getText().trim());
	// Both entry paths and the constructor's assertion share this 1..63 range.
	if (modbusAddress < 1 || modbusAddress > 63) {
	  throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODE2"));
	}
	newAddress = new Ode2(serialPort, modbusAddress, baudRate, backingStoreCombo.selectedFile());
      }

      return(newAddress);
    }
    catch (Throwable t) {
      // Any checked or unchecked failure is rethrown unchanged, so callers see the original
      // exception even though none is declared.
      throw sneakyThrow(t);
    }
  }


  /** Parses the values separated by StringTokenizer and produces a new
      SerialModbusAddress.Ode2 connection as represented by the string. The
      tokenizer must contain the name of a serial port which is
      supported, baud rate index, and modbus address, followed optionally by
      a backing store file. */

  private static Ode2 parseAddress(final StringTokenizer tokens) {
    try {
      
      //get the next tokens, decode the serial port, baudRate, and modbus address
      String portName = tokens.nextToken();
      // Token order must match describe(): port name, baud rate index, modbus address, then an
      // optional file.
      int baudRateKey = Integer.parseInt(tokens.nextToken());
      int modbusAddress = Integer.parseInt(tokens.nextToken());
      
      // The result is discarded; the call is kept so that the port list is populated before
      // findByName looks the name up.
      SerialPortChannel.listPorts(defaultPort);
      SerialPortChannel serialPort = SerialPortChannel.findByName(portName);
      if (serialPort == null) {
	throw new Exception("named serial port not found: "+portName);
      }
      BaudRate baudRate = BaudRate.fromIndex(baudRateKey);
      if (baudRate == null) {
	throw new Exception("unknown baud rate index: "+baudRateKey);
      }
      // The same 1..63 range as the dialog, so a stored string cannot bypass the constructor's
      // assertion.
      if (modbusAddress < 1 || modbusAddress > 63) {
	throw new Exception("invalid address: "+modbusAddress);
      }
      
      return(new Ode2(serialPort, modbusAddress, baudRate, SerialPortChannel.parseFile(tokens)));
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  
  /** Returns a very brief human readable description of the drive at
      the address represented by the string which the StringTokenizer
      will produce. This description should contain the modbus address
      only. */

  static String describeSpec (final StringTokenizer tokens)
  {
    // The first two tokens are consumed only to reach the address; a non-numeric baud token still
    // throws NumberFormatException here.
    tokens.nextToken(); // skip port
    Integer.parseInt(tokens.nextToken()); // skip baudRate
    int modbusAddress = Integer.parseInt(tokens.nextToken());
    return("ODE2 @ "+modbusAddress);
  }
  
                     
  /** Creates a serial address for a device on the modbus serial network */
  
  private Ode2(final SerialPortChannel serialPort,
                              final int modbusAddress,
                              final BaudRate baudRate,
                              final File sourceFile) {
    this.serialPort = serialPort;
    assert(modbusAddress >= 1 && modbusAddress <= 63);
    this.modbusAddress = modbusAddress;
    this.sourceFile = sourceFile;

    //configure the serial port.    
    serialConfig = new SerialConfig(serialPort.portName);
    
    //configure the serial rate settings
    serialConfig.setBitRate(baudRate.bitsPerSecond);
    // These are passed to SerialConfig as raw codes, not as literal bit counts, so they must stay
    // in that library's encoding.
    serialConfig.setDataBits(3);
    serialConfig.setStopBits(0);
    serialConfig.setParity(0);
    
    //turn off hardware flow control
    serialConfig.setHandshake(0);

    //Common settings
    responseTimeout = 4 + 198000 / baudRate.bitsPerSecond;
  }


  /** Opens a connection to this serial device, and sets it up for
      subsequent I/O */

  private void openConnection() {
    // The open timeout is four response timeouts with a 300 ms floor; at 9600 bps that is 4 × 24 =
    // 96, so 300 is used.
    int timeout = 4 * responseTimeout;
    if (timeout < 300) { timeout = 300; }
    serialPort.open(this, serialConfig, defaultPort, timeout);
    connected = true;
  }


  /** Initiates a close of this connection */

  @Override
  public void disconnect ()
  {
    // The flag is cleared only after close returns, so if close throws, the address still counts
    // as connected.
    serialPort.close(this);
    connected = false;
  }

  
  /** Returns true, as polling is required for serial addresses. */

  @Override
  public boolean isEncrypted ()
  {
    return(true);
  }

  
  /** Returns a short human-readable description of this serial address */
  @Override
  public String toString() {
    return(serialPort+" address "+modbusAddress);
  }
  
  
  /** Returns the string form of this address, in the form read back
      by parseAddress. */

  @Override
  public String describe() {
    StringBuffer desc = new StringBuffer();
    desc.append("$ODE2");
    desc.append("|");
    desc.append(serialPort);
    desc.append("|");
    // The index comes from the port, not from this address's own baud rate, so parseAddress reads
    // back whatever rate the port holds at the time of writing.
    desc.append(serialPort.getBaudRateIndex());
    desc.append("|");
    desc.append(modbusAddress);
    if (sourceFile != null) {
      desc.append("|");
      // The file is written as a URI string so that the whole path travels as a single
      // '|'-separated token.
      final URI hexUri = sourceFile.toURI();
      desc.append(hexUri.toString());
    }
    return(desc.toString());
  }


  /** Returns true iff address is a serial address with the same
      modbus address as this one. */

  @Override
  public boolean matches(DeviceAddress address) {
    // Only the modbus address is compared, so the same address on two different ports still
    // matches, unlike equals.
    if (!(address instanceof Ode2)) {
      return(false);
    }
    Ode2 sAddress = (Ode2)address;
    if (modbusAddress != sAddress.modbusAddress) {
      return(false);
    }
    return(true);
  }

  
  /** Returns the response timeout multiplied by one less than the
      port's retry limit. */

  @Override
  public int getRetries() {
    // For example, a 24 ms timeout with a retry limit of 3 gives 24 × 2 = 48.
    return(responseTimeout * (serialPort.getChannelCount()-1));
  }
  
  
  /** Returns true iff the given object is a SerialModbusAddress
      object with the same modbus address and serial port
      as this one. */

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof Ode2)) {
      return false;
    }
    // This local shadows the int field, so the field must be read through this.modbusAddress.
    Ode2 modbusAddress = (Ode2) o;
    if (this.modbusAddress != modbusAddress.modbusAddress) {
      return(false);
    }
    return serialPort.equals(modbusAddress.serialPort);
  }
  

  /** Returns a hash code for this serial address connection */

  @Override
  public int hashCode()
  {
    // This hashes the same two fields that equals compares, which keeps equal addresses at equal
    // hash codes.
    int hash = 629 * modbusAddress;
    hash *= 37;
    hash += serialPort.hashCode();
    return(hash);
  }


  /** Reads parameter 6 from the device, then returns true. */

  @Override
  @SneakyThrows
  public boolean isCompatible(final Device device) {
    // The read serves as a liveness probe; any failure is reported from inside readValue, so true
    // is the only value ever returned.
    readBlock(device,
	      6,
	      TransferType.UINT16_TYPE);
    return(true);
  }


  /** Opens the serial port, creates an ODE2 device through the given
      factory, attaches the backing store file if there is one, and
      passes the device to the device directory. */

  @Override
  public void bootstrap(final Device$Factory directoryFactory)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The port is opened here without setting connected, so the first readValue or writeValue
    // still calls openConnection.
    int timeout = 4 * responseTimeout; //give the network some time to come online
    if (timeout < 300) { timeout = 300; }
    serialPort.open(this, serialConfig, defaultPort, timeout);
    final Device device = DeviceType.create(DeviceType.ODE2.getId(), directoryFactory);
    if (sourceFile != null) {
      final Firmware f = device.getFirmware2();
      f.setBackingStore(sourceFile);
    }
    Directory.updateDevice(device);
  }


  /** Reads the given parameter via the connection object given. The connection object
      should be contactable via the address which this object represents. */

  @Override
  @SneakyThrows
  public byte[] readBlock(final Device device,
			   final int parameterCode,
			   final TransferType readXfer) {
    if (!connected) {
      openConnection();
    }
    
    // Locking the port keeps other addresses sharing it from interleaving their request and
    // response bytes.
    synchronized(serialPort) {
      //build the read request packet
      byte[] readRequest = new byte[8];
      // The request is 8 bytes: address, function 3 (read holding registers), a register taken as
      // code-1 with only the low byte kept, a count of 1, then two CRC bytes filled in by addCrc.
      readRequest[0] = (byte)modbusAddress;
      readRequest[1] = 3;
      // Parameter 1 maps to register 0; codes above 256 wrap, so 257 also sends register 0.
      int paramCode = (parameterCode-1) & 0xff;
      readRequest[2] = 0;
      readRequest[3] = (byte)paramCode;
      readRequest[4] = 0;
      readRequest[5] = 1;
      SerialPortChannel.addCrc(readRequest);
      
      //clear out any pending MBus comms, then write out the read request packet
      serialPort.flushInput();
      serialPort.write(readRequest);
      
      //read the response packet until timeout
      byte[] readResponse = new byte[7];
      serialPort.read(readResponse, 0, 2); //read up to function code (next byte)
      int bytesRead;
      // A function byte above 0x80 marks an exception reply of 5 bytes in all; a normal reply is 7
      // bytes: address, function, byte count 2, two data bytes and the CRC.
      if ((readResponse[1] & 0xff) > 0x80) {
	//exception: simply read up to response code (2 bytes total)
	bytesRead = serialPort.read(readResponse, 2, 3);
      }
      else {
	//normal read: read up to read data (2 bytes total of 7)
	bytesRead = serialPort.read(readResponse, 2, 5);
      }
      // Only the second read is checked for a timeout; a short first read is caught by the CRC and
      // address checks below.
      if (bytesRead == 0) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read timed out in response to "+
					Device.hexDump(readRequest));
      }
      
      //check the packet is valid
      if (!SerialPortChannel.checkCrc(readResponse)) {
	// Every check passes the response on to reportError; the data is returned only if reportError
	// throws for each failure.
	SerialPortChannel.reportError(device, serialPort, "Serial comms read CRC Error "+
					Device.hexDump(readResponse)+
					" in response to "+
					Device.hexDump(readRequest));
      }
      
      //check the modbus addresses are the same
      if (readResponse[0] != readRequest[0]) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read modbus address mismatch "+
					Device.hexDump(readResponse)+
					" in response to "+
					Device.hexDump(readRequest));
      }
      
      //check for an exception response
      if ((readResponse[1] & 0xff) > 0x80) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms exception "+
					errorText(readResponse[2])+
					" in response to "+
					Device.hexDump(readRequest));
      }
      
      //check the function code mode
      if (readResponse[1] != readRequest[1]) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read function code mismatch "+
					Device.hexDump(readResponse)+
					" in response to "+
					Device.hexDump(readRequest));
      }
      
      //check the read response data length
      if (readResponse[2] != 2) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read byte length error "+
					Device.hexDump(readResponse)+
					" in response to "+
					Device.hexDump(readRequest));
      }
      
      //We got data: the device is online
      device.fireOnlineChanged(true);
      
      //finally, return the requested data.
      return(readXfer.slice(readResponse, 3));
    }
  }


  /** Writes the value associated with the given parameter to the
      parameter's specified network address. Writes are generated
      according the write address's (parameter code) and data length's
      (byte array length). */
  
  @Override
  @SneakyThrows
  public void writeBlock(final Device device,
			  final int parameterCode,
			  final TransferType writeXfer,
			  final byte[] value) {
    try {
      if (!connected) {
	openConnection();
      }
    
      synchronized(serialPort) {

	//build the write request packet
	byte[] writeRequest = new byte[8];
	// The write uses function 6 (write single register) and has the same layout as the read
	// request, with the value bytes at offsets 4..5 filled in by the transfer.
	writeRequest[0] = (byte)modbusAddress;
	writeRequest[1] = (byte)6;
	int paramCode = (parameterCode-1) & 0xff;
	writeRequest[2] = 0;
	writeRequest[3] = (byte)paramCode;
	writeXfer.fillPayload(device, parameterCode, writeRequest, 4, value);
	SerialPortChannel.addCrc(writeRequest);

	//clear out any pending MBus comms, then write out the write request packet
	serialPort.flushInput();

	//attempt delivery of the packet
	int reties = 100;
	while (true) {
     
	  serialPort.write(writeRequest);
	
	  //read the response packet until timeout
	  byte[] writeResponse = new byte[8];
	  // A normal write reply echoes the 8-byte request; an exception reply has 5 bytes.
	  serialPort.read(writeResponse, 0, 2); //read up to function code (next byte)
	  int bytesRead;
	  if ((writeResponse[1] & 0xff) > 0x80) {
	    //exception: simply read up to response code (2 bytes total)
	    bytesRead = serialPort.read(writeResponse, 2, 3);
	  }
	  else {
	    //normal read: read up to write data (2 bytes total of 8)
	    bytesRead = serialPort.read(writeResponse, 2, 6);
	  }
	  if (bytesRead == 0) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write timed out on response to "+Device.hexDump(writeRequest));
	  }
	
	  //check the packet is valid
	  if (!SerialPortChannel.checkCrc(writeResponse)) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write CRC Error "+
					    Device.hexDump(writeResponse)+
					    " in response to "+
					    Device.hexDump(writeRequest));
	  }
	
	  //check the modbus addresses are the same
	  if (writeResponse[0] != writeRequest[0]) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write modbus address mismatch "+
					    Device.hexDump(writeResponse)+
					    " in response to "+
					    Device.hexDump(writeRequest));
	  }
	
	  //check for an exception response
	  if ((writeResponse[1] & 0xff) > 0x80) {
	    // The error code is masked to the range 0..255 so that the device can judge whether it is
	    // retryable.
	    int err = writeResponse[2] & 0xff;
	    if (device.isRetryable(err)) {
	      if (--reties == 0) {
		throw new Exception(device.getDisplayName() +
				    " device retries exhausted for "+
				    Device.hexDump(writeRequest));
	      }
	      Toolbox.log("retry "+(100-reties)+"; "+
			  VersionInfo.current().version+
			  " device retryable error ("+err+
			  "), retrying write "+value+
			  " to parameter "+parameterCode+
			  ", ("+Device.hexDump(writeRequest)+")");
	      continue;
	    }
	    SerialPortChannel.reportError(device, serialPort, "Serial comms exception "+
					    errorText(err)+
					    " in response to "+
					    Device.hexDump(writeRequest));
	    // If reportError returns rather than throwing, the loop resends with no limit, since only
	    // retryable errors decrement the counter.
	    continue;
	  }
	
	  //check the function code mode
	  if (writeResponse[1] != writeRequest[1]) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write function code mismatch "+
					    Device.hexDump(writeResponse)+
					    " in response to "+
					    Device.hexDump(writeRequest));
	  }
	
	  //check the echoed parameter address
	  if ((((writeResponse[2] & 0xff) << 8) | (writeResponse[3] & 0xff)) != paramCode) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write parameter address mismatch "+
					    Device.hexDump(writeResponse)+
					    " in response to "+
					    Device.hexDump(writeRequest));
	  }
	
	  //We wrote data successfully: the device is online
	  device.fireOnlineChanged(true);
	
	  return;
	}
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }


  /** Rethrows the given throwable unchanged, without declaring it. */

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    // The unchecked cast is erased at runtime, so the original throwable propagates unchanged
    // whatever its type.
    throw (T) thrown;
  }

}

/** The same for a PL drive ("$PL|port|address" addresses): addresses 1..63 at the Modbus line settings,
    register = parameter - 1. */
public static class Pl extends DeviceAddress
{
    private static final SerialPortGroup portList = SerialPortChannel.DEFAULT_GROUP ;
    private File backingStore = null ;
    private final SerialPortChannel port ;
    private final int modbusAddress ;
    private final SerialConfig serialConfig ;
    private final int interFrameDelay ;
    private boolean opened = false ;

    /** Asks for port, slave address and backing store; null when cancelled. */
    private static DeviceAddress promptForAddress( Component parent )
    {
        try
        {
            SerialPortChannel[] channels = SerialPortChannel.listPorts( portList ) ;
            if( channels.length == 0 )
                throw new Exception( Toolbox.getString( "ERROR_NO_SERIAL_PORTS" ) ) ;
            JPanel p = new JPanel( new GridBagLayout() ) ;
            JComboBox cPort = new JComboBox( channels ) ;
            JTextField address = new JTextField( "1", 3 ) ;
            BackingStoreComboBox cBackingStore =
                new BackingStoreComboBox( p, Toolbox.getString( "TYPE_SHORT_DRIVE_PL" ) ) ;
            GridBagConstraints c = new GridBagConstraints() ;
            c.insets = new Insets( 2, 2, 2, 2 ) ;
            c.anchor = GridBagConstraints.EAST ;
            c.gridx = 0 ;
            c.gridy = 0 ;
            p.add( new JLabel( Toolbox.getString( "LABEL_SERIAL_PORT" ) ), c ) ;
            c.gridy = 1 ;
            p.add( new JLabel( Toolbox.getString( "LABEL_MODBUS_ADDR" ) ), c ) ;
            c.gridy = 3 ;
            p.add( new JLabel( Toolbox.getString( "MENU_BACKING_STORE" ) ), c ) ;
            c.anchor = GridBagConstraints.WEST ;
            c.gridx = 1 ;
            c.gridy = 0 ;
            p.add( cPort, c ) ;
            c.gridy = 1 ;
            p.add( address, c ) ;
            c.gridy = 2 ;
            p.add( new FileButton( Toolbox.getString( "LABEL_DRIVE_SETUP" ), "ser_setup_pl" ), c ) ;
            c.gridy = 3 ;
            c.insets = new Insets( 2, 2, 2, 50 ) ;
            p.add( cBackingStore, c ) ;
            if( JOptionPane.showOptionDialog( parent, p,
                Toolbox.getString( "DIALOG_SERIAL_PL_TITLE" ),
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon( "wrenchQuery.jpg" ), null, address ) != JOptionPane.OK_OPTION )
                return null ;
            int modbusAddress = Integer.parseInt( address.getText().trim() ) ;
            // The same 1..63 range as SerialPlPanel and parseAddress.
            if( modbusAddress < 1 || modbusAddress > 63 )
                throw new Exception( Toolbox.getString( "ERROR_MBUS_ADDR_PL" ) ) ;
            return new Pl( (SerialPortChannel)cPort.getSelectedItem(), modbusAddress,
                cBackingStore.selectedFile() ) ;
        }
        catch( Throwable t )
        {
            throw rethrow( t ) ;
        }
    }

    /** Token order is port name, slave address, then an optional backing store file. */
    private static Pl parseAddress( StringTokenizer st )
    {
        try
        {
            String portName = st.nextToken() ;
            int modbusAddress = Integer.parseInt( st.nextToken() ) ;
            SerialPortChannel.listPorts( portList ) ;
            SerialPortChannel port = SerialPortChannel.findByName( portName ) ;
            if( port == null )
                throw new Exception( "named serial port not found: " + portName ) ;
            if( modbusAddress < 1 || modbusAddress > 63 )
                throw new Exception( "invalid address: " + modbusAddress ) ;
            return new Pl( port, modbusAddress, SerialPortChannel.parseFile( st ) ) ;
        }
        catch( Throwable t )
        {
            throw rethrow( t ) ;
        }
    }

    static String describeSpec( StringTokenizer st )
    {
        st.nextToken() ;  // port
        return "PL @ " + Integer.parseInt( st.nextToken() ) ;
    }

    private Pl( SerialPortChannel port, int modbusAddress, File backingStore )
    {
        this.port = port ;
        this.modbusAddress = modbusAddress ;
        this.backingStore = backingStore ;
        serialConfig = new SerialConfig( port.portName ) ;
        serialConfig.setBitRate( SerialPortChannel.DEFAULT_BAUD_RATE.bitsPerSecond ) ;
        serialConfig.setDataBits( 3 ) ;
        serialConfig.setStopBits( 0 ) ;
        serialConfig.setParity( SerialPortChannel.MODBUS_PARITY.value ) ;
        serialConfig.setHandshake( 0 ) ;
        interFrameDelay = 4 + 198000 / SerialPortChannel.DEFAULT_BAUD_RATE.bitsPerSecond ;
    }

    private void openConnection()
    {
        port.open( this, serialConfig, portList, Math.max( 300, 4 * interFrameDelay ) ) ;
        opened = true ;
    }

    @Override
    public void disconnect()
    {
        port.close( this ) ;
        opened = false ;
    }

    @Override
    public boolean isEncrypted()
    {
        return true ;
    }

    @Override
    public String toString()
    {
        return port + " address " + modbusAddress ;
    }

    @Override
    public String describe()
    {
        return "$PL|" + port + "|" + modbusAddress
            + ( backingStore == null ? "" : "|" + backingStore.toURI() ) ;
    }

    @Override
    public boolean matches( DeviceAddress other )
    {
        return other instanceof Pl && ( (Pl)other ).modbusAddress == modbusAddress ;
    }

    @Override
    public int getRetries()
    {
        return interFrameDelay * ( port.getChannelCount() - 1 ) ;
    }

    @Override
    public boolean equals( Object o )
    {
        return matches( o instanceof Pl ? (Pl)o : null ) && port.equals( ( (Pl)o ).port ) ;
    }

    @Override
    public int hashCode()
    {
        return 37 * modbusAddress + port.hashCode() ;
    }

    /** Reads the software version (789), the parameter DevicePL.create starts from. */
    @Override
    public boolean isCompatible( Device d )
    {
        readBlock( d, 789, TransferType.UINT16_TYPE ) ;
        return true ;
    }

    @Override
    public void bootstrap( Device$Factory factory )
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        port.open( this, serialConfig, portList, Math.max( 300, 4 * interFrameDelay ) ) ;
        Device d = DeviceType.create( DeviceType.DRIVE_PL.getId(), factory ) ;
        if( backingStore != null )
            d.getFirmware2().setBackingStore( backingStore ) ;
        Directory.updateDevice( d ) ;
    }

    /** Sends a request and reads a reply of replyLength bytes (5 for an exception reply), checked as SerialModbusAddress checks it. */
    private byte[] transact( Device d, byte[] packet, int replyLength ) throws IOException
    {
        if( ! opened ) openConnection() ;
        synchronized( port )
        {
            SerialPortChannel.addCrc( packet ) ;
            port.flushInput() ;
            port.write( packet ) ;
            byte[] reply = new byte[replyLength] ;
            port.read( reply, 0, 2 ) ;
            boolean exception = ( reply[1] & 0xff ) > 0x80 ;
            if( port.read( reply, 2, exception ? 3 : replyLength - 2 ) == 0 )
                SerialPortChannel.reportError( d, port, "Serial comms timed out in response to " + Device.hexDump( packet ) ) ;
            if( ! SerialPortChannel.checkCrc( reply, exception ? 5 : replyLength ) )
                SerialPortChannel.reportError( d, port, "Serial comms CRC Error " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( reply[0] != packet[0] )
                SerialPortChannel.reportError( d, port, "Serial comms modbus address mismatch " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( exception )
                SerialPortChannel.reportError( d, port, "Serial comms exception " + errorText( reply[2] )
                    + " in response to " + Device.hexDump( packet ) ) ;
            if( reply[1] != packet[1] )
                SerialPortChannel.reportError( d, port, "Serial comms function code mismatch " + Device.hexDump( reply )
                    + " in response to " + Device.hexDump( packet ) ) ;
            d.fireOnlineChanged( true ) ;
            return reply ;
        }
    }

    @Override
    @SneakyThrows
    public byte[] readBlock( Device d, int parameter, TransferType dataReader )
    {
        int register = parameter - 1 ;
        byte[] packet = { (byte)modbusAddress, 3, (byte)( register >> 8 ), (byte)register, 0, 1, 0, 0 } ;
        byte[] reply = transact( d, packet, 7 ) ;
        if( reply[2] != 2 )
            SerialPortChannel.reportError( d, port, "Serial comms read byte length error " + Device.hexDump( reply )
                + " in response to " + Device.hexDump( packet ) ) ;
        return dataReader.slice( reply, 3 ) ;
    }

    @Override
    @SneakyThrows
    public void writeBlock( Device d, int parameter, TransferType dataReader, byte[] value )
    {
        int register = parameter - 1 ;
        byte[] packet = { (byte)modbusAddress, 6, (byte)( register >> 8 ), (byte)register, 0, 0, 0, 0 } ;
        dataReader.fillPayload( d, parameter, packet, 4, value ) ;
        byte[] reply = transact( d, packet, 8 ) ;
        if( ( ( ( reply[2] & 0xff ) << 8 ) | ( reply[3] & 0xff ) ) != register )
            SerialPortChannel.reportError( d, port, "Serial comms write parameter address mismatch " + Device.hexDump( reply )
                + " in response to " + Device.hexDump( packet ) ) ;
    }
}

}
