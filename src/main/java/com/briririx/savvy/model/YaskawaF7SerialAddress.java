package com.briririx.savvy.model;

import Serialio.SerialConfig;

import com.briririx.savvy.Toolbox;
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
 * Device address for a Yaskawa F7 reached over a serial port with Modbus RTU, one holding register
 * per request, restricted to Modbus addresses 0x01 to 0x20.
 */
public class YaskawaF7SerialAddress extends DeviceAddress {
	
	// Yaskawa F7 serial port settings
	
	final static BaudRate
		BAUD_RATES[] = new BaudRate[] {
			BaudRate.B9600,
			BaudRate.B19200,
			BaudRate.B38400,
			BaudRate.B57600,
			BaudRate.B115200,
		},
		DEFAULT_BAUD_RATE = BaudRate.B115200;
	
	/**
	 * The defaults below must be members of these arrays, or the setSelectedItem calls in the
	 * dialogs leave a different item selected.
	 */
	final static Parity
		PARITIES[] = new Parity[] {
			Parity.NONE,
			Parity.EVEN,
			Parity.ODD
		},
		DEFAULT_PARITY = Parity.NONE;
	
	// configFile is an alternate parameter definition file to attach to the
	// device's firmware, or null.
	private File configFile = null;
	
	static private final SerialPortGroup portFamily =
			SerialPortChannel.DEFAULT_GROUP;

	
	// responseTimeout is computed in the constructor and then never changed:
	private final int address, responseTimeout;
	private final SerialConfig serialConfig;
	private final SerialPortChannel serialPort;
	private boolean opened = false;

	
	/**
	 * Shows the settings dialog and returns the new address, or null on cancel; a bad hex address
	 * or no ports throws out of here unchecked.
	 */
	@SneakyThrows
	static private DeviceAddress promptForAddress(Component parent) {
		DeviceAddress addr = null;
		JPanel p = new JPanel(new GridBagLayout());

        JLabel portMsg = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
        SerialPortChannel [] ports = SerialPortChannel.listPorts(portFamily);
        if (ports.length == 0) {
        	throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
        }
		JComboBox portSelect = new JComboBox(ports);
        
        JLabel baudMsg = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
        JComboBox baudChoice = new JComboBox(BAUD_RATES);
        baudChoice.setSelectedItem(DEFAULT_BAUD_RATE);

        JLabel parityMsg = new JLabel(Toolbox.getString("LABEL_PARITY"));
        JComboBox parityChoice = new JComboBox(PARITIES);
        parityChoice.setSelectedItem(DEFAULT_PARITY);
        
        JLabel modbusAddrMsg = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
        // Hex text, so "1F" is Modbus address 31; it is parsed with radix 16 after OK.
        JTextField modbusAddress = new JTextField("1F", 3);
        
        // Add a drive set-up button to the dialog:
        
        FileButton setupButton = new FileButton(
        		Toolbox.getString("LABEL_DRIVE_SETUP"), "ser_setup_yF7");
        
        // Add the necessary widgets for selecting a backing store file:
        
        JLabel backingStoreMsg = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));
        BackingStoreComboBox backingStore = new BackingStoreComboBox(p,
        		Toolbox.getString("TYPE_SHORT_YASKAWA_F7"));
        
        // Lay out the widgets:
        
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 2, 2, 2);
        
        gc.gridy = 0;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        p.add(portMsg, gc);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        p.add(portSelect, gc);
        
        gc.gridy = 1;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        p.add(baudMsg, gc);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        p.add(baudChoice, gc);
        
        gc.gridy = 2;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        p.add(parityMsg, gc);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        p.add(parityChoice, gc);
        
        gc.gridy = 3;
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        p.add(modbusAddrMsg, gc);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        p.add(modbusAddress, gc);

		gc.gridy = 4;
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		p.add(setupButton, gc);
		
		gc.gridy = 5;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.EAST;
		p.add(backingStoreMsg, gc);
		gc.insets = new Insets(2, 2, 2, 50); // Pad right side
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.WEST;
		p.add(backingStore, gc);
        
        // modbusAddress is passed as the initial value so it gets the focus when the dialog opens.
        if (JOptionPane.showOptionDialog(parent,
        		p, Toolbox.getString("DIALOG_SERIAL_YF7_TITLE"),
        		JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                Toolbox.getIcon("wrenchQuery.jpg"), null, modbusAddress)
        		== JOptionPane.OK_OPTION) {
            
            SerialPortChannel sp = (SerialPortChannel) portSelect.getSelectedItem();
            BaudRate br = (BaudRate) baudChoice.getSelectedItem();
            Parity par = (Parity) parityChoice.getSelectedItem();
            
            // A non-hex entry throws NumberFormatException here rather than the localized range
            // error below.
            int a = Integer.parseInt(modbusAddress.getText().trim(), 16);
            if (a < 0x01 || a > 0x20) {
            	throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_YF7"));
            }
            
            addr = new YaskawaF7SerialAddress(sp, a, br, par,
            		backingStore.selectedFile());
        }
        return addr;
	}

	
	/**
	 * Creates a YaskawaF7SerialAddress given tokens obtained from a
	 * StringTokenizer of a String previously produced by describe().
	 * 
	 * @param tokens tokens produced by a StringTokenizer.
	 */
	
	@SneakyThrows
	static private YaskawaF7SerialAddress parseAddress(StringTokenizer tokens) {
		
		String portName = tokens.nextToken();
		int brIdx = Integer.parseInt(tokens.nextToken());
		int parIdx = Integer.parseInt(tokens.nextToken());
		int a = Integer.parseInt(tokens.nextToken(), 16);
		// List the ports before looking one up by name:
		SerialPortChannel.listPorts(portFamily);
		SerialPortChannel sp = SerialPortChannel.findByName(portName);
		if (sp == null) {
			throw new Exception("named serial port not found: " + portName);
		}
		BaudRate br = BaudRate.fromIndex(brIdx);
		if (br == null) {
			throw new Exception("unknown baud rate index: " + brIdx);
		}
		Parity par = Parity.fromIndex(parIdx);
		if (par == null) {
			throw new Exception("unknown parity index: " + parIdx);
		}
		// Same 1..0x20 range as the dialog, checked before the constructor's assert.
		if ((a < 1) || (a > 0x20)) {
			throw new Exception("invalid address: " + a);
		}
		return new YaskawaF7SerialAddress(sp, a, br, par,
				SerialPortChannel.parseFile(tokens));
	}
	
	
	/**
	 * Consumes the same four tokens as parseAddress so the hex address is read from the right
	 * position; a missing token throws NoSuchElementException.
	 */
	static String describeSpec(StringTokenizer tokens) {
		tokens.nextToken();
		Integer.parseInt(tokens.nextToken());
		Integer.parseInt(tokens.nextToken());
		int a = Integer.parseInt(tokens.nextToken(), 16);
		
		// Only the Modbus address is shown; the port name is skipped.
		
		return "Yaskawa F7 @ " + Integer.toHexString(a);
	}
	
	
	/**
	 * Creates a YaskawaF7SerialAddress with the given parameters.
	 * 
	 * @param serialPort serial port for this connection
	 * @param address Modbus Slave address
	 * @param baudRate serial communication baud rate
	 * @param parityChoice serial communication parity
	 * @param configFile an alternate device definition file to load, or null
	 */
	
	private YaskawaF7SerialAddress(SerialPortChannel serialPort, int address,
			BaudRate baudRate, Parity parityChoice, File configFile) {
		this.serialPort = serialPort;
		assert address >= 1 && address <= 32;
		this.address = address;
		this.configFile = configFile;
		
		// Precompute the SerialConfig object to avoid repetitive object creation
		// (8 data bits, 1 stop bit, no handshaking):
		serialConfig = new SerialConfig(serialPort.portName);
		serialConfig.setBitRate(baudRate.bitsPerSecond);
		serialConfig.setDataBits(3);
		serialConfig.setStopBits(0);
		serialConfig.setParity(parityChoice.value);
		serialConfig.setHandshake(0);

		// How long we wait for a response to a request, scaled by the baud
		// rate's period:
		
		int characterTime = baudRate.bitsPerSecond;
		// The response timeout falls as the baud rate's period grows; for a period of 1760 it is 5
		// + 100 = 105.
		responseTimeout = 5 + 176000 / characterTime;
	}
	
	
	/**
	 * Lazily opens the port on-demand if not already opened.
	 */

	private void openPort() {
        // Tell SerialPortChannel how long to wait for a response to a request.
        int deviceTimeout = 2 * 2 * responseTimeout;
        if (deviceTimeout < 300) {
                deviceTimeout = 300;
        }

        // opened is set only after open returns, so a throwing open is tried again on the next
        // request.
        serialPort.open(this, serialConfig, portFamily, deviceTimeout);
		opened = true;
	}
	
	
    @Override
    public void disconnect() {
    	serialPort.close(this);
    	opened = false;
    }
	
	
    /**
     * @return true, since the drive has to be polled.
     */
    @Override
    public boolean isEncrypted() {
    	return true;
    }
    
    
	@Override
	public String toString() {
		// Prepending "" makes a null serialPort print as "null" instead of throwing.
		return "" + serialPort + " address " + address;
	}

	
	/**
	 * Formats this DeviceAddress in a format suitable for storage in an
	 * external file.
	 * 
	 * @return a string such that a StringTokenizer provided to parseAddress()
	 * yields the same kind of DeviceAddress as the source object.
	 */
	@Override
	public String describe() {
		StringBuffer buf = new StringBuffer();
		buf.append("$YF7");
		buf.append("|");
		buf.append(serialPort);
		buf.append("|");
		buf.append(serialPort.getBaudRateIndex());
		buf.append("|");
		buf.append(serialPort.getParityIndex());
		buf.append("|");
		buf.append(Integer.toHexString(address));
		
		if (configFile != null) {
			buf.append("|");
			buf.append(configFile.toURI().toString());
		}
		
		return buf.toString();
	}
	
	
	/**
	 * @return true if other is a Yaskawa F7 serial address with the same
	 * Modbus address.
	 */
	@Override
	public boolean matches(DeviceAddress other) {
		if (! (other instanceof YaskawaF7SerialAddress)) {
			return false;
		}
		YaskawaF7SerialAddress a = (YaskawaF7SerialAddress) other;
		
		if (this.address != a.address) {
			return false;
		}
		return true; // Port doesn't matter
	}
	
	
	/**
	 * @return the response timeout times one less than the port count.
	 */
	@Override
	public int getRetries() {
		return responseTimeout * (serialPort.getChannelCount() - 1);
	}
	
	
	/**
	 * equals and hashCode both use address and port, so they agree.
	 */
	@Override
	public boolean equals(Object o) {
		if (! (o instanceof YaskawaF7SerialAddress)) {
			return false;
		} else {
			YaskawaF7SerialAddress addr = (YaskawaF7SerialAddress) o;
			if (this.address != addr.address) {
				return false;
			}
			return this.serialPort.equals(addr.serialPort);
		}
	}
	
	
	@Override
	public int hashCode() {
		return 37 * (629 * address) + serialPort.hashCode();
	}
	
	
	/**
	 * Reads register 0x43 to establish communication with the device.
	 */
	
	@Override
	@SneakyThrows
	public boolean isCompatible(Device device) {
		// Any failure to read this register is reported from readValue; reaching the return means
		// the read went through.
		readBlock(device, 0x43, TransferType.UINT16_TYPE);
		return true;
	}
	
	
	/**
	 * Opens the serial port and creates the device, attaching the config file
	 * if there is one.
	 */
	
	@Override
	public void bootstrap(Device$Factory f)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Same timeout rule as openPort, but opened is not set, so the first readValue or
        // writeValue opens the port again.
        int deviceTimeout = 2 * 2 * responseTimeout;
        if (deviceTimeout < 300) {
                deviceTimeout = 300;
        }
		serialPort.open(this, serialConfig, portFamily, deviceTimeout);
		Device d = DeviceType.create(DeviceType.YASKAWA_F7.getId(), f);
		
		// Attach the supplied config file if there is one:
		
		if (configFile != null) {
			d.getFirmware2().setBackingStore(configFile);
		}
		Directory.updateDevice(d);
	}
	
	
    /**
     * Reads the value of the given holding register.
     * 
     * @param register Modbus holding register number
     * @param dataTransfer extracts the value from the response
     * @return the value bytes of the response
     */
    
    @Override
    @SneakyThrows
    public byte [] readBlock(Device device, int register,
    		TransferType dataTransfer) {
    	if (! opened) {
    		openPort();
    	}
        // Locking the shared port keeps each request and its response together when several
        // addresses share one port.
        synchronized (serialPort) {
        	// Request frame: address, function, register high and low, count 1, two CRC bytes
        	// filled in by addCrc.
        	byte [] buf = new byte[8];
	        buf[0] = (byte) address;
	        buf[1] = (byte) 0x03; // Function code 03 Read Holding Registers
	        buf[2] = (byte) (register >>> 8);
	        buf[3] = (byte) (register);
	        buf[4] = (byte) 0;
	        buf[5] = (byte) 1;
	        SerialPortChannel.addCrc(buf);
	        
	     	// Discard any stale responses from the input buffer:
	        
	        serialPort.flushInput();
	        serialPort.write(buf);
	        
	        // A normal reply is 7 bytes: address, function, byte count 2, two value bytes, CRC.
	        byte [] response = new byte[7];
        	int readResult = serialPort.read(response, 0, 2); // Read thru function code
        	
        	// An exception response has three more bytes (exception code and
        	// CRC); a normal one has five (byte count, value and CRC).
        	
        	if ((response[1] & 0xFF) > 0x80) {
        		readResult = serialPort.read(response, 2, 3);
        	} else {
	        	readResult = serialPort.read(response, 2, 5);
        	}
        	
	        // Only the last read's result is checked; a timeout on the first two bytes shows up
	        // through the later checks.
	        if (readResult == 0) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms read timed out in response to " +
	        			Device.hexDump(buf));
	        }
        	
	        if (! SerialPortChannel.checkCrc(response)) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms read CRC Error " +
	        			Device.hexDump(response) + " in response to " +
	        			Device.hexDump(buf));
	        }
	        
	        if (response[0] != buf[0]) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms read modbus address mismatch " +
	        			Device.hexDump(response) + 
	        			" in response to " + Device.hexDump(buf));
	        }
	        
	        // Report a Modbus exception response:
	        
        	if ((response[1] & 0xFF) > 0x80) {
        		SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms exception " +
	        			errorText(response[2]) +
	        			" in response to " + Device.hexDump(buf));
	        }
	        
	        if (response[1] != buf[1]) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms read function code mismatch " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        // One register was requested, so the byte count must be 2.
	        if (response[2] != 2) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms read byte length error " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        device.fireOnlineChanged(true);
	        // The value starts at offset 3, right after the byte count.
	        return dataTransfer.slice(response, 3);
        }
    }
    
    
    /**
     * Writes the given holding register.
     * 
     * @param register Modbus holding register number
     * @param rawValue raw value to write, in appropriate units for device
     */
    
    @Override
    @SneakyThrows
    public void writeBlock(Device device, int register,
    		TransferType dataTransfer, byte [] rawValue) {
    	if (! opened) {
    		openPort();
    	}
        synchronized (serialPort) {
            byte [] buf = new byte[8];
            buf[0] = (byte) address;
            buf[1] = (byte) 0x06; // Function code 06-- Preset Single Register
            
            buf[2] = (byte) (register >>> 8);
            buf[3] = (byte) (register);
            
            // The value fills bytes 4 and 5, ahead of the CRC.
            dataTransfer.fillPayload(device, register, buf, 4, rawValue);
            SerialPortChannel.addCrc(buf);
            
            // Discard any stale responses from the input buffer:
            
	        serialPort.flushInput();
	        serialPort.write(buf);
	        
	        // A normal write reply echoes the whole 8-byte request.
	        byte [] response = new byte[8];
        	int readResult = serialPort.read(response, 0, 2); // Read thru function code

	        // An exception response has three more bytes (exception code and
        	// CRC); a normal one has six (register address, value and CRC).
	        
        	if ((response[1] & 0xFF) > 0x80) {
        		readResult = serialPort.read(response, 2, 3);
        	} else {
            	// Attempt to read the entire response; it's still 8 bytes
	        	readResult = serialPort.read(response, 2, 6);
        	}
        	
	        if (readResult == 0) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms write timed out on response to " +
	        			Device.hexDump(buf));
	        }
        	
	        if (! SerialPortChannel.checkCrc(response)) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms write CRC Error " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        if (response[0] != buf[0]) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms write modbus address mismatch " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        // Report a Modbus exception response:
	        
	        if ((response[1] & 0xFF) > 0x80) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms exception " +
	        			errorText(response[2]) +
	        			" in response to " + Device.hexDump(buf));
	        }
	        
	        if (response[1] != buf[1]) {	        	
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms write function code mismatch " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        // The response echoes the register address:
	        
        	int echoRegister = ((response[2] & 0xFF) << 8) | (response[3] & 0xFF);
	        
        	if (echoRegister != register) {
	        	SerialPortChannel.reportError(device, serialPort,
	        			"Serial comms write parameter address mismatch " +
	        			Device.hexDump(response) 
	        			+ " in response to " + Device.hexDump(buf));
	        }
	        
	        device.fireOnlineChanged(true);
        }
    }
}
