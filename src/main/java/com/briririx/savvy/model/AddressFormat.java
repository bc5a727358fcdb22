/*
 * Formats an Integer holding a 16-bit packed address as an upper-case hex address ending in "h",
 * followed by "; " and the message from the device's abort-message table when one exists; other
 * objects append nothing.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats a packed Integer address in hex, followed by its abort message if one is known.
 */
class AddressFormat
    extends Format
{

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Integer) {
			int i = ((Integer)obj).intValue();
			// Bits 12-15 move to 24-27 and bits 8-11 to 16-19, while the low byte stays; e.g.
			// 0x1203 becomes 0x1020003, printed "1020003h".
			int address =
				((i & 0xF000) << 12) |
				((i & 0x0F00) << 8) |
				(i & 0xFF);
			String s = Integer.toHexString(address);
			toAppendTo.append(s.toUpperCase());
			toAppendTo.append("h");
			String msg = (String)Firmware2000Device.sdoAbortMessages.get(address);
			if (msg != null) {
				toAppendTo.append("; ");
				toAppendTo.append(msg);
			}
		}
		return toAppendTo;
	}

	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException();
	}
}
