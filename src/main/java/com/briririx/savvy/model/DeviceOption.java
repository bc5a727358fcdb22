/*
 * Models an orderable option for one device, identified by its serial number, that carries two
 * 16-bit masks: option bits and extra bits. It has three serial forms that callers must keep
 * apart: a "|"-separated label read back by truncate, an 8-byte 'E'-tagged array read back by
 * fromBytes2, and a 7-byte untagged array read by fromCompactBytes. The byte readers rebuild the
 * display name from the masks with describeOptions. onCheckRowBuild registers the item as a device
 * listener, and isValid unregisters it after writing the masks to the device.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.OrderItem;
import com.briririx.savvy.Toolbox;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class DeviceOption extends OrderItem implements Listener
{
	protected final int serialNumber;
	private final int optionBits;
	private final int extraBits;

	DeviceOption(String name, double value, int serialNumber, int optionBits, int extraBits)
	{
		super(name, value);
		this.serialNumber = serialNumber;
		this.optionBits = optionBits;
		this.extraBits = extraBits;
	}
	
	@Override
	public String toString()
	{
		return name + " [" + Device.formatSerial(serialNumber) + "]";
	}
	
	@Override
	protected String getLabel()
	{
		return name + "|" + price + "|" + serialNumber + "|" + optionBits + "|" + extraBits;
	}
	
	/**
	 * Reads getLabel output. Empty tokens are skipped, so an item with an empty name yields four
	 * tokens and gets name "". "Pump|12.5|70000|3|4" has five tokens, so the name is "Pump".
	 */
	public static DeviceOption truncate(String encoded)
	{
		StringTokenizer st = new StringTokenizer(encoded, "|");
		String name = (st.countTokens() == 5) ? st.nextToken() : "";
		return new DeviceOption(name, Double.parseDouble(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
	}
	
	@Override
	protected void onCheckRowBuild()
	{
		// The checkbox is enabled only if the device exists, is unlocked, and getParamName returns
		// null for the extra bits moved into the upper half-word.
		Device d = Directory.getDeviceById(serialNumber);
		if (d == null) {
			checkBox.setEnabled(false);
		} else {
			d.addListener(this);
			String s = d.getProgram().getParamName(extraBits << 16);
			checkBox.setEnabled((!d.isLocked()) && (s == null));
		}
	}

	@Override
	protected boolean isValid()
	{
		// Writes the masks and reconnects, then waits for the device address before dropping the
		// listener. Returns false when the serial is not in the directory.
		Device d = Directory.getDeviceById(serialNumber);
		if (d != null) {
			d.getProgram().setCapabilities(optionBits, extraBits);
			
			d.reconnect();
			
			AddressUtils.waitForAddress(d.getAddress());
			
			d.removeListener(this);
			
			return true;
		}
		return false;
	}
	
	@Override
	public boolean handleEvent(DeviceEvent de)
	{
		// Only event types 12 and 13 are handled; both re-derive the checkbox state from the
		// device lock.
		switch (de.getType()) {
			case 12:
			case 13:
				Device d = (Device) de.getSource();
				this.checkBox.setEnabled(!d.isLocked());
				return true;
			default:
				return false;
		}
	}

	@Override
	public EventType2 getEventType()
	{
		return DeviceEvent.dispatcher;
	}

	@Override
	public byte[] encode()
	{
		// Layout: 'E', 24-bit serial big-endian, then optionBits and extraBits as 16 bits each.
		// Serial 70000 (0x011170) becomes 0x01, 0x11, 0x70, and higher bits are lost.
		byte[] buf = new byte[8];
		buf[0] = 'E';
		buf[1] = (byte) (serialNumber >> 16);
		buf[2] = (byte) (serialNumber >> 8);
		buf[3] = (byte) serialNumber;
		buf[4] = (byte) (optionBits >> 8);
		buf[5] = (byte) optionBits;
		buf[6] = (byte) (extraBits >> 8);
		buf[7] = (byte) extraBits;
		return buf;
	}
	
	public static OrderItem fromBytes2(byte[] s)
	{
		// Every failure, including a short array or the wrong-type check, is rethrown unchecked.
		try {
			if(s[0] != 'E')
				throw new Exception(Toolbox.getString("ERR_COUPON_WRONG_TYPE"));
			// Masking with 0xff stops sign extension, so byte 0x90 counts as 144, not -112.
			int serialNumber = (s[1] & 0xff) << 16 | (s[2] & 0xff) << 8 | (s[3] & 0xff);
			int optionBits = (s[4] & 0xff) << 8 | (s[5] & 0xff);
			int extraBits =  (s[6] & 0xff) << 8 | (s[7] & 0xff);
			return new DeviceOption(describeOptions(optionBits, extraBits), 99999, serialNumber, optionBits, extraBits);
		} catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	@Override
	public String encrypt() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		return Capabilities.encodeCoupon(58, serialNumber, optionBits, extraBits);
	}
	
	public static OrderItem fromCompactBytes(byte []buf)
	{
		// Same layout as encode but without the leading tag byte, so seven bytes are read.
		int serialNumber = (buf[0] & 0xff) << 16 | (buf[1] & 0xff) << 8 | (buf[2] & 0xff);
		int optionBits = (buf[3] & 0xff) << 8 | (buf[4] & 0xff);		
		int extraBits = (buf[5] & 0xff) << 8 | (buf[6] & 0xff);		
		return new DeviceOption(describeOptions(optionBits, extraBits), 99999, serialNumber, optionBits, extraBits);		
	}
	
	private static String describeOptions(int optionBits, int extraBits)
	{
				
		StringBuffer label = new StringBuffer();
		// Lists the index of each set bit among the low 16 bits: optionBits 5 gives "0, 2, ".
		if (optionBits != 0) {
			label.append(Toolbox.getString("LABEL_FB_LIB"));
			for (int i=0; i<16; i++) {
				if ((optionBits & (1 << i)) != 0) {
					label.append(i);
					label.append(", ");
				}
			}
		}
		if (extraBits != 0) {
			// Shifting then masking compares the low nibble of extraBits, bits 0-3, with 1 to 4;
			// at most one of these four labels matches.
			if ((extraBits << 16 & (15 << 16)) == (1 << 16))
				label.append("ModbusRTU Slave, "); //$NON-NLS-1$
			if ((extraBits << 16 & (15 << 16)) == (2 << 16))
				label.append("ModbusRTU Master, "); //$NON-NLS-1$
			if ((extraBits << 16 & (15 << 16)) == (3 << 16))
				label.append("Optidrive E2, "); //$NON-NLS-1$
			if ((extraBits << 16 & (15 << 16)) == (4 << 16))
				label.append(Toolbox.getString("LABEL_SER1_ODP") + ", "); //$NON-NLS-1$				
			// The same check applies to bits 4-7. For extraBits 0x21 this adds "ModbusRTU Slave, "
			// and then "Optidrive E3, ".
			if ((extraBits << 16 & (15 << 20)) == (1 << 20))
				label.append("Optidrive P2, "); //$NON-NLS-1$				
			if ((extraBits << 16 & (15 << 20)) == (2 << 20))
				label.append("Optidrive E3, "); //$NON-NLS-1$				
			if ((extraBits << 16 & (15 << 20)) == (3 << 20))
				label.append("SEW LTP-B, "); //$NON-NLS-1$				
			if ((extraBits << 16 & (15 << 20)) == (4 << 20))
				label.append("Generic CAN Master, "); //$NON-NLS-1$				
			if ((extraBits & (1 << 12)) != 0)
				label.append("JL/X, "); //$NON-NLS-1$
			if ((extraBits & (1 << 13)) != 0)
				label.append(Toolbox.getString("LABEL_OP_PANEL") + ", "); //$NON-NLS-1$ //$NON-NLS-2$
			if ((extraBits & (1 << 15)) != 0)
				label.append(Toolbox.getString("LABEL_MBUS_TCP") + ", "); //$NON-NLS-1$ //$NON-NLS-2$
			if ((extraBits & (1 << 14)) != 0) 
				label.append(Toolbox.getString("LABEL_EIP_SERVER") + ", "); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Deletes the comma of the last separator, leaving its space in place.
		if (label.lastIndexOf(", ") != -1)
			label.deleteCharAt(label.length()-2);

		return label.toString();
	}

	/**
	 * Merge with the given OrderItem
	 * 
	 * @param item
	 * @return a new OrderItem representing the merger
	 */
	@Override
	public OrderItem merge(OrderItem item)
	{
		// Callers should test isMergeableWith first: any other type fails the cast, and a
		// different serial throws. Merged masks are the bitwise OR of both, with a freshly built
		// label.
		DeviceOption that = (DeviceOption) item;
		if (that.serialNumber != serialNumber)
			throw new RuntimeException("serial number mismatch");
		int optionBits = that.optionBits | this.optionBits;
		int extraBits = that.extraBits | this.extraBits;
		return new DeviceOption(describeOptions(optionBits, extraBits), 99999, serialNumber, optionBits, extraBits);
	}

	@Override
	public boolean isMergeableWith(OrderItem other)
	{
		if (other instanceof DeviceOption) {
			DeviceOption that = (DeviceOption) other;
			return serialNumber == that.serialNumber;
		}
		return false;
	}

	@Override
	public boolean equals(Object o)
	{
		// Name and price are ignored; only serial and the two masks count, and hashCode uses the
		// same three fields.
		if (!(o instanceof DeviceOption))
			return false;
		DeviceOption that = (DeviceOption) o;
		if (this.serialNumber != that.serialNumber)
			return false;
		if (this.optionBits != that.optionBits)
			return false;
		if (this.extraBits != that.extraBits)
			return false;
		return true;
	}

	@Override
	public int hashCode()
	{
		int code = 17;
		code = code * 37 + 17 + this.serialNumber;
		code = code * 37 + this.optionBits;
		code = code * 37 + this.extraBits;
		return code;
	}

	@Override
	public int compareTo(Object o)
	{
		OrderItem item = (OrderItem) o;
		// DeviceOptions sort by serial, then optionBits, then extraBits. Any other item falls back
		// to compareItems.
		if (item instanceof DeviceOption) {
			DeviceOption that = (DeviceOption) item;
			if (this.serialNumber < that.serialNumber)
				return -1;
			if (this.serialNumber > that.serialNumber)
				return 1;
			if (this.optionBits < that.optionBits)
				return -1;
			if (this.optionBits > that.optionBits)
				return 1;
			if (this.extraBits < that.extraBits)
				return -1;
			if (this.extraBits > that.extraBits)
				return 1;
			return 0;
		} else {
			return compareItems(this, item);
		}
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The unchecked cast to T is erased at runtime, so a checked exception leaves without
		// being wrapped. The RuntimeException return type lets callers write throw.
		throw (T) thrown;
	}

}
