/*
 * Decodes one device's reply packet into a network address, netmask, router and 24-bit serial,
 * choosing one of three byte layouts by the code in byte 4; error codes and unknown codes are
 * thrown instead. After construction, queryDeviceType and queryFirmware send commands that carry
 * the serial and name this entry as listener. onResponse then fills in deviceType and
 * firmwareVersion, which toString and the list row show. The row panel attaches addressField,
 * which newAddress reads.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.ConfigReader;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceResponseException;
import com.briririx.savvy.model.DeviceTransport;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.ResponseListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.JTextField;

/**
 * Table row in the NetworkSetupDialog.
 */

class DeviceEntry implements ResponseListener {
	/**
	 * Taken from the address the reply came from, not from the packet; the three fields below are
	 * the settings the device reports about itself.
	 */
	final int address;		// old address (as a 32-bit integer)
	private final int ipAddress;		// ip address (as a 32-bit integer)
	private final int netmask;			// netmask (as a 32-bit integer)
	private final int router;			// router (as a 32-bit integer)
	final int serial;			// device serial number (24-bit)
	/**
	 * Stays null until a type reply reaches onResponse; toString and the list row both check for
	 * null.
	 */
	DeviceType deviceType = null;
	/**
	 * Stays -1 until a firmware reply arrives; toString prints it only when it is above zero.
	 */
	private int firmwareVersion = -1;
	public byte[] rawResponse = null;
	/**
	 * Set by EntryListPanel.createRow; while it is null, newAddress returns null.
	 */
	JTextField addressField = null;
	
	/**
	 * Orders entries by ascending serial, so that entries with equal serials end up next to each
	 * other when the dialog removes duplicates.
	 */
	public static final Comparator SERIAL_ORDER = new SerialComparator(); 

	/**
	 * Pull out the address, netmask, router and serial number from the response packet.
	 *
	 * @param addr Network address of the device.
	 * @param response The response packet.
	 */
	
	DeviceEntry(DeviceAddress addr, byte[] response) {
		// Every branch must assign all four final fields or throw. Checked exceptions, such as
		// IOException from the gzip or XML read, are rethrown unchanged through sneakyThrow, so
		// the constructor declares none.
		try {
			this.address = Device.addressToInt(addr.getInetAddress());
			
			// Serial in bytes 5-7, then three big-endian 32-bit words from offset 8: address 8-11,
			// netmask 12-15, router 16-19. The & 0xff stops sign extension: a byte 0xC0 would
			// otherwise widen to 0xFFFFFFC0 and corrupt the upper bits.
			if (response[4]==(byte)'#') {	// datagram reply
				int i = 8;
				ipAddress = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				netmask = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				router = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				// Big-endian, so bytes 5-7 = 01 02 03 give serial 0x010203.
				serial = ((response[5] & 0xff) << 16)
					| ((response[6] & 0xff) <<  8)
					| (response[7] & 0xff);
			}
			else if (response[4]==(byte)'=') {	// variant datagram reply
				// In this layout the three words sit at 69-72, 73-76 and 77-80.
				int i = 69;
				ipAddress = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				netmask = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				router = ((response[i] & 0xff) << 24)
					| ((response[i+1] & 0xff) << 16)
					| ((response[i+2] & 0xff) <<  8)
					| (response[i+3] & 0xff);
				i += 4;
				// Read in reverse order here: bytes 25=03, 26=02, 27=01 also give 0x010203.
				serial = ((response[27] & 0xff) << 16)
					| ((response[26] & 0xff) <<  8)
					| (response[25] & 0xff);
			}
			else if (response[4]==(byte)'q') { // get-config reply
				// Bytes 5-6 hold a big-endian length, and that many bytes of gzip-compressed XML
				// properties follow from offset 7. For example, 0x01 0x2C means 300 bytes starting
				// at offset 7.
				Properties p = new Properties();
				int size = ((response[5] & 0xff) << 8) | (response[6] & 0xff);
				ByteArrayInputStream bais = new ByteArrayInputStream(response, 7, size);
				GZIPInputStream gis = new GZIPInputStream(bais);
				p.loadFromXML(gis);
				ipAddress = Device.addressToInt(ConfigReader.readAddress(p, "core.address"));
				netmask = Device.addressToInt(ConfigReader.readAddress(p, "core.netmask"));
				router = Device.addressToInt(ConfigReader.readAddress(p, "core.router"));
				serial = Device.parseSerial(
					p.getProperty("system.serial"));
			}
			else {
				// error replies from the device
				if (response[4]==(byte)0x82) {
					throw new DeviceResponseException(response, addr);
				}
				if (response[4]==(byte)0x83) {
					throw new DeviceResponseException(response, addr);
				}
				throw new Exception("Unexpected response: " + Device.bytesToHex(response));
			}
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}
	
	/**
	 * Serial, two spaces, then address, followed by type and firmware only when they are known,
	 * e.g. "... is a X with firmware 0x1a3".
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(Device.serialToString(serial));
		sb.append("  ");
		sb.append(Device.addressToString(address));
		if (deviceType!=null) {
			sb.append(" is a ");
			sb.append(deviceType);
		}
		if (firmwareVersion > 0) {
			sb.append(" with firmware 0x");
			sb.append(Integer.toHexString(firmwareVersion));
		}
		return sb.toString();
	}
	
	public String displayAddress() {
		return Device.addressToString(address);
	}
	
	/**
	 * @return the replacement address for this entry, based on what's in the addressField.
	 */
	
	public InetAddress newAddress() {
		if (addressField==null) return null;
		else                    return Device.parseAddress(addressField.getText().trim());
	}

	public InetAddress currentAddress() throws UnknownHostException {
		return Device.intToAddress(address);
	}
	
	/**
	 * Bytes 0-2 are zero and byte 3 is 1. Bytes 4-6 hold the serial high byte first, so serial
	 * 0x010203 gives 01 02 03. Passing this as listener routes the reply to onResponse.
	 */
	public void queryDeviceType() throws IOException {
		byte[] cmd = new byte [10];
		cmd[3] = 0x01;
		cmd[4] = (byte)(serial >>> 16);
		cmd[5] = (byte)(serial >>> 8);
		cmd[6] = (byte)serial;
		cmd[7] = (byte)0x81;
		cmd[8] = (byte)0x02;
		cmd[9] = (byte)0x82;
		DeviceTransport.send(cmd, this);
		
	}

	/**
	 * Same header and serial layout as queryDeviceType, followed by two command bytes.
	 */
	public void queryFirmware() throws IOException {
		byte[] cmd = new byte [9];
		cmd[3] = 0x01;
		cmd[4] = (byte)(serial >>> 16);
		cmd[5] = (byte)(serial >>> 8);
		cmd[6] = (byte)serial;
		cmd[7] = (byte)0x82;
		cmd[8] = (byte)0x02;
		DeviceTransport.send(cmd, this);
	}
	
	@Override
	public void onResponse(DeviceAddress addr, int length, byte[] response) {
		try {
			if ((response[3] == (byte)0x81)
				&& (response[4]==(byte)0x03)
				&& (response[5]==(byte)0x83)) {
				deviceType = DeviceType.forCode((int)response[6] & 0xff);
			}
			else if ((response[3] == (byte)0x82)
						&& (response[4]==(byte)0x03)) {
				firmwareVersion =
					((response[5] & 0xff) << 8) | (response[6] & 0xff);
			}
		}
		catch (Exception e) { Toolbox.logException(e); }
	}
	
	// rethrows any throwable unchanged without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original object is thrown unchanged. The
		// RuntimeException return type lets the caller write "throw sneakyThrow(t)", which tells
		// the compiler the constructor ends there.
		throw (T) thrown;
	}
	
}
