/*
 * Encodes a rounded double as two bytes, high byte first, and decodes them with
 * Device.combineBytes.
 */
package com.briririx.savvy.model;

public class Uint16Transfer extends TransferType {
	
	Uint16Transfer() { super("XFER_UINT16"); }
	
	// Decode p_value and encode p_value.
	@Override
	public double decodeValue(byte[] p_value) { return Device.combineBytes(p_value[0], p_value[1]); };
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[2];
		int templong = (int)Math.round(p_value);
		// Negative values wrap into 16 bits, so -1 becomes 65535.
		if (templong < 0) templong += 0x00010000;
		b[0] = Device.highByte(templong);
		b[1] = Device.lowByte(templong);
		return b;
	}
}
