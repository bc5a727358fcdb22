package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DriveSetupButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.StringTokenizer;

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
    
    private static final SerialPortGroup portList = SerialPortChannel.allPorts ;
    static final BaudRate[] baudRates =
        new BaudRate[] { SerialPortChannel.BAUD_LOW, SerialPortChannel.BAUD_MID, SerialPortChannel.BAUD_HIGH } ;
    static final BaudRate defaultBaudRate = SerialPortChannel.BAUD_HIGH ;
    static final Parity[] parities =
        new Parity[] { SerialPortChannel.PARITY_A, SerialPortChannel.PARITY_B, SerialPortChannel.PARITY_C } ;
    static final Parity defaultParity = SerialPortChannel.PARITY_B ;
    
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
            DriveSetupButton driveSetup = new DriveSetupButton(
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
                File backingStore = cBackingStore.getSelectedFile() ;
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
        serialConfig.setBitRate( baud.bitRate ) ;
        serialConfig.setDataBits( 3 ) ;
        serialConfig.setStopBits( 0 ) ;
        serialConfig.setParity( parity.code ) ;
        serialConfig.setHandshake( 0 ) ;
        
        // delay between successive frames on this line, derived from the baud rate
        interFrameDelay = 4 + 198000 / baud.divisor ;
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
    public void close() throws IOException
    {
        port.close( this ) ;
        opened = false ;
    }
    
    @Override
    public boolean requiresPolling()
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
        sb.append( port.getPortPath() ) ;
        sb.append( "|" ) ;
        sb.append( port.getPortId() ) ;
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
    public int getRetryCount()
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
    public boolean connect( Device d )
        throws IOException  
    {
        // A successful register read counts as connected; a failed read surfaces through
        // readValue's error reporting.
        readValue( d, 40140, Parameter.ERROR_CODE ) ;
        return true ;
    }
    
    @Override
    public void initialize( Device.Factory factory )
    throws DeviceSetupException, IOException, IllegalAccessException,
        NoSuchMethodException, InvocationTargetException 
    {
        // Opens the port without setting opened, so the first read or write calls openConnection
        // again.
        int readTimeout = 4 * interFrameDelay ;
        if( readTimeout < 300 ) readTimeout = 300 ;
        port.open( this, serialConfig, portList, readTimeout ) ;
        Device d = DeviceType.createDevice( DeviceType.DRIVE_E.getCode(), factory ) ;
        if( backingStore != null )
        {
            d.getFirmware().setBackingStore( backingStore ) ;
        }
        DeviceDirectory.updateDevice( d ) ;
    }
    
    @Override
    public byte[] readValue( Device d, int address,
        DataTransfer dataReader ) throws IOException
    {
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
            port.clearInput() ;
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
                    "Serial comms read timed out in response to " + Device.describeBytes( packet ) ) ;
            if( ! SerialPortChannel.checkCrc( reply ) )
                SerialPortChannel.reportError( d, port,
                    "Serial comms read CRC Error " + Device.describeBytes( reply ) +
                        " in response to " + Device.describeBytes( packet ) ) ;
            if( reply[0] != packet[0] )
                SerialPortChannel.reportError( d, port,
                "Serial comms read modbus address mismatch " + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            if( ( reply[1] & 0xff ) > 0x80 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms exception " + getErrorMessage( reply[2] ) +
                        " in response to " + Device.describeBytes( packet ) ) ;
            if( reply[1] != packet[1] )
                SerialPortChannel.reportError( d, port,
                "Serial comms read function code mismatch " + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            if( reply[2] != 2 )
                SerialPortChannel.reportError( d, port,
                "Serial comms read byte length error " + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            d.fireStateChanged( true ) ;
            // The register value starts after the address, function and byte count bytes.
            result = dataReader.extractBytes( reply, 3 ) ;
        }
        return result ;
    }
    
    
    @Override
    public void writeValue( Device d, int address,
        DataTransfer dataReader,
        byte[] value ) throws IOException
    {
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
            dataReader.copyValue( d, address, packet, 7, value ) ;
            SerialPortChannel.addCrc( packet ) ;
            port.clearInput() ;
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
                    "Serial comms write timed out on response to " + Device.describeBytes( packet ) ) ;
            if( ! SerialPortChannel.checkCrc( reply ) )
                SerialPortChannel.reportError( d, port,
                    "Serial comms write CRC Error " + Device.describeBytes( reply ) +
                        " in response to " + Device.describeBytes( packet ) ) ;
            if( reply[0] != packet[0] )
                SerialPortChannel.reportError( d, port,
                    "Serial comms write modbus address mismatch "
                    + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            if( ( reply[1] & 0xff ) > 0x80 )
                SerialPortChannel.reportError( d, port,
                    "Serial comms exception " + getErrorMessage( reply[2] ) +
                    " in response to " + Device.describeBytes( packet ) ) ;
            if( reply[1] != packet[1] )
                SerialPortChannel.reportError( d, port,
                "Serial comms write function code mismatch "
                    + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            // The echoed register offset must match the one sent, confirming which register was
            // written.
            int replyAddress =
                ( ( reply[2] & 0xff ) << 8 ) | ( reply[3] & 0xff ) ;
            if( replyAddress != parameterAddress )
                SerialPortChannel.reportError( d, port,
                "Serial comms write parameter address mismatch "
                    + Device.describeBytes( reply )
                    + " in response to " + Device.describeBytes( packet ) ) ;
            d.fireStateChanged( true ) ;
        }
    }
    
    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings( "unchecked" )
    private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
    {
        throw (T)thrown ;
    }
    
}
