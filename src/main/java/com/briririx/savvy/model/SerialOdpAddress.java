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


/** Tracks serial communications parameter used to connect to an ODP controller,
 * and initiates serial communications cycles.
 */
public class SerialOdpAddress extends DeviceAddress {
    /** The serial port group used to enumerate and open ports.
     */
    private static final SerialPortGroup portGroup = SerialPortChannel.DEFAULT_GROUP;
    /** a menu of baud rates for user configuration of connections to ODP devices.
     */
    final static BaudRate[] baudRates = new BaudRate[] { BaudRate.B9600, BaudRate.B19200,
    		BaudRate.B38400, BaudRate.B57600, BaudRate.B115200};
    /** The baud rate selected by default in the menu.
     */
    final static BaudRate defaultBaudRate = BaudRate.B115200;
    /** Pops up a dialog to configure a serial port connection to an ODP device.
     * @param parent the dialog's parent component
     * @return a serial address, or null if the dialog was cancelled
     * @throws Exception if no serial ports are found or the address is out of range.
     */
    @SneakyThrows
    private static DeviceAddress promptForAddress(Component parent) {
        DeviceAddress addr = null;
        JPanel panel = new JPanel(new GridBagLayout());
        JLabel serialLabel = new JLabel(Toolbox.getString("LABEL_SERIAL_PORT"));
        SerialPortChannel ports[] = SerialPortChannel.listPorts(portGroup);
        if (ports.length == 0) {
            throw new Exception(Toolbox.getString("ERROR_NO_SERIAL_PORTS"));
        }
        JComboBox serialCombo = new JComboBox(ports);
        JLabel baudLabel = new JLabel(Toolbox.getString("LABEL_BAUD_RATE"));
        JComboBox baudCombo = new JComboBox(baudRates);
        baudCombo.setSelectedItem(defaultBaudRate);
        JLabel modbusLabel = new JLabel(Toolbox.getString("LABEL_MODBUS_ADDR"));
        JTextField modbusText = new JTextField("1", 3);
        FileButton driveSetupButton = new FileButton(Toolbox.getString("LABEL_DRIVE_SETUP"), 
        		"ser_setup_odp");


        JLabel bsLabel = new JLabel(Toolbox.getString("MENU_BACKING_STORE"));
        BackingStoreComboBox bsCombo = new BackingStoreComboBox(panel, 
        		Toolbox.getString("TYPE_SHORT_ODP"));	


        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2,2,2,2);
        c.gridy = 0;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(serialLabel, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(serialCombo, c);
        c.gridy = 1;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(baudLabel, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(baudCombo, c);
        c.gridy = 2;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(modbusLabel, c);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(modbusText, c);
        c.gridy = 3;
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(driveSetupButton,c);
        c.gridy = 4;
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        panel.add(bsLabel, c);
        c.insets = new Insets(2,2,2,50);
        c.gridx = 1;
        c.anchor = GridBagConstraints.WEST;
        panel.add(bsCombo, c);
        int n = JOptionPane.showOptionDialog(
                parent,
                panel,
                Toolbox.getString("DIALOG_SERIAL_ODP_TITLE"),
                JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                Toolbox.loadIcon("wrenchQuery.jpg"),
                null,
                modbusText);
        if (n == JOptionPane.OK_OPTION) {
            SerialPortChannel serialPort = (SerialPortChannel)serialCombo.getSelectedItem();
            BaudRate baudRate = (BaudRate)baudCombo.getSelectedItem();
            // A non-numeric entry throws NumberFormatException out of the dialog; the 1..63 range
            // matches parseAddress and the constructor assert.
            int modbusAddr = Integer.parseInt(modbusText.getText().trim());
            // Values outside 1..63 are rejected here rather than relying on the constructor
            // assert, which is off unless assertions are enabled.
            if (modbusAddr < 1 || modbusAddr > 63) 
            	throw new Exception(Toolbox.getString("ERROR_MBUS_ADDR_ODP"));
            addr = new SerialOdpAddress(serialPort, 
            							modbusAddr, 
            							baudRate,
            							bsCombo.selectedFile());
        }
        return addr;
    }
    /** Reconstitute an address from a stringtokenized description.
     * @param st a stringtokenizer.
     * @return a serial port address.
     */
    @SneakyThrows
    private static SerialOdpAddress parseAddress(StringTokenizer st) {
        String portName = st.nextToken();
        // The second field is a baud index resolved by BaudRate.fromIndex, not a rate in bits per
        // second.
        int baudIdx = Integer.parseInt(st.nextToken());
        int addr = Integer.parseInt(st.nextToken());
        // Ensure ports are initialized before trying to use them. 
        SerialPortChannel.listPorts(portGroup);
        SerialPortChannel port = SerialPortChannel.findByName(portName);
        if (port == null) throw new Exception("named serial port not found: " + portName);
        BaudRate br = BaudRate.fromIndex(baudIdx);
        if (br == null) throw new Exception("unknown baud rate index: " + baudIdx);
        // Same 1..63 range as the dialog, so a stored description cannot bring back an address the
        // dialog would refuse.
        if (addr < 1 || addr > 63) throw new Exception("invalid address: " + addr);
        return new SerialOdpAddress(port, addr, br,
        		SerialPortChannel.parseFile(st));
    }
    /**
     * Tokens are consumed in the same order as parseAddress so the third token is the address; a
     * malformed baud field still throws here.
     */
    static String describeSpec(StringTokenizer st) {
        // All options are read, but only the address is used
        // for the short form.
        st.nextToken();
        // Parsed only to advance past and validate the baud field; the value is dropped.
        Integer.parseInt(st.nextToken());
        int addr = Integer.parseInt(st.nextToken());
        return "ODP @ " + addr;
    }
    // member variables
    private final int modbusAddress;
    private final SerialConfig serialConfig;
    private final SerialPortChannel port;
    private final int frameTime;
    private boolean portOpen = false;
    private File backingStore = null;
    
    /** Construct a new, configured serial modbus address.
     * @param port the serial port to use
     * @param modbusAddress the desired address
     * @param br the baud rate to communicate with an ODP drive
     * @param bs if non-null, the backing store for the device's firmware.
     */
    private SerialOdpAddress(SerialPortChannel port, int modbusAddress, BaudRate br, File bs) {
        this.port = port;
        assert ((modbusAddress >= 1) && (modbusAddress <= 63));
        this.modbusAddress = modbusAddress;
        backingStore = bs;
        serialConfig = new SerialConfig(port.portName);
        serialConfig.setBitRate(br.bitsPerSecond);
        serialConfig.setDataBits(3);
        serialConfig.setStopBits(0);
        serialConfig.setParity(0);
        serialConfig.setHandshake(0);
        // Integer division; for example a frameDivisor of 11000 gives 4 + 18 = 22. A faster rate
        // with a larger divisor gives a shorter frame time.
        frameTime = 4 + (11000*18 / br.bitsPerSecond); // frame time plus a fixed turnaround allowance
        // open is done when device is attached
    }
    private void openPort() {
        // Timeout is four frame times but never below 300, so at fast rates the floor of 300
        // governs.
        int maxDelay = (4 * frameTime);
        maxDelay = maxDelay<300 ? 300 : maxDelay;
        // The open happens before portOpen is set, so if open throws the next transfer tries
        // again.
        port.open(this, serialConfig, portGroup, maxDelay);
        portOpen = true;
    }
    /** Close the port.
     * @throws IOException if closing fails.
     */
    @Override
    public void disconnect() {
        port.close(this);
        portOpen = false;
    }
    @Override
    public boolean isEncrypted() {
        return true;
    }
   /** Used to list configured drives.
     * @return the port and modbus address.
     */
    @Override
    public String toString() {
        return this.port + " address " + this.modbusAddress;
    }
	@Override
	public String describe() {
		StringBuffer s = new StringBuffer();
		// Field order here is what describeAddress and parseAddress read back after the type tag;
		// the backing store, when present, comes last as a URI.
		s.append("$ODP");
		s.append("|");
		s.append(port);
		s.append("|");
		s.append(port.getBaudRateIndex());
		s.append("|");
		s.append(modbusAddress);
		if (backingStore != null) {
			s.append("|");
			s.append(backingStore.toURI().toString());
		}
		return s.toString();
	}

    @Override
    public boolean matches(DeviceAddress matchAddress) {
        // Matching uses only the modbus address, unlike equals, which also requires the same port.
        if (!(matchAddress instanceof SerialOdpAddress)) return false;
        SerialOdpAddress odpAddr = (SerialOdpAddress)matchAddress;
        if (this.modbusAddress != odpAddr.modbusAddress) return false;
        return true;
    }

    /** Give up a frame time for every slot on the port but the one we want.
     *
     * @return the retry count.  May be zero.
     */
    @Override
    public int getRetries() {
         // Zero when this is the only slot on the port; each other slot costs one frame time.
         return frameTime * (port.getChannelCount() - 1);
    }
    
    /** Determine equality based on modbus address and serial port. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SerialOdpAddress)) return false;
        SerialOdpAddress serialAddress = (SerialOdpAddress)o;
        if (this.modbusAddress != serialAddress.modbusAddress) return false;
        return (port.equals(serialAddress.port));
    }
    
    /** Determine hash code by hashing port + modbus address. */
    @Override
    public int hashCode() {
        // Consistent with equals, since it uses only the port and the modbus address.
        return this.port.hashCode() + 37 * 37 * 17 * modbusAddress;
    }

    @Override
    @SneakyThrows
    public boolean isCompatible(Device d) {
        // a successful read shows that the device responds
        readBlock(d, 6, TransferType.UINT16_TYPE);
        return true;
    } 
    
    @Override
    public void bootstrap(Device$Factory factory)
        throws FirmwareException, IOException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        int maxDelay = (4 * frameTime);
        maxDelay = maxDelay<300 ? 300 : maxDelay;
        // Opens without setting portOpen, so the first read or write will call openPort again.
        port.open(this, serialConfig, portGroup, maxDelay);
        Device d = DeviceType.create(DeviceType.ODP.getId(), factory);
        if (backingStore != null) {
        	d.getFirmware2().setBackingStore(backingStore);
        }
        Directory.updateDevice(d);
    }
    @Override
    @SneakyThrows
    public byte[] readBlock(Device d, int param, TransferType sdt) {
        // The port is opened lazily on the first transfer, not when the address is built.
        if (!portOpen) openPort();
        // Locking on the shared port keeps a request and its response together when several
        // addresses share one line.
        synchronized(port) {
        	byte[] message = new byte[8];
        	message[0] = (byte)modbusAddress; // modbus station address
        	message[1] = 3; // modbus "read holding registers" function 03h
        	// Parameters are one-based and the register number is zero-based; only the low byte is
        	// kept, so parameter 1 maps to register 0 and 257 also maps to 0.
        	int ptrAddr = (param-1) & 0xFF;
        	message[2] = 0; // parameter address high byte
        	message[3] = (byte)ptrAddr; // parameter address low byte
        	message[4] = 0; // 1 register to read, high byte
        	message[5] = 1; // 1 register to read, low byte
        	SerialPortChannel.addCrc(message);
            // Clears stale bytes left from an earlier timed-out exchange so they are not taken as
            // this reply.
            port.flushInput(); // just in case
            port.write(message);
            byte[] response = new byte[7];
            // The function byte decides how many bytes follow, so it is read before the rest.
            port.read(response,0,2); // address/function
        	int len = 0;
        	// An exception reply is address, function|0x80, code and CRC, 5 bytes, while a normal
        	// reply to one register is 7 bytes.
        	if ((response[1]&0xFF) > 0x80) {
        		len = port.read(response,2,3);
        	} else {
        		len = port.read(response,2,5);
        	}
        	if (len == 0) {
        		SerialPortChannel.reportError(d, port, "Serial comms read timed out in response to " + Device.hexDump(message));
        	}
        	if (!SerialPortChannel.checkCrc(response)) {
        		SerialPortChannel.reportError(d, port, "Serial comms read CRC Error " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
        	}
        	// Checks run in this order so a timeout or CRC fault is reported before the contents
        	// are trusted.
        	if (response[0] != message[0]) {
        		SerialPortChannel.reportError(d, port, "Serial comms read modbus address mismatch " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
        	}
        	// if response[1] == modbus exception (0x83), look for error details
        	if ((response[1] & 0xFF) > 0x80) {
        		SerialPortChannel.reportError(d, port, "Serial comms exception " + errorText(response[2]) + " in response to " + Device.hexDump(message));
        	}
        	if (response[1] != message[1]) {
        		SerialPortChannel.reportError(d, port, "Serial comms read function code mismatch " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
        	}
        	// One register was requested, so the byte count must be 2, with the value at offsets 3
        	// and 4.
        	if (response[2] != 2) { // we only ever read one register of two bytes
        		SerialPortChannel.reportError(d, port, "Serial comms read byte length error " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
        	}
        	d.fireOnlineChanged(true);
        	return sdt.slice(response, 3);
        }
    }
    @Override
    @SneakyThrows
    public void writeBlock(Device d, int param, TransferType sdt, byte[] bval) {
        if (!portOpen) openPort();
        synchronized(port) {
        	byte[] message = new byte[8];
        	message[0] = (byte)modbusAddress; // modbus station address
        	message[1] = 6; // modbus "write holding register" function 06h
        	int ptrAddr = (param-1) & 0xFF;
        	message[2] = 0; // parameter address high byte
        	message[3] = (byte)ptrAddr; // parameter address low byte
        	// Fills bytes 4 and 5 with the value; the CRC must be appended afterwards since it
        	// covers them.
        	sdt.fillPayload(d, param, message, 4, bval);
        	SerialPortChannel.addCrc(message);
            port.flushInput(); // just in case
            // Only errors the device calls retryable are retried, at most 99 times before an
            // exception; other errors go to fail.
            int retries = 100;
            int len = 0;
            byte[]response; 
            while (true) {
            	port.write(message);
            	response = new byte[8];
            	port.read(response, 0, 2); // address/function
            	if ((response[1] & 0xFF) > 0x80) {
            		len = port.read(response, 2, 3); // rest of error response
            	} else {
            		// A normal reply to function 06h echoes the 8-byte request.
            		len = port.read(response, 2, 6); // rest of normal response; length is same as request
            	}
            	if (len == 0) {
            		SerialPortChannel.reportError(d, port, "Serial comms write timed out on response to " + Device.hexDump(message));
            	}
            	if (!SerialPortChannel.checkCrc(response)) {
            		SerialPortChannel.reportError(d, port, "Serial comms write CRC Error " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
            	}
            	if (response[0] != message[0]) {
            		SerialPortChannel.reportError(d, port, "Serial comms write modbus address mismatch " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
            	}
            	// if response[1] == modbus exception (0x86), look for error details
            	if ((response[1] & 0xFF) > 0x80) {
            		int modbusError = response[2] & 0xFF;
            		if (d.isRetryable(modbusError)) {
            			if (--retries == 0) {
            				throw new Exception(d.getDisplayName() + " device retries exhausted for " + Device.hexDump(message));
            			}
            			String emsg = VersionInfo.current().version + 
            					" device retryable error (" + modbusError + "), retrying write " + bval + " to parameter " + param + ", (" + Device.hexDump(message) + ")";
            			Toolbox.logFine("retry " + (100-retries) + "; " + emsg);
            		} else {
            			SerialPortChannel.reportError(d, port, "Serial comms exception " + errorText(modbusError) + " in response to " + Device.hexDump(message));
            		}
            	} else {
            		break;
            	}
            }
        	// Checked after the loop, which only exits on a non-exception reply.
        	if (response[1] != message[1]) {
        		SerialPortChannel.reportError(d, port, "Serial comms write function code mismatch " + Device.hexDump(response) + " in response to " + Device.hexDump(message));
        	}
        	// The echoed register address must equal the one sent; the high byte sent was always
        	// 0.
        	if (   ((response[2] & 0xFF) << 8 | (response[3] & 0xFF))
        		  != ptrAddr) {
            	SerialPortChannel.reportError(d, port, "Serial comms write parameter address mismatch " + Device.hexDump(response) + " in response to " + Device.hexDump(message));       			
        	}
        	d.fireOnlineChanged(true);
        }
    }
}
