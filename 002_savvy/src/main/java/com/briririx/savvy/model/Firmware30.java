package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import lombok.SneakyThrows;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Device model backed by a cached copy of the device EEPROM image; reads come from the cache and
 * writes go to the device inside a session.
 */
public class Firmware30 extends Firmware implements PacketReceiver {

	/**
	 * Replaced wholesale by the updater thread, so readers may see either the old or the new image
	 * but never a partly written one.
	 */
	protected byte[] eeprom;
	// Asynchronous update manager.  Started when a parameter acknowledgment
	// from the device reports a transaction-management version different
	// from the cached one.
	FirmwareUpdater updater = null;
	/**
	 * Zero-length array used only as a monitor object so creation and clearing of the updater
	 * happen atomically.
	 */
	int updateLock[] = new int[0];
	
	protected Firmware30(Device d, int version) {
		super(d, version);
		// Fills the cache at construction, so every getter below assumes a full image and indexes
		// it without bounds checks.
		eeprom = pollData();
	}
	
	@Override
	public String toString() {
		return "Firmware30 " + device;
	}

	@Override
	protected byte[] readExtra() {
		byte[] programBytes = new byte[16];
		programBytes[3] = (byte) 0x82;
		programBytes[4] = 14;
		// The reply is read from index 11 down to 5, so it must be at least 12 bytes long.
		byte[] acknowledgment = sendWithRetry(programBytes);
		// Bit 0x08 of byte 5 is the same flag readDescription reports as the transaction lock;
		// with it clear there is no holder to report, so null is returned.
		if ((acknowledgment[5] & 0x08) == 0)
			return null;
		// Four address bytes followed by a two-byte port, the layout readDescription prints as
		// a.b.c.d:port.
		return new byte[] { acknowledgment[6], acknowledgment[7],
				acknowledgment[8], acknowledgment[9],
				acknowledgment[10], acknowledgment[11] };
	}
	
	@Override
	public int getCapacity() {
		// Stored least significant byte first, so the bytes are passed in reverse order.
		return Device.packThreeBytes(eeprom[376], eeprom[375], eeprom[374]);
	}
	
	@Override
	public NetworkSettings getSettings() {
		NetworkSettings result = new NetworkSettings();
		// Address bytes are stored in reverse order in the image.
		result.ipAddress = Device.bytesToInet(eeprom[380], eeprom[379],
				eeprom[378], eeprom[377]);
		return result;
	}
	
	@Override
	public String getDescription() {
		String result = null;
		try {
			// Masking keeps a length byte above 127 from turning negative; anything outside 1..32
			// gives null instead of reading past the 32-byte field.
			int nbytes = eeprom[382] & 0xFF;
			if (nbytes > 0 && nbytes <= 32)
				result = new String(eeprom, 390, nbytes, "UTF-8");
		} catch (Exception e) {
			Toolbox.reportException(e);
		}
		return result;		
	}
	
	@Override
	public String getLabel() {
		String result = "";
		try {
			// Same check for the 16-byte field, except that an empty or oversized length gives ""
			// rather than null.
			int nbytes = eeprom[383] & 0xFF;
			if (nbytes > 0 && nbytes <= 16)
				result = new String(eeprom, 422, nbytes, "UTF-8");
		} catch (Exception e) {
			Toolbox.reportException(e);
		}
		return result;
	}
	
	@Override
	public String getSerialNumber() {
		return Integer.toString(eeprom[381] & 0xff);
	}
	
	@Override
	public int getDeviceChannelLimit() {
		return 16;
	}
	
	HostEndpoint readOutgoing(byte[] data, int i) {
		if (!isOutgoingEnabled(data, i))
			return null;
		// Eight bytes per outgoing entry: a two-byte value, two single bytes, then four address
		// bytes. Entry 2, for example, starts at 518.
		int offset = 502 + i * 8;
		return new HostEndpoint(
				Device.combineBytes(data[offset], data[offset+1]),
				data[offset+2] & 0xFF,	data[offset+3] & 0xFF,
				Device.bytesToIpAt(data, offset+4));
	}
	
	private static boolean isOutgoingEnabled(byte[] data, int i) {
		// A clear bit 0 means the slot is in use, so 0xFF marks the slot as free.
		return (data[486 + i] & 0x01) == 0x00;
	}
	
	@Override
	public int getDeviceParameterLimit() {
		return 16;
	}
	
	Hop readIncoming(byte[] data, int i) {
		if (!isIncomingEnabled(data, i))
			return null;
		// Two bytes per incoming entry; the enable flags are a separate block of one byte each
		// starting at 470.
		int offset = 438 +  i * 2;
		return new Hop(
				Device.combineBytes(data[offset], data[offset+1]));
	}
	
	private static boolean isIncomingEnabled(byte[] data, int i) {
		return (data[470 + i] & 0x01) == 0x00;
	}

	@Override
	protected Hop getParameterSlot(int i) {
		if (i < 0 || i >= getParameterCount())
			return null;
		return readIncoming(eeprom, i);
	}

	@Override
	protected HostEndpoint getChannelSlot(int i) {
		if (i < 0 || i >= getChannelCount())
			return null;
		return readOutgoing(eeprom, i);
	}
	
	@Override
	protected int findAddressIndex(InetAddress host, int port) {
		for (int i = 0; i < getChannelCount(); i++) {
			HostEndpoint entry = readOutgoing(eeprom, i);
			// Disabled slots give null and are skipped; the first match wins.
			if (entry!= null && entry.port == port && entry.address.equals(host))
				return i;
		}
		return -1;
	}

	@Override
	@SneakyThrows
	public void setName(String newName)
	{
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			byte[] rawNameBytes = newName.getBytes("UTF-8");
			// The length is checked before any register is written, so a name that is too long
			// changes nothing on the device.
			if (rawNameBytes.length > 32)
				throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
			// The length register is written before the bytes, matching how the reading side uses
			// the length to bound the data it reads.
			writeRegister(8, rawNameBytes.length);
			for (int i = 0; i < rawNameBytes.length; i++)
				writeRegister(16 + i, rawNameBytes[i]);
		} finally {
			endSession();
		}
	}
	
	@Override
	@SneakyThrows
	public void loadFromFile(String file, boolean topLevel) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			byte[] rawNameBytes = file.getBytes("UTF-8");
			if (rawNameBytes.length > 16)
				throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
			writeRegister(9, rawNameBytes.length);
			for (int i = 0; i < rawNameBytes.length; i++)
				writeRegister(48 + i, rawNameBytes[i]);
		} finally {
			endSession();
		}
	}
	
	@Override
	public void setSerialNumber(String s) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			writeRegister(7, Integer.parseInt(s));
		} finally {
			endSession();
		}
	}
	
	@Override
	@SneakyThrows
	public void setTarget(int group, int length, int unit, InetAddress host) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			byte[] data = pollData();
			int c = 0;
			// Works from a fresh poll rather than the cache, so a slot filled by another host
			// since the last update is not reused.
			while (c < getChannelCount() && isOutgoingEnabled(data, c))
				c++;
			if (c >= getChannelCount())
				throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
			// Register numbering differs from image offsets: the outgoing entry registers at 128
			// appear in the image at 502, which is 374 bytes higher.
			int offset = 128 + c * 8;
			writeRegister(offset, (byte) (group >>> 8));
			writeRegister(offset + 1, (byte) group);
			writeRegister(offset + 2, (byte) length);
			writeRegister(offset + 3, (byte) unit);
			byte[] bytes = host.getAddress();
			writeRegister(offset + 4, bytes[0]);
			writeRegister(offset + 5, bytes[1]);
			writeRegister(offset + 6, bytes[2]);
			writeRegister(offset + 7, bytes[3]);
			// Writing 0 to the flag register clears bit 0, which marks the slot as in use;
			// setOffset writes -1 to free it.
			writeRegister(112 + c, 0);
			writeParameterByte(176 + c, 1);
			writeParameterByte(35, computeStatus(c, readParameterByte(35)));
			device.writeWordBlock(c, group, length);
		} finally {
			endSession();
		}
	}
	
	private int computeStatus(int c, int evtcount) {
		// Keeps the high nibble of the current value and puts the slot number plus one in the low
		// nibble. With 0x30 and slot 2 the result is 0x33.
		int status = (evtcount & 0xf0) + c + 1;
		if (status == 256) {
			int wrapped = 0x00;
		}
		if (status == 1) {
			int adjusted = 0x11;
		}
		return status;
	}
	
	@Override
	public void setOffset(int offset) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			// Frees the outgoing slot, the reverse of the flag write in setTarget.
			writeRegister(112 + offset, -1);
			writeParameterByte(176 + offset, 0);
			device.clearParam(offset);
		} finally {
			endSession();
		}			
	}
	
	@Override
	public void setValue(int offset, int value) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			byte[] imageData = pollData();
			// The register offset is used here; the image read below adds 374 to reach the same
			// entry's value bytes.
			int baseOffset = 128 + offset * 8;
			writeRegister(baseOffset + 2, (byte) value);
			int group = Device.combineBytes(
					imageData[374 + baseOffset], imageData[374 + baseOffset + 1]);
			device.writeWordBlock(offset, group, value);
		} finally {
			endSession();
		}
	}

	@Override
	@SneakyThrows
	public int computeValue(int offset, int data) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			int p = offset;
			// A negative offset asks for the first free incoming slot; otherwise the given slot is
			// checked against the cached image.
			if (p < 0) {
				// Look up an available slot automatically.
				byte[] imageData = pollData();
				p = 0;
				while (p < getParameterCount() && isIncomingEnabled(imageData, p))
					p++;
				if (p >= getParameterCount())
					throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
			} else {
				// Manual assignment, make sure parameter is available.
				if (isIncomingEnabled(eeprom, p))
					throw new Exception("Incoming connection already exists at " + p);
			}
			// The value is written high byte first, two registers per slot from 64.
			writeRegister(64 + p * 2, (byte) (data >>> 8));
			writeRegister(64 + p * 2 + 1, (byte) data);
			// Marks the incoming slot as in use; its enable flag appears in the image at 470,
			// which is 374 above 96.
			writeRegister(96 + p, 0);
			device.writeWord(p, data);
			return p;
		} finally {
			endSession();
		}
	}
	
	@Override
	public void setSettingIndex(int slot) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			writeRegister(96 + slot, -1);
			device.zeroParam(slot);
		} finally {
			endSession();
		}		
	}
	
	@Override
	public void setActive(boolean value) {
		Toolbox.checkWriteAccess();
		beginSession();
		try {
			// Takes one snapshot so both loops test the state as it was before any removal in this
			// call.
			byte[] localEeprom = pollData();
			// Remove outgoing links
			for (int i = 0; i < getChannelCount(); i++) {
				if (isOutgoingEnabled(localEeprom, i)) {
					writeRegister(112 + i, -1);
					writeParameterByte(176 + i, 0);
					device.clearParam(i);
				}
			}
			// Remove incoming links
			for (int i = 0; i < getParameterCount(); i++) {
				if (isIncomingEnabled(localEeprom, i)) {
					writeRegister(96 + i, -1);
					device.zeroParam(i);
				}
			}
		} finally {
			endSession();
		}
	}

	boolean nameChanged(byte[] data) {
		// The length bytes are compared first, so only the bytes inside the current length take
		// part in the comparison.
		if (data[382] != eeprom[382])
			return true;
		int len = data[382] & 0xFF;
		for (int i = 0; i < len; i++) {
			if (data[390 + i] != eeprom[390 + i])
				return true;
		}
		return false;
	}
	
	boolean passwordChanged(byte[] data) {
		if (data[383] != eeprom[383])
			return true;
		int len = data[383] & 0xFF;
		for (int i = 0; i < len; i++) {
			if (data[422 + i] != eeprom[422 + i])
				return true;
		}
		return false;
	}
	
	boolean groupChanged(byte[] data)
	{
		return data[381] != eeprom[381];
	}
	
	final boolean outgoingChanged(int i, byte[] data) {
		// Check enable flag
		int offset = 486 + i;
		if (data[offset] != eeprom[offset])
			return true;
		for (int c = 0; c < 8; c++) {
			offset = 502 + i * 8 + c;
			if (data[offset] != eeprom[offset])
				return true;
		}
		return false;
	}
	
	final boolean incomingChanged(int p, byte[] data) {
		// Check enable flag
		int offset = 470 + p;
		if (data[offset] != eeprom[offset])
			return true;
		for (int c = 0; c < 2; c++) {
			offset = 438 + p * 2 + c;
			if (data[offset] != eeprom[offset])
				return true;
		}		
		return false;
	}
	
	@Override
	public int readCount() throws IOException {
		return readParameter(32, this);
	}
	
	@Override
	public final void receive(int sequence, byte[] buffer) {
		// The packet is acknowledged before it is examined, so the acknowledgment goes out even
		// when nothing else is done.
		device.acknowledgeAsync(sequence);
		if (isParameterAck(buffer)) {
			// Byte 6 of the image holds the transaction-management version; any difference from
			// the incoming value triggers a re-read.
			if (buffer[5] != eeprom[6]) {
				// At most one updater runs at a time; notifications that arrive while one is
				// running are dropped, since that updater polls the latest image.
				synchronized(updateLock) {
					if (updater == null)
						updater = new FirmwareUpdater(this);
				}
			}			
		}
	}
	
	@Override
	public String readDescription() {
		StringBuffer text = new StringBuffer();
		text.append("\n== Detailed Information Examplecorp drive.web dwM1 ========\n\n");
		
		text.append("-- Library -------------------------------------------\n");
		int libByte = readParameterWord(3);
		if (libByte == 0x3fff)
			text.append("library 0 is empty\n");
		else
			text.append("library 0 contains version 0x" + Integer.toHexString(libByte) + "\n");
		libByte = readParameterWord(0x1003);
		if (libByte == 0x3fff)
			text.append("library 1 is empty\n");
		else
			text.append("library 1 contains version 0x" + Integer.toHexString(libByte) + "\n");
		boolean lib0Active = readParameterWord(0) == 0x3000;
		text.append("library " + (lib0Active?"0":"1") + " is active\n");
		text.append("\n");

		text.append("-- User Info ------------------------------------------\n");
		text.append("Group:    " + getSerialNumber() + "\n");
		text.append("Name:     " + getDescription() + " (byte length " + eeprom[382] + ")\n");
		if (Capabilities.canUseFactory())
			text.append("Password: " + getLabel() + " (byte length " + eeprom[383] + ")\n");
		text.append("\n");
		
		text.append("-- Miscellaneous --------------------------------------\n");
		text.append("EEPROM transaction mgmt version:     " + (eeprom[6] & 0xFF) + "\n");
		boolean bit = (eeprom[7] & 0x01) != 0x00;
		text.append("Connection initialization complete?: " + bit + "\n");
		bit = (eeprom[7] & 0x02) != 0x00;
		text.append("Connection initialization error?:    " + bit + "\n");
		bit = (eeprom[7] & 0x04) != 0x00;
		text.append("FIFO error?:                         " + bit + "\n");
		bit = (eeprom[7] & 0x08) != 0x00;
		text.append("Transaction lock active?:            " + bit + "\n");
		byte[] data = bit ? readExtra() : null;
		if (data != null) {
			text.append("Transaction lock held by ");
			text.append(data[0] & 0xFF);
			text.append(".");
			text.append(data[1] & 0xFF);
			text.append(".");
			text.append(data[2] & 0xFF);
			text.append(".");
			text.append(data[3] & 0xFF);
			text.append(":");
			text.append(Device.combineBytes(data[4], data[5]));
			text.append("\n");
		}
		// Each count is taken as 9.99 ms, so a raw value of 100 reads as 999.0 ms.
		double time = (eeprom[8] & 0xFF) * 9.99;
		text.append("Device timeout time :                " + time + " ms\n");
		time = (eeprom[10] & 0xFF) * 9.99;
		text.append("Device timeout timer:                ");
		if (time == 0.0)
			text.append("inactive\n");
		else
			text.append(time + " ms remaining\n");
		text.append("\n");
		
		text.append("-- Incoming Connections ----------------------------------\n");
		for (int p = 0; p < getParameterCount(); p++) {
			text.append("[" + p + "] ");
			int param = 0;
			try {
				byte[] result = device.readThreeBytes(p);
				param = Device.combineBytes(result[1], result[2]);
			} catch (Exception e) {
				// Can't read current value, so just leave it as 0.
			}
			boolean enabled = (eeprom[470 + p] & 0x01) == 0x00;
			int group = Device.combineBytes(eeprom[438 + p * 2], eeprom[439 + p * 2]);
			text.append((enabled?"ENABLED  ":"DISABLED ") + "parameter " + param + " {" + group + "}\n");
		}	
		text.append("\n");

		text.append("-- Outgoing Connections ----------------------------------\n");
		for (int c = 0; c < getChannelCount(); c++) {
			text.append("[" + c + "] ");
			int param = 0;
			double rate = 0;
			try {
				byte[] frame = device.readStatusBytes(c);
				param = Device.combineBytes(frame[1], frame[2]);
				rate = (frame[3] & 0xff) * device.getDefaultScale();
			} catch (Exception e) {
				// Can't read current value, so just leave it as 0.
			}
			boolean enabled = (eeprom[486 + c] & 0x01) == 0x00;
			int sendParam = Device.combineBytes(eeprom[502 + 8 * c], eeprom[503 + 8 * c]);
			double maxRate = (eeprom[504 + 8 * c] & 0xFF) * device.getDefaultScale();
			int port = eeprom[505 + 8 * c] & 0xFF;
			text.append((enabled?"ENABLED  ":"DISABLED ") + "parameter " + param + " {" + sendParam + "} ");
			text.append(", rate " + rate + " ms {" + maxRate + " ms}\n");
			InetAddress target = Device.bytesToIpAt(eeprom, 506 + 8 * c);
			if (target == null)
				text.append("--> to IP <null>");
			else
				text.append("--> to IP " + target.getHostAddress() + " [" + port + "]");
			int arpByte = eeprom[118 + c] & 0xFF;
			if (arpByte == 0x00)
				text.append(", ARP disabled");
			else if (arpByte == 0x01) {
				if (device.getAddress().getInetAddress().equals(target))
					text.append(", ARP local");
				else
					text.append(", ARP unresolved");
			} else {
				text.append(", Serial Number ");
				int roffset = 182 + c * 6;
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff) + "-");
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff) + "-");
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff) + "-");
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff) + "-");
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff) + "-");
				text.append(Integer.toHexString(eeprom[roffset++] & 0xff));		
				// The ARP byte is scaled by 16*2*32 ticks of 9.99 ms. A value of 2 gives about 20
				// s.
				text.append(", ARP timer " + Math.round((arpByte * 16 * 2 * 32 * 9.99)/1000) + "s");
			}
			
			text.append("\n\n");
		}
		
		return text.toString();
	}
	
	public static NetworkSettings decodeAddress(int index) throws UnknownHostException {
		byte[] address = new byte[4];
		// The configuration stores the address with its bytes reversed, at positions 6 down to 3.
		address[0] = readConfig(index, 6);
		address[1] = readConfig(index, 5);
		address[2] = readConfig(index, 4);
		address[3] = readConfig(index, 3);

		NetworkSettings result = new NetworkSettings();
		result.ipAddress = InetAddress.getByAddress(address);
		return result;
	}

	public static void encodeAddress(int index, NetworkSettings settings) {
		try {
			// Held around all four byte writes so the stored address is never left half updated.
			lock(index);

			byte[] raw = settings.ipAddress.getAddress();
			writeByte(index, 6, raw[0]);
			writeByte(index, 5, raw[1]);
			writeByte(index, 4, raw[2]);
			writeByte(index, 3, raw[3]);
		} finally {
			unlock(index);
		}		
	}
}
