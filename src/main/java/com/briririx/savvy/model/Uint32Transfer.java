/*
 * Converts between a double and a 4-byte, big-endian unsigned 32-bit value, and writes parameters
 * through writeWords.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class Uint32Transfer extends TransferType {
	
	Uint32Transfer() { super("XFER_UINT32"); }
	
	// We manage encoding/decoding of our values.
	@Override
	public int getSize() { return 4; }
	@Override
	public boolean isScalar() { return false; }
	@Override
	public boolean isEnabled(boolean enabledFlag) { return !enabledFlag; }
	@Override
	public DObject getDisplayUnits() { return DObject.UINT32; }
	@Override
	public double decodeValue(byte[] p_value) {
		byte msd = p_value[0];
	    byte mlsd = p_value[1];
	    byte lmsd = p_value[2];
	    byte lsd = p_value[3];
		// Masking each byte as a long keeps the result unsigned, so bytes FF FF FF FF decode to
		// 4294967295, not -1.
		return ((msd&0xffL) << 24) + ((mlsd&0xffL) << 16) + ((lmsd&0xffL) << 8) + ((lsd&0xffL));
	}
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[4];
		// Math.round returns a long, so a negative value keeps its low 32 bits; -1 encodes as FF
		// FF FF FF.
		long l = Math.round(p_value);
		b[0] = (byte)(l >>> 24);
		b[1] = (byte)((l >>> 16) & 0x00FF);
		b[2] = (byte)((l >>> 8) & 0x00FF);
		b[3] = (byte)(l & 0x00FF);
		return b;
	}
	
	// These write full parameters.
	@Override
	public void writeValue(Parameter p, ValueMap values) {
		writeWords(p, values);
	}
}
