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
import java.util.StringTokenizer;

import lombok.SneakyThrows;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Device address for an ODV2 drive over serial Modbus.
 * Uses direct coupling to {@link SerialPortChannel}.
 */
public class ODV2SerialAddress extends DeviceAddress 
{
  /**
   * All serial ports are assigned to this serial port group.
   */
  private static final SerialPortGroup portGroup = SerialPortChannel.DEFAULT_GROUP;

  /**
   * All available baud rates.
   */
  static final BaudRate[] baudRates = {
    BaudRate.B9600,
    BaudRate.B19200, 
    BaudRate.B38400, 
    BaudRate.B57600, 
    BaudRate.B115200 
  };

  /**
   * Default baud rate.
   */
  static final BaudRate defaultBaudRate = BaudRate.B115200;

  /**
   * Device backing-store file.
   */
  private File backingFile = null;
  
  /**
   * MODBUS address.
   */
  private final int address;
  
  /**
   * For serial communication with the drive.
   */
  private final SerialConfig serialConfig;

  /**
   * The serial port to which we are connected.
   */
  private final SerialPortChannel port;
  
  /**
   * Character timing from which the read timeouts are derived.
   */
  private final int frameDelay;
  
  /**
   * True if connection is open.
   */
  private boolean opened = false;
  
  /**
   * Prompt user to specify concrete DeviceAddress instance.
   * @return the new address, or null if the dialog was cancelled
   * @throws Exception  arg parsing errors
   */
  private static DeviceAddress promptForAddress(Component parent)
  {
    // Every failure, including the checked Exception thrown below, leaves through sneakyThrow, so
    // callers see the original throwable even though the method declares no checked exceptions.
    try {
      DeviceAddress dval = null;
      
      // Set up Swing components for Modbus selections.
      JPanel panel = new JPanel(new GridBagLayout());

      JLabel portLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
      SerialPortChannel[] ports = SerialPortChannel.listPorts(portGroup);
      // An empty port list is reported before the dialog is built, so the user is never shown an
      // empty port chooser.
      if (ports.length == 0) {
        throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
      }
      JComboBox portChooser = new JComboBox(ports);

      JLabel bpsLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
      JComboBox bpsChooser = new JComboBox(baudRates);
      bpsChooser.setSelectedItem(defaultBaudRate);
      
      JLabel addrLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
      JTextField addrChooser = new JTextField("1", 3);

      FileButton dsp = new FileButton(Toolbox.getString("LABEL_DRIVE_SETUP"),
                                                  "ser_setup_odv2");
      
      // Backing store
      JLabel backingLabel = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));
      BackingStoreComboBox backingChooser 
        = new BackingStoreComboBox(panel, Toolbox.getString("TYPE_SHORT_ODV2"));
      
      // Add the widgets into the panel.
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.insets = new Insets(2,2,2,2);
      gbc.gridy = 0;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.EAST;
      panel.add(portLabel, gbc);
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      panel.add(portChooser, gbc);
      gbc.gridy = 1;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.EAST;
      panel.add(bpsLabel, gbc);
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      panel.add(bpsChooser, gbc);
      gbc.gridy = 2;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.EAST;
      panel.add(addrLabel, gbc);
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      panel.add(addrChooser, gbc);
      gbc.gridy = 3;
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      panel.add(dsp, gbc);
      gbc.gridy = 4;
      gbc.gridx = 0;
      gbc.anchor = GridBagConstraints.EAST;
      panel.add(backingLabel, gbc);
      // Only the last row gets the wider right inset, and the insets object is shared, so any row
      // added after this one also inherits the 50-pixel margin.
      gbc.insets.right = 50;
      gbc.gridx = 1;
      gbc.anchor = GridBagConstraints.WEST;
      panel.add(backingChooser, gbc);

      // Bring up the dialog
      int rval = JOptionPane.showOptionDialog
        (parent,
         panel,
         Toolbox.getString("DIALOG_SERIAL_ODV2_TITLE"),
         JOptionPane.OK_CANCEL_OPTION,
         JOptionPane.QUESTION_MESSAGE,
         Toolbox.getIcon("wrenchQuery.jpg"), // icon
         null,  // Explicitly provide no options...
         addrChooser);  // ...and highlight the text box.

      // Serial validation.
      if(rval == JOptionPane.OK_OPTION) {
        SerialPortChannel port 
          = (SerialPortChannel)portChooser.getSelectedItem();
        BaudRate bps = (BaudRate)bpsChooser.getSelectedItem();
        // A blank or non-numeric entry throws NumberFormatException here, and it propagates to the
        // caller like the range error below.
        int addr = Integer.parseInt(addrChooser.getText().trim());
        // Addresses are accepted only from 1 to 63; fromTokens, the constructor assertion and
        // ODV2SetupPanel.checkSelection apply the same range.
        if(addr < 1 || addr > 63) {
          throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODV2"));
        } 
        dval = new ODV2SerialAddress(port, addr, bps,
                                     backingChooser.selectedFile());
      } 
      // This stays null when the dialog is cancelled or closed.
      return dval;
    } catch(Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Attempt to create a DeviceAddress instance from the given tokens.
   * $ODV2|&lt;serial_port_name&gt;|&lt;baud_rate_index&gt;|&lt;address&gt;|[&lt;uri string&gt;].
   * @param tok tokenizer over the args
   * @return a DeviceAddress instance
   * @exception Exception on parsing errors
   */
  private static ODV2SerialAddress parseAddress(StringTokenizer tok)
  {
    try {
      String portName = tok.nextToken();
      int bps = Integer.parseInt(tok.nextToken());
      int addr = Integer.parseInt(tok.nextToken());
      // Listing the ports first registers them in the group, which appears to be what lets
      // findByName locate a port that was never listed in this session.
      SerialPortChannel.listPorts(portGroup);
      SerialPortChannel port 
        = SerialPortChannel.findByName(portName);
      if(port == null) {
        throw new Exception("named serial port not found: " + portName);
      } 
      // The second token is an index into the baud-rate set, not a bit rate; describe writes the
      // same index back with port.getBaudRateIndex().
      BaudRate baudRate = BaudRate.fromIndex(bps);
      if(baudRate == null) {
        throw new Exception("unknown baud rate index: " + bps);
      } 
      if(addr < 1 || addr > 63) {
        throw new Exception("invalid address: " + addr);
      } 
      return new ODV2SerialAddress(port, addr, baudRate, 
                                   SerialPortChannel.parseFile(tok));
    } catch(Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Generate a short descriptive string from the given tokens.
   * $ODV2|&lt;serial_port_name&gt;|&lt;baud_rate_index&gt;|&lt;address&gt;|[&lt;uri string&gt;].
   * @param tok tokenizer over the args
   * @return descriptive string
   */
  static String describeSpec(StringTokenizer tok)
  {
    // The port and baud tokens are still consumed and parsed, so a malformed description fails
    // here in the same way fromTokens would.
    tok.nextToken(); // ignore serial port name
    Integer.parseInt(tok.nextToken()); // ignore bps
    int addr = Integer.parseInt(tok.nextToken());
    return "ODV2 @ " + addr;
  }

  /**
   * Preferred constructor.
   * @param port serial port
   * @param addr a valid MODBUS address
   * @param baudRate bit rate
   * @param backingFile device backing-store equivalent; may be null
   */
  private ODV2SerialAddress(SerialPortChannel port, int addr,
                              BaudRate baudRate,
                              File backingFile)
  {
    this.port = port;
    assert(addr >= 1 && addr <= 63);
    this.address = addr;
    this.backingFile = backingFile;

    serialConfig = new SerialConfig(port.portName);
    serialConfig.setBitRate(baudRate.bitsPerSecond);
    // SerialConfig takes coded values, not literal counts, so 3 selects 8 data bits and 0 selects
    // 1 stop bit.
    serialConfig.setDataBits(3); // 8 bits
    serialConfig.setStopBits(0); // 1 stop bit
    serialConfig.setParity(0); // no parity
    serialConfig.setHandshake(0); // disable flow control
    final int IFG = 4;
    // The per-character time is 198000 / timingBase with an integer quotient, plus a fixed
    // allowance of 4. For example, a timingBase of 19200 gives 4 + 10 = 14.
    frameDelay = IFG + 198000 / baudRate.bitsPerSecond; 
  }

  /**
   * Open the serial port.
   */
  private void openConnection()
  {
    // The read timeout is four frame delays with a floor of 300, so even fast baud rates get at
    // least 300. A frameDelay of 14 gives 56, which is raised to 300.
    int charReadTimeout = 4 * frameDelay;
    if(charReadTimeout < 300) {
      charReadTimeout = 300;
    } 

    port.open(this, serialConfig, portGroup, charReadTimeout);

    opened = true;
  }

  ///////////////////////////////////////////////////////////////////////////

  @Override
  public void disconnect()
  {
    port.close(this);
    opened = false;
  }

  @Override
  public boolean isEncrypted()
  {
    return true;
  }    

  @Override
  public String toString()
  {
    return this.port + " address " + this.address;
  }

  @Override
  public String describe()
  {
    StringBuffer buf = new StringBuffer();
    buf.append("$ODV2");
    buf.append("|");   buf.append(port);
    buf.append("|");   buf.append(port.getBaudRateIndex());
    buf.append("|");   buf.append(address);
    if(backingFile != null) {
      buf.append("|");   buf.append(backingFile.toURI().toString());
    } 
    return buf.toString();
  }

  @Override
  public boolean matches(DeviceAddress addr)
  {
    if(!(addr instanceof ODV2SerialAddress)) {
      return false;
    } 
    ODV2SerialAddress sa = (ODV2SerialAddress)addr;
    // Only the Modbus address is compared here; the port is ignored, unlike in equals.
    if(this.address != sa.address) {
      return false;
    } 
    return true;
  }

  @Override
  public int getRetries()
  {
    // With one retry on the port this returns 0. With three retries and a frameDelay of 14 it
    // returns 28.
    return frameDelay * (port.getChannelCount() - 1);
  }

  @Override
  public boolean equals(Object obj)
  {
    if(!(obj instanceof ODV2SerialAddress)) {
      return false;
    } 
    ODV2SerialAddress sa = (ODV2SerialAddress)obj;
    
    if(this.address != sa.address) {
      return false;
    } 
    if(!port.equals(sa.port)) {
      return false;
    } 
    return true;
  }

  @Override
  public int hashCode()
  {
    // This hash uses only the address and the port, the same two fields that equals compares, so
    // equal objects always hash equally.
    return 37 * (17 * 37 * this.address) + port.hashCode();
  }

  ///////////////////////////////////////////////////////////////////////////

  @Override
  @SneakyThrows
  public boolean isCompatible(Device device) {
    // Reading parameter 6 serves as a presence probe; a failed read reports through reportError
    // instead of returning false.
    readBlock(device, 6, TransferType.UINT16_TYPE);
    return true;
  }

  @Override
  public void bootstrap(Device$Factory mfrFactory)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    int charReadTimeout = 4 * frameDelay;
    if(charReadTimeout < 300) {
      charReadTimeout = 300;
    } 

    // The port is opened here without setting opened, so the first read or write will call
    // openConnection and open the port again.
    port.open(this, serialConfig, portGroup, charReadTimeout);

    Device device = DeviceType.create(DeviceType.ODV2.getId(), mfrFactory);
    if(backingFile != null) {
      device.getFirmware2().setBackingStore(backingFile);
    } 
    Directory.updateDevice(device);
  }

  /**
   * Execute a Modbus read.
   * @param device  device on whose behalf the I/O operation is being made.
   * @param index  the index of the parameter to be read
   * @return the raw data read
   * @throws IOException  Modbus transaction error
   */
  public byte[] read(Device device, int index, TransferType transfer)
    throws IOException
  {
    if(!opened) {
      openConnection();
    } 
    // All requests and responses on a shared port are serialized on the port object, so frames
    // from different addresses never interleave.
    synchronized(port) {
      // Create and send Modbus read request.
      byte[] req = new byte[8];
      req[0] = (byte)this.address;
      req[1] = (byte)3; // Modbus function: 3=read
      // Parameter indexes are 1-based while register addresses are 0-based, and only the low byte
      // is kept. Index 1 maps to register 0, and index 257 also maps to register 0.
      int paramIndex = 0xFF & (index - 1);
      req[2] = (byte)0;
      req[3] = (byte)paramIndex;
      req[4] = (byte)0;
      req[5] = (byte)1;  // read 1 2-byte register
      SerialPortChannel.addCrc(req); // append CRC bytes
      // Stale bytes are discarded before sending, so the response read below cannot pick up a
      // leftover earlier frame.
      port.flushInput();
      port.write(req);
      
      // Read the response.
      byte[] mrb = new byte[7];
      // Read the first two bytes from serial port:  
      // (modbus addr, function code)
      port.read(mrb, 0, 2);
      int count;
      // Function codes above 128 mark a Modbus exception reply, which has a shorter body: one
      // exception code plus two CRC bytes.
      if((0xFF & mrb[1]) > 128) {
        // Exception response; read in the exception code plus CRC
        count = port.read(mrb, 2, 3);
      } else {
        // Normal response; read as advertised
        count = port.read(mrb, 2, 5);
      } 
      if(count == 0) {
        SerialPortChannel.reportError(device, port, "Serial comms read timed out in response to " + Device.hexDump(req));
      } 
      if(!SerialPortChannel.checkCrc(mrb)) {
        SerialPortChannel.reportError(device, port, "Serial comms read CRC Error " + Device.hexDump( mrb)
                      + " in response to " + Device.hexDump(req));
      } 
      if(mrb[0] != req[0]) { // address
        SerialPortChannel.reportError(device, port, "Serial comms read modbus address mismatch "
                      + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
      } 
      if((0xFF & mrb[1]) > 128) {
        // Exception
        SerialPortChannel.reportError(device, port, "Serial comms exception " 
                      + errorText(mrb[2]) + " in response to " + Device.hexDump(req));
      } 
      if(mrb[1] != req[1]) { // function
        SerialPortChannel.reportError(device, port, "Serial comms read function code mismatch "
                      + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
      } 
      // Exactly one register, two bytes, was requested, so any other byte count means the reply
      // does not match this request.
      if(mrb[2] != 2) { // byte count
        SerialPortChannel.reportError(device, port, "Serial comms read byte length error "
                      + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
      } 
      device.fireOnlineChanged(true);
      // Convert bytes 3 and 4 into the return array
      return transfer.slice(mrb, 3 /*offset*/);
    }
  }

  public void write(Device device, int index, TransferType transfer, byte[] values)
  {
    try {
      if(!opened) {
        openConnection();
      } 
      synchronized(port) {
        // Create and send Modbus write request.
        byte[] req = new byte[8];        
        req[0] = (byte)this.address;
        req[1] = (byte)6; // Modbus function: 6=write one register
        // The same index-to-register mapping as in readValue is used here; it is also compared
        // against the echoed address below.
        int paramIndex = 0xFF & (index - 1);
        req[2] = (byte)0;
        req[3] = (byte)paramIndex;
        transfer.fillPayload(device, index, req, 4 /*offset*/, values);
        SerialPortChannel.addCrc(req); // append CRC bytes
        port.flushInput();
        byte[] mrb;
        
        // Retry the command until it succeeds, 
        // or until 100 attempts have been made 
        int tries = 100;
        // Only exceptions the device flags as retryable cause the request to be resent, up to 100
        // sends; any other outcome ends the loop through break or reportError.
        for(;;){
          // Send the request
          port.write(req);
          
          // Read the response.
          mrb = new byte[8];
          // Read the first two bytes from serial port:  
          // (modbus addr, function code)
          port.read(mrb, 0, 2);
          int count;
          if((0xFF & mrb[1]) > 128) {
            // Exception response; read in the exception code plus CRC
            count = port.read(mrb, 2, 3);
          } else {
            // Normal response; read as advertised
            count = port.read(mrb, 2, 6);
          } 
          if(count == 0) {
            SerialPortChannel.reportError(device, port, "Serial comms write timed out on response to " + Device.hexDump(req));
          } 
          if(!SerialPortChannel.checkCrc(mrb)) {
            SerialPortChannel.reportError(device, port, "Serial comms write CRC Error " + Device.hexDump( mrb)
                          + " in response to " + Device.hexDump(req));
          } 
          if(mrb[0] != req[0]) { // address
            SerialPortChannel.reportError(device, port, "Serial comms write modbus address mismatch "
                          + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
          } 
          if((0xFF & mrb[1]) > 128) {
            // Exception
            int exCode = (0xFF & mrb[2]);
            if(device.isRetryable(exCode)) {
              --tries;
              if(tries == 0) {
                throw new Exception(device.getDisplayName() + " device retries exhausted for "
                                              + Device.hexDump(req));
              } 
              Toolbox.log("retry " + (100 - tries) + "; " 
                              + VersionInfo.current().version 
                              + " device retryable error (" + exCode + "), retrying"
                              + " write " + values + " to parameter " + index 
                              + ", (" + Device.hexDump(req) + ")");
            } else {
              SerialPortChannel.reportError(device, port, "Serial comms exception " 
                            + errorText(exCode) + " in response to " + Device.hexDump(req));
            } 
          } else {
            break;
          } 
        } 
        if(mrb[1] != req[1]) { // function
          SerialPortChannel.reportError(device, port, "Serial comms write function code mismatch "
                        + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
        } 
        // The register address is echoed big-endian, and the high byte of the request is always 0,
        // so it must equal paramIndex.
        int rxAddr = ((0xFF & mrb[2]) << 8) | (0xFF & mrb[3]);
        if(rxAddr != paramIndex) {
          SerialPortChannel.reportError(device, port, "Serial comms write parameter address mismatch "
                        + Device.hexDump(mrb) + " in response to " + Device.hexDump(req));
        } 
        device.fireOnlineChanged(true);
      }
    } catch(Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Rethrows the given throwable unchanged, checked or not.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased, so this rethrows any throwable without wrapping it; the
    // declared return type only lets callers write "throw sneakyThrow(...)".
    throw (T)thrown;
  }
}
