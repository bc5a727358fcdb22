/*
 * Writes the lowest byteCount bytes of an Integer as two-digit lower-case hex pairs, lowest byte
 * first, and appends nothing for other objects.
 */
package com.briririx.savvy.model;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Formats the low bytes of an Integer as hex, least significant byte first.
 */
class HexBytesFormat
    extends Format
{

	private final int byteCount;

	public HexBytesFormat(int byteCount) {
		super();
		this.byteCount = byteCount;
	}

	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		if (obj instanceof Integer) {
			int i = ((Integer)obj).intValue();
			for (int x = 0; x < byteCount; x++) {
				// Byte x comes from bits 8x to 8x+7, so 0x1234 with byteCount 2 prints "34 12 ",
				// with a trailing space after the last pair.
				int b = 0xff & (i >> (x * 8));
				String s = Integer.toHexString(b);
				if (s.length() == 1) {
					toAppendTo.append("0");
				}
				toAppendTo.append(s);
				toAppendTo.append(" ");
			}
		}
		return toAppendTo;
	}

	public Object parseObject(String source, ParsePosition pos) {
		throw new UnsupportedOperationException();
	}
}
