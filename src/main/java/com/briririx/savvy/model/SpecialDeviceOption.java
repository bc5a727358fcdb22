/*
 * Defines a device option with zero masks that instead targets a port and slot on the device. It
 * keeps the device-listener flow of DeviceOption, but checks availability with checkSpecialOption
 * and applies the option with enableSpecialOption. Its label and its 7-byte form carry serial,
 * port and slot, and it never merges with another item.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.OrderItem;

import java.util.StringTokenizer;

public class SpecialDeviceOption extends DeviceOption
{
			
	private final int port;
	private final int slot;
	

	public static OrderItem fromBytes3(byte[] s) 
	{
		// Same byte layout as DeviceOption.fromCompactBytes, with port and slot in place of the
		// two masks.
		int serialNumber = (s[0] & 0xff) << 16 | (s[1] & 0xff) << 8 | (s[2] & 0xff);
		int port =  (s[3] & 0xff) << 8 | (s[4] & 0xff);		
		int slot = (s[5] & 0xff) << 8 | (s[6] & 0xff);
		return new SpecialDeviceOption(serialNumber, port, slot);		
	}

	SpecialDeviceOption(int serialNumber, int port, int slot)
	{
		super("Special", 99999, serialNumber, 0, 0);
		this.port = port;
		this.slot = slot;
	}
	
	@Override
	protected String getLabel()
	{
		// Holds no name or price, so parse expects exactly these three tokens.
		return serialNumber + "|" + port + "|" + slot;
	}

	public static SpecialDeviceOption parse(String encoded)
	{
		StringTokenizer st = new StringTokenizer(encoded, "|");
		return new SpecialDeviceOption(Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
	}
	
	@Override
	protected void onCheckRowBuild()
	{
		Device d = Directory.getDeviceById(serialNumber);
		if (d == null) {
			checkBox.setEnabled(false);
		} else {
			d.addListener(this);
			// A non-null result disables the checkbox and becomes its tooltip text.
			String s = d.getProgram().checkSpecialOption(port, slot);
			checkBox.setEnabled((!d.isLocked()) && (s == null));
			checkBox.setToolTipText(s);
		}
	}

	@Override
	protected boolean isValid()
	{
		Device d = Directory.getDeviceById(serialNumber);
		if (d != null) {
			d.getProgram().enableSpecialOption(port, slot);
			
			d.reconnect();
			
			AddressUtils.waitForAddress(d.getAddress());
			
			d.removeListener(this);
			
			return true;
		}
		return false;
	}
	

	@Override
	public boolean isMergeableWith(OrderItem other)
	{
		// Always false, so each special option stays a separate item.
		return false;
	}
	


}
