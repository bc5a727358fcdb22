package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.BuildInfo;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DriveSetupButton;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.StringTokenizer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Represents the combination of a serial port, a modbus address, and
    serial configuration settings, so that a particular controller can
    be reached over a serial connection. */

public class SerialModbusAddress extends DeviceAddress
{
  
  /** The port group used to list and open serial ports */
  private static final SerialPortGroup defaultPort = SerialPortChannel.DEFAULT_GROUP;
  
  /** The baud rates which can be used */
  static final BaudRate[] baudRates = {
    SerialPortChannel.FIRST_BAUD_RATE,
    SerialPortChannel.SECOND_BAUD_RATE,
    SerialPortChannel.THIRD_BAUD_RATE,
    SerialPortChannel.FOURTH_BAUD_RATE,
    SerialPortChannel.FIFTH_BAUD_RATE
  };
    
  /** The baud rate to select as the default in the chooser dialog */
  static final BaudRate defaultBaudRate = SerialPortChannel.FIFTH_BAUD_RATE;
  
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
      address, produces a new SerialModbusAddress for those details,
      then returns it. Returns null if the dialog is cancelled. */

  private static DeviceAddress promptAddress(final Component parent) {
    try {
    
      SerialModbusAddress newAddress = null;
      final JPanel panel = new JPanel(new GridBagLayout());
 
      //the serial port combobox
      final JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
      // An empty port list aborts the dialog before it is shown, so the user is never offered an
      // empty port chooser.
      SerialPortChannel[] els = SerialPortChannel.getPorts(defaultPort);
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

      final DriveSetupButton setupButton = new DriveSetupButton(Toolbox.getString("LABEL_DRIVE_SETUP"), "ser_setup_ode2");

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
	newAddress = new SerialModbusAddress(serialPort, modbusAddress, baudRate, backingStoreCombo.getSelectedFile());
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
      SerialModbusAddress connection as represented by the string. The
      tokenizer must contain the name of a serial port which is
      supported, baud rate index, and modbus address, followed optionally by
      a backing store file. */

  private static SerialModbusAddress parseAddress(final StringTokenizer tokens) {
    try {
      
      //get the next tokens, decode the serial port, baudRate, and modbus address
      String portName = tokens.nextToken();
      // Token order must match describe(): port name, baud rate index, modbus address, then an
      // optional file.
      int baudRateKey = Integer.parseInt(tokens.nextToken());
      int modbusAddress = Integer.parseInt(tokens.nextToken());
      
      // The result is discarded; the call is kept so that the port list is populated before
      // findByName looks the name up.
      SerialPortChannel.getPorts(defaultPort);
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
      
      return(new SerialModbusAddress(serialPort, modbusAddress, baudRate, SerialPortChannel.parseSourceFile(tokens)));
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }
  
  
  /** Returns a very brief human readable description of the drive at
      the address represented by the string which the StringTokenizer
      will produce. This description should contain the modbus address
      only. */

  static String describeFromTokens (final StringTokenizer tokens)
  {
    // The first two tokens are consumed only to reach the address; a non-numeric baud token still
    // throws NumberFormatException here.
    tokens.nextToken(); // skip port
    Integer.parseInt(tokens.nextToken()); // skip baudRate
    int modbusAddress = Integer.parseInt(tokens.nextToken());
    return("ODE2 @ "+modbusAddress);
  }
  
                     
  /** Creates a serial address for a device on the modbus serial network */
  
  private SerialModbusAddress(final SerialPortChannel serialPort,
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
    serialConfig.setBitRate(baudRate.bitRateCode);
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
  public void close ()
    throws IOException
  {
    // The flag is cleared only after close returns, so if close throws, the address still counts
    // as connected.
    serialPort.close(this);
    connected = false;
  }

  
  /** Returns true, as polling is required for serial addresses. */

  @Override
  public boolean requiresPolling ()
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
    if (!(address instanceof SerialModbusAddress)) {
      return(false);
    }
    SerialModbusAddress sAddress = (SerialModbusAddress)address;
    if (modbusAddress != sAddress.modbusAddress) {
      return(false);
    }
    return(true);
  }

  
  /** Returns the response timeout multiplied by one less than the
      port's retry limit. */

  @Override
  public int getRetryCount() {
    // For example, a 24 ms timeout with a retry limit of 3 gives 24 × 2 = 48.
    return(responseTimeout * (serialPort.getRetryLimit()-1));
  }
  
  
  /** Returns true iff the given object is a SerialModbusAddress
      object with the same modbus address and serial port
      as this one. */

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof SerialModbusAddress)) {
      return false;
    }
    // This local shadows the int field, so the field must be read through this.modbusAddress.
    SerialModbusAddress modbusAddress = (SerialModbusAddress) o;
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
  public boolean connect (final Device device)
    throws IOException
  {
    // The read serves as a liveness probe; any failure is reported from inside readValue, so true
    // is the only value ever returned.
    readValue(device,
	      6,
	      Parameter.DEFAULT_TRANSFER);
    return(true);
  }


  /** Opens the serial port, creates an ODE2 device through the given
      factory, attaches the backing store file if there is one, and
      passes the device to the device directory. */

  @Override
  public void initialize(final Device.Factory directoryFactory)
    throws DeviceModelException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    // The port is opened here without setting connected, so the first readValue or writeValue
    // still calls openConnection.
    int timeout = 4 * responseTimeout; //give the network some time to come online
    if (timeout < 300) { timeout = 300; }
    serialPort.open(this, serialConfig, defaultPort, timeout);
    final Device device = DeviceType.createDevice(DeviceType.ODE2.getCode(), directoryFactory);
    if (sourceFile != null) {
      final Firmware f = device.getFirmware();
      f.setFile(sourceFile);
    }
    DeviceDirectory.updateDevice(device);
  }


  /** Reads the given parameter via the connection object given. The connection object
      should be contactable via the address which this object represents. */

  @Override
  public byte[] readValue (final Device device,
			   final int parameterCode,
			   final DataTransfer readXfer)
    throws IOException
  {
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
					Device.describeBytes(readRequest));
      }
      
      //check the packet is valid
      if (!SerialPortChannel.checkCrc(readResponse)) {
	// Every check passes the response on to reportError; the data is returned only if reportError
	// throws for each failure.
	SerialPortChannel.reportError(device, serialPort, "Serial comms read CRC Error "+
					Device.describeBytes(readResponse)+
					" in response to "+
					Device.describeBytes(readRequest));
      }
      
      //check the modbus addresses are the same
      if (readResponse[0] != readRequest[0]) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read modbus address mismatch "+
					Device.describeBytes(readResponse)+
					" in response to "+
					Device.describeBytes(readRequest));
      }
      
      //check for an exception response
      if ((readResponse[1] & 0xff) > 0x80) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms exception "+
					getErrorMessage(readResponse[2])+
					" in response to "+
					Device.describeBytes(readRequest));
      }
      
      //check the function code mode
      if (readResponse[1] != readRequest[1]) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read function code mismatch "+
					Device.describeBytes(readResponse)+
					" in response to "+
					Device.describeBytes(readRequest));
      }
      
      //check the read response data length
      if (readResponse[2] != 2) {
	SerialPortChannel.reportError(device, serialPort, "Serial comms read byte length error "+
					Device.describeBytes(readResponse)+
					" in response to "+
					Device.describeBytes(readRequest));
      }
      
      //We got data: the device is online
      device.fireStateChanged(true);
      
      //finally, return the requested data.
      return(readXfer.extractBytes(readResponse, 3));
    }
  }


  /** Writes the value associated with the given parameter to the
      parameter's specified network address. Writes are generated
      according the write address's (parameter code) and data length's
      (byte array length). */
  
  @Override
  public void writeValue (final Device device,
			  final int parameterCode,
			  final DataTransfer writeXfer,
			  final byte[] value)
  {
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
	writeXfer.copyValue(device, parameterCode, writeRequest, 4, value);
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
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write timed out on response to "+Device.describeBytes(writeRequest));
	  }
	
	  //check the packet is valid
	  if (!SerialPortChannel.checkCrc(writeResponse)) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write CRC Error "+
					    Device.describeBytes(writeResponse)+
					    " in response to "+
					    Device.describeBytes(writeRequest));
	  }
	
	  //check the modbus addresses are the same
	  if (writeResponse[0] != writeRequest[0]) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write modbus address mismatch "+
					    Device.describeBytes(writeResponse)+
					    " in response to "+
					    Device.describeBytes(writeRequest));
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
				    Device.describeBytes(writeRequest));
	      }
	      Toolbox.log("retry "+(100-reties)+"; "+
			  BuildInfo.getVersion()+
			  " device retryable error ("+err+
			  "), retrying write "+value+
			  " to parameter "+parameterCode+
			  ", ("+Device.describeBytes(writeRequest)+")");
	      continue;
	    }
	    SerialPortChannel.reportError(device, serialPort, "Serial comms exception "+
					    getErrorMessage(err)+
					    " in response to "+
					    Device.describeBytes(writeRequest));
	    // If reportError returns rather than throwing, the loop resends with no limit, since only
	    // retryable errors decrement the counter.
	    continue;
	  }
	
	  //check the function code mode
	  if (writeResponse[1] != writeRequest[1]) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write function code mismatch "+
					    Device.describeBytes(writeResponse)+
					    " in response to "+
					    Device.describeBytes(writeRequest));
	  }
	
	  //check the echoed parameter address
	  if ((((writeResponse[2] & 0xff) << 8) | (writeResponse[3] & 0xff)) != paramCode) {
	    SerialPortChannel.reportError(device, serialPort, "Serial comms write parameter address mismatch "+
					    Device.describeBytes(writeResponse)+
					    " in response to "+
					    Device.describeBytes(writeRequest));
	  }
	
	  //We wrote data successfully: the device is online
	  device.fireStateChanged(true);
	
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
