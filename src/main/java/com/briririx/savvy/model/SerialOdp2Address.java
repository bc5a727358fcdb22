/*
 * Holds the connection settings for an ODP2 Modbus RTU module on a local serial port: the port,
 * serial settings derived from a baud rate, a module address from 1 to 63 and an optional backing
 * file. Instances come from promptForAddress, which asks the user, or from parseAddress, which
 * reads a stored "$ODP2|port|baudIndex|address[|file]" string; describe writes that same string
 * back. bootstrap opens the port and creates the ODP2 device. readBlock and writeBlock then
 * exchange single-register read (0x03) and write (0x06) frames, opening the port on first use and
 * holding the port's monitor for each request and its reply. Failures from checked code are
 * rethrown unchanged through sneakyThrow.
 */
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

public class SerialOdp2Address extends DeviceAddress
{

    /*
     * Class SerialOdp2Address
     * DeviceAddress Implementor for local serial port modbus devices: ODP2
     */

	/** normal baud rates */
	final static BaudRate[] baudRates = new BaudRate[] { BaudRate.B9600, BaudRate.B19200, BaudRate.B38400, BaudRate.B57600, BaudRate.B115200};
	/** default baud rate */
	final static BaudRate defaultBaud = BaudRate.B115200;

	/** port set for scanning */
	static private final SerialPortGroup portSet = SerialPortChannel.DEFAULT_GROUP;
	
    /** factory method: prompts for port, baud rate and module address; null if cancelled */
    private static DeviceAddress promptForAddress(Component origin) {

       // Stays null unless the dialog is confirmed with OK, so a cancel reaches the caller as
       // null.
       SerialOdp2Address result = null;
       try {

          // pop up a dialog for port selection
          final JPanel dp = new JPanel(new GridBagLayout());
          final JLabel pl = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
          final SerialPortChannel[] availablePorts = SerialPortChannel.listPorts(portSet);
          // With no ports, an exception is raised before any dialog appears, and it reaches the
          // caller through sneakyThrow.
          if (availablePorts.length == 0) {
        	  throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
          }
          final JComboBox<SerialPortChannel> portSelector = new JComboBox<SerialPortChannel>(availablePorts);
          final JLabel bl = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
          final JComboBox<BaudRate> baudSelector = new JComboBox<BaudRate>(baudRates);
          baudSelector.setSelectedItem(defaultBaud);
          final JLabel jl = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
          // Starts at "1", a valid address; the same field is also given to showOptionDialog as
          // its initial value.
          final JTextField moduleAddressField = new JTextField("1",3);
          final FileButton drivePlusButton = new FileButton(Toolbox.getString("LABEL_DRIVE_SETUP"), "ser_setup_odp2");
          
          final JLabel bsl = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));
          // Gets the dialog panel as its parent; its selectedFile() becomes the backing file of
          // the new address.
          BackingStoreComboBox backingPicker = new BackingStoreComboBox(dp, Toolbox.getString("TYPE_SHORT_ODP2"));
          GridBagConstraints gbc = new GridBagConstraints();
          gbc.insets = new Insets(2,2,2,2);
          gbc.gridy = 0;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;
          dp.add(pl, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;
          dp.add(portSelector, gbc);
          
          gbc.gridy = 1;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;
          dp.add(bl, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;
          dp.add(baudSelector, gbc);
          
          gbc.gridy = 2;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;
          dp.add(jl, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;
          dp.add(moduleAddressField, gbc);
          
          gbc.gridy = 3;
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;
          dp.add(drivePlusButton, gbc);
          
          gbc.gridy = 4;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;
          dp.add(bsl, gbc);
          // Only the last row gets the wider right inset, because it is set after the earlier rows
          // were added with 2-pixel insets.
          gbc.insets = new Insets(2,2,2,50);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;
          dp.add(backingPicker, gbc);

          int sel = JOptionPane.showOptionDialog(origin, dp, Toolbox.getString("DIALOG_SERIAL_ODP2_TITLE"),
        		  								JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, moduleAddressField);
          if (sel == JOptionPane.OK_OPTION) {
             final SerialPortChannel theSerialPort = (SerialPortChannel) portSelector.getSelectedItem();
             final BaudRate theBaud = (BaudRate) baudSelector.getSelectedItem();
        	 // Non-numeric text throws NumberFormatException here, and the catch rethrows it just
        	 // like the range error below; for example, "64" parses but fails the 1 to 63 check.
        	 final int moduleID = Integer.parseInt(moduleAddressField.getText().trim());
              if (moduleID < 1 || moduleID > 63)
                  throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODP2"));
        	 result = new SerialOdp2Address(theSerialPort, moduleID, theBaud, backingPicker.selectedFile());
          }
       }
       catch (Throwable t) {
          // Rethrows the original throwable with its real type, although the method declares no
          // checked exceptions.
          throw sneakyThrow(t);
       }
       return result;
    }

	/**
	 * import a description from the given String
	 */
	private static SerialOdp2Address parseAddress(StringTokenizer st) {

		  SerialOdp2Address result = null;
	      try {
	    	 // describe() returns "$ODP2|portName|baudIndex|module_address[|backingFile]"
	         String portname = st.nextToken();
	         int baudRateIndex = Integer.parseInt(st.nextToken());
	         int addr = Integer.parseInt(st.nextToken());
		 	 final SerialPortGroup hPorts = portSet;
	         // listPorts runs over the same group before findByName looks the port up; its
	         // returned array is discarded.
	         SerialPortChannel.listPorts(hPorts);
	         SerialPortChannel hSerialPort = SerialPortChannel.findByName(portname);
	         if (hSerialPort == null) {
	        	 throw new Exception("named serial port not found: "+portname);
	         }
	         // An unknown port, baud index or address throws an exception instead of returning
	         // null.
	         BaudRate baudRate = BaudRate.fromIndex(baudRateIndex);
	         if (baudRate == null) {
	        	 throw new Exception("unknown baud rate index: "+baudRateIndex);
	         }
		     if (addr < 1 || addr > 63) {
		        throw new Exception("invalid address: "+addr);
		     }
		     // Any remaining tokens go to parseFile to produce the backing file.
		     File backingFile = SerialPortChannel.parseFile(st);
		     result = new SerialOdp2Address(hSerialPort, addr, baudRate, backingFile);
	      }
	      catch (Throwable t) {
	         throw sneakyThrow(t);
	      }
	      return result;
	}

    /** describe Address parameters as a String */
    static String describeSpec(StringTokenizer st) {

         // Tokens are parsed only to move past them, so a non-numeric baud index still throws
         // NumberFormatException; for example, "COM3|2|5" yields "ODP2 @ 5".
         st.nextToken();	// port name
         Integer.parseInt(st.nextToken());	// baud rate index
         int addr = Integer.parseInt(st.nextToken());

        return "ODP2 @ "+addr;
    }

    /**
     *  properties --
     */
    private final SerialPortChannel port;
    /**
     * Set by openPort and cleared by disconnect; while it is false, readBlock and writeBlock open
     * the port before talking.
     */
    private boolean opened = false;
    private final SerialConfig serialConfig;
    final private int address;		// module address
    /**
     * Computed once from the baud rate; it feeds the open timeouts and getRetries.
     */
    final private int timeoutBase;
    private File backingFile = null;

    /** new serial port, with address */
    private SerialOdp2Address(SerialPortChannel hPort, int addr, BaudRate rate, File bak) {
        port = hPort;
        // This is only an assertion; with assertions disabled the range rests on the checks in
        // promptForAddress and parseAddress.
        assert(addr >= 1 && addr <= 63);
        address = addr;
        backingFile = bak;
        int baud = rate.bitsPerSecond;
        serialConfig = new SerialConfig(port.portName);
        serialConfig.setBitRate(baud);
        serialConfig.setDataBits(3);
        serialConfig.setStopBits(0);
        serialConfig.setParity(0);
        serialConfig.setHandshake(0);
        // Uses integer division: 9600 gives 4 + 20 = 24, and 115200 gives 4 + 1 = 5.
        timeoutBase = 4 + 198000/rate.bitsPerSecond;
    }
    /** open the serial port (if necessary) */
    private void openPort() {
    	int timeoutLen = 4 * timeoutBase;
    	// Four times the base with a floor of 300; for every listed rate 4 * base is at most 96,
    	// so each of them opens with 300.
    	if (timeoutLen < 300) timeoutLen = 300;
        port.open(this, serialConfig, portSet, timeoutLen);
        opened = true;
    }
    /** close serial port */
    @Override
    public void disconnect() {
         port.close(this);
         opened = false;
    }

    /** true if the remote device must be polled periodically */
    @Override
    public boolean isEncrypted() { return true; }

    /** human readable version of device address */
    @Override
    public String toString() {
        return ""+port+" address "+address;
    }
   
    /** export a descriptive String for this Address */
    @Override
    public String describe() {
         // Layout is "$ODP2|port|baudIndex|address[|backingFileURI]". Changing it breaks
         // parseAddress and describeSpec.
         StringBuffer sb = new StringBuffer();
         sb.append("$ODP2");
     	 sb.append("|");
         // The port goes in through its string form, while parseAddress finds it with findByName,
         // so the two must agree.
         sb.append(port);
     	 sb.append("|");
         // The baud index is taken from the port, not from the serialConfig built in the
         // constructor.
         sb.append(port.getBaudRateIndex());
     	 sb.append("|");
         sb.append(address);
         if (backingFile != null) {
             sb.append("|");
             // Written as a URI, which percent-encodes characters such as spaces.
             sb.append(backingFile.toURI().toString());
         }
         return sb.toString();
    }

    /** true iff the other address is a SerialOdp2Address with the same module address;
     ** the port is not compared.
     */
    @Override
    public boolean matches(DeviceAddress other) {
        if (!(other instanceof SerialOdp2Address)) return false;
        SerialOdp2Address da = (SerialOdp2Address) other;
    	// Two addresses on different ports with the same module number match; equals below also
    	// compares the ports.
    	if (address != da.address) return false;
        return true;
    }

    /** retry count for network devices */
    @Override
    public int getRetries() { return timeoutBase * (port.getChannelCount() - 1); }

    /** true iff the two serial Addresses have the same address and port */
    @Override
    public boolean equals(Object other_Object) {
        if (!(other_Object instanceof SerialOdp2Address)) return false;
        SerialOdp2Address da = (SerialOdp2Address) other_Object;
        if (address != da.address) return false;
        return port.equals(da.port);
    }

    /** hash code for equals() method */
    @Override
	public int hashCode() {
        // Uses the same two fields that equals compares, so equal addresses hash alike; address 1
        // adds 37 * 629 = 23273 to the port's hash.
        return 37 * (629 * address) + port.hashCode();
    }

     /** 
      ** return true iff the client has responded with info correct for this Address;
      ** a test read is attempted.
      **/
    @Override
    @SneakyThrows
    public boolean isCompatible(Device dev) {
    	// Reads register 109 as a 16-bit value; a failure escapes as an exception through
    	// @SneakyThrows, so this method never returns false.
    	readBlock(dev, 109, TransferType.UINT16_TYPE);
    	return true;
    }


    /** open the port and create the device, loading the backing file (if any) */
    @Override
    public void bootstrap(final Device$Factory toolbox)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // some generous timeout
    	int timeoutLen = 4 * timeoutBase;
    	if (timeoutLen < 300) timeoutLen = 300;
        // Uses the same floored timeout rule as openPort.
        port.open(SerialOdp2Address.this, serialConfig, portSet, timeoutLen);
 
        // The device is created from the ODP2 type id, and its backing store is loaded before it
        // is passed to Directory.updateDevice.
        final Device device = DeviceType.create(DeviceType.ODP2.getId(), toolbox);
        // load with stuff in backing file (if any)
        if (backingFile != null) {
        	device.getFirmware2().setBackingStore(backingFile);
        }
		Directory.updateDevice(device);
    }

    /** read a value */
    @Override
    @SneakyThrows
    public byte[] readBlock(final Device device, int param, final TransferType type) {
        if (!opened) openPort();
        final byte[] result;
        // Locking the port object keeps each request together with its reply when several threads
        // use the same port.
        synchronized (port) {

            int parameterAddress = param - 1;   // zero-based register address
            final byte[] cmdMsg = new byte[8];
            cmdMsg[0] = (byte) address;
            cmdMsg[1] = 0x03;	// read holding register command code
            // register address: low byte only
            int pam = parameterAddress & 0xFF;
            cmdMsg[2] = 0x00;
            cmdMsg[3] = (byte) pam;
            // length: 1 word
            cmdMsg[4] = 0x00;
            cmdMsg[5] = 0x01;
            // Bytes 6 and 7 are left unset here for addCrc.
            SerialPortChannel.addCrc(cmdMsg);
            
            // Clears pending input so that the reads below see only the reply to this request.
            port.flushInput();

            port.write(cmdMsg);
            byte[] response = new byte[7];

            // Reads the address and function code first; the function byte decides whether 3 more
            // bytes follow (an exception frame) or 5 more (byte count, two data bytes, CRC),
            // within the 7-byte buffer.
            int recvLen = port.read(response, 0, 2);
            if ((response[1] & 0xFF) > 0x80) {
            	// error exception: exception code, crc_low, crc_high
            	recvLen = port.read(response, 2, 3);
            }
            else {
            	// byte count, MSB, LSB, crc_low, crc_high
            	recvLen = port.read(response, 2, 5);
            }
            // recvLen reflects only the second read. The checks run in order, each one calling
            // reportError: timeout, CRC, address echo, exception code, function code and byte
            // count.
            if (recvLen == 0) SerialPortChannel.reportError(device, port, "Serial comms read timed out in response to "+Device.hexDump(cmdMsg));
            if (!SerialPortChannel.checkCrc(response)) SerialPortChannel.reportError(device, port, "Serial comms read CRC Error "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
            if (response[0] != cmdMsg[0]) SerialPortChannel.reportError(device, port, "Serial comms read modbus address mismatch "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
            if ((response[1] & 0xFF) > 0x80) SerialPortChannel.reportError(device, port, "Serial comms exception "+errorText(response[2])+" in response to "+Device.hexDump(cmdMsg));
            if (response[1] != cmdMsg[1]) SerialPortChannel.reportError(device, port, "Serial comms read function code mismatch "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
            if (response[2] != 0x02) SerialPortChannel.reportError(device, port, "Serial comms read byte length error "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
            
            device.fireOnlineChanged(true);
            // The data starts at offset 3, after the address, function code and byte count.
            result = type.slice(response, 3);
        }
        return result;
    } 

    /** write a value to the device */
    @Override
    @SneakyThrows
    public void writeBlock(final Device device, int param, final TransferType type, byte[] valueData) {
        try {
            if (!opened) openPort();
            synchronized (port) {

                int parameterAddress = param - 1;   // zero-based register address
                final byte[] cmdMsg = new byte[8];
                cmdMsg[0] = (byte) address;
                cmdMsg[1] = 0x06;	// write single register command code
                // register address: low byte only
                int pam = parameterAddress & 0xFF;
                cmdMsg[2] = 0x00;
                cmdMsg[3] = (byte) pam;
                // type.fillPayload supplies the value bytes from offset 4 onward.
                type.fillPayload(device, param, cmdMsg, 4, valueData);
                SerialPortChannel.addCrc(cmdMsg);
                
                port.flushInput();

                // Drops by one on each retryable exception reply and throws on reaching zero, so
                // at most 100 writes are sent.
                int retryCount = 100;	// loop limit in case of catastrophic failure
                byte[] response;
                do {

                    port.write(cmdMsg);
                	response = new byte[8];
                    int recvLen = port.read(response, 0, 2);
                    // Same framing as readBlock, except that a normal write reply echoes the
                    // register address and value, so 6 more bytes go into an 8-byte buffer.
                    if ((response[1] & 0xFF) > 0x80) {
                    	// error exception: exception code, crc_low, crc_high
                    	recvLen = port.read(response, 2, 3);
                    }
                    else {
                    	// MSB(address), LSB(address), MSB(value), LSB(value), crc_low, crc_high
                    	recvLen = port.read(response, 2, 6);
                    }
                    if (recvLen == 0) SerialPortChannel.reportError(device, port, "Serial comms write timed out on response to "+Device.hexDump(cmdMsg));
                    if (!SerialPortChannel.checkCrc(response)) SerialPortChannel.reportError(device, port, "Serial comms write CRC Error "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
                    if (response[0] != cmdMsg[0]) SerialPortChannel.reportError(device, port, "Serial comms write modbus address mismatch "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
                    if ((response[1] & 0xFF) > 0x80) {
	                    int code = response[2] & 0xFF;
	                  	 // Only exception codes the device reports as retryable cause the command
	                  	 // to be sent again; other codes go to reportError.
	                  	 if (device.isRetryable(code)) {
	                        	// retryable exception: send the command again
	                          if (--retryCount == 0)
	                             throw new Exception(device.getDisplayName()+" device retries exhausted for "+Device.hexDump(cmdMsg));
							Toolbox.log("retry "+(100-retryCount)+"; "+VersionInfo.current().version+" device retryable error ("+code+"), retrying write "+valueData+" to parameter "+param+", ("+Device.hexDump(cmdMsg)+")");
	                  	 }
	                  	 else {
	                  		 SerialPortChannel.reportError(device, port, "Serial comms exception "+errorText(code)+" in response to "+Device.hexDump(cmdMsg));
	                  	 }
                    }
                    else {
                    	// A non-exception reply leaves the loop, and the echo checks below run on
                    	// that last response.
                    	break;
                    }
                } while (retryCount > 0);
                if (response[1] != cmdMsg[1]) SerialPortChannel.reportError(device, port, "Serial comms write function code mismatch "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
                // Rebuilds the 16-bit echoed register address from bytes 2 and 3 and compares it
                // with pam; an echo of 0x00, 0x6C matches pam 108.
                if (((response[2] & 0xFF) << 8 | (response[3] & 0xFF)) != pam) SerialPortChannel.reportError(device, port, "Serial comms write parameter address mismatch "+Device.hexDump(response)+" in response to "+Device.hexDump(cmdMsg));
                
                device.fireOnlineChanged(true);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** rethrow any exception without declaring it */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }

}
