package com.briririx.savvy.model;

/**
 * A 16-bit word read as a flag.
 */
public class BoolUint16Transfer extends TransferType {

	BoolUint16Transfer() { super("XFER_UINT16B"); }
	
	// Decode p_value and encode p_value. But this version is just true/false.
	@Override
	public double decodeValue(byte[] p_value) {
		int templong = Device.combineBytes(p_value[0], p_value[1]);
		// Any nonzero word reads as 1.
		if (templong != 0) {
			templong = 1; // Force it to be true.
		}
		return templong;
	};
	
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[2];
		// Unlike Uint16Transfer, negatives are not wrapped first, so only the low 16 bits of the
		// int are encoded.
		int templong = (int)Math.round(p_value);
		b[0] = Device.highByte(templong);
		b[1] = Device.lowByte(templong);
		return b;
	}
	
}
