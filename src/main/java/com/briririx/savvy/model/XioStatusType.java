/*
 * Turns a status word into text. It prints "OK" when none of the low 16 bits are set, a full
 * description when exactly one is set, and a run of bracketed short tags in bit order when several
 * are set.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class XioStatusType extends ParamType {

	XioStatusType() {
		super("TYPE_XIO_STATUS");
	}

	@Override
	public DObject getValueType() {
		return DObject.STATUS;
	}

	@Override
	public String format2(Parameter p, double d, boolean isUnit,
			boolean isOptionalCaption) {
		int iv = (int)d;
		boolean[] isSetShort = new boolean[16];
		int nSet = 0;
		// Only bits 0 to 15 are counted; bits above 15 are ignored here.
		for (int i=0; i<16; i++) {
			isSetShort[i] = (iv & (1<<i)) != 0;
			if (isSetShort[i])
				nSet++;
		}
		// A value with only bits above 15 set, such as 0x10000, also prints "OK".
		if (nSet==0)
			return "OK";
		else if (nSet==1)
			switch (iv) {
			case 0x1:
				return "Over-Temperature";
			case 0x2:
				return "Unexpected BTID";
			case 0x4:
				return "XIO Type Error";
			case 0x8:
				return "Comms Timeout";
			case 0x10:
				return "CRC Error";
			case 0x20:
				return "UART Overrun";
			case 0x40:
				return "UART Framing Error";
			case 0x80:
				return "Over-Current";
			case 0x100:
				return "[bit 8]";
			case 0x200:
				return "[bit 9]";
			case 0x400:
				return "[bit 10]";
			case 0x800:
				return "[bit 11]";
			case 0x1000:
				return "[bit 12]";
			case 0x2000:
				return "[bit 13]";
			case 0x4000:
				return "[bit 14]";
			case 0x8000:
				return "[bit 15]";
			default:
				// Reached when one low bit is set but iv also has bits above 15, as with 0x10001.
				return "unknown 0x"+Integer.toHexString(iv).toUpperCase();
			}
		else {
			// Tags follow bit order: 0x18 sets bits 3 and 4 and gives "[TMO][CRC]".
			StringBuffer b = new StringBuffer();
			if (isSetShort[0])
				b.append("[OT]");
			if (isSetShort[1])
				b.append("[BT]");
			if (isSetShort[2])
				b.append("[TYP]");
			if (isSetShort[3])
				b.append("[TMO]");
			if (isSetShort[4])
				b.append("[CRC]");
			if (isSetShort[5])
				b.append("[OVR]");
			if (isSetShort[6])
				b.append("[FRM]");
			if (isSetShort[7])
				b.append("[OC]");
			if (isSetShort[8])
				b.append("[b8]");
			if (isSetShort[9])
				b.append("[b9]");
			if (isSetShort[10])
				b.append("[b10]");
			if (isSetShort[11])
				b.append("[b11]");
			if (isSetShort[12])
				b.append("[b12]");
			if (isSetShort[13])
				b.append("[b13]");
			if (isSetShort[14])
				b.append("[b14]");
			if (isSetShort[15])
				b.append("[b15]");
			return b.toString();
		}
	}

	@Override
	public boolean isNumeric(Parameter p) {
		return false;
	}

}
