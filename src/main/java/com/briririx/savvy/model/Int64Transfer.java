/*
 * Converts between a double and an 8-byte, big-endian 64-bit integer. encodeValue rounds the
 * double and splits it most significant byte first, and decodeValue reassembles the eight bytes in
 * the same order. writeValue hands the parameter to writeDoubleWords.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class Int64Transfer extends TransferType {
	
	Int64Transfer() { super("XFER_INT64"); }

	// We manage encoding/decoding of our values.
	@Override
	public int getSize() { return 8; }
	@Override
	public boolean isScalar() { return false; }
	@Override
	public boolean isEnabled(boolean enabledFlag) { return !enabledFlag; }
	@Override
	public DObject getDisplayUnits() { return DObject.INT64; }
	@Override
	public double decodeValue(byte[] p_value) {
		byte msd = p_value[0];
	    byte mmsd = p_value[1];
	    byte mlsd = p_value[2];
	    byte lsd = p_value[3];
	    byte msd4 = p_value[4];
	    byte mmsd4 = p_value[5];
	    byte mlsd2 = p_value[6];
	    byte lsd4 = p_value[7];

	    // Each byte is masked to 0..255 as a long before shifting, so a byte such as -1 adds 255
	    // instead of sign-extending. The sum is then widened to a double, which is exact only up
	    // to 2^53.
	    return ((msd&0xffL) << 56) + ((mmsd&0xffL) << 48) + ((mlsd&0xffL) << 40) + ((lsd&0xffL) << 32) 
	    		+ ((msd4&0xffL) << 24) + ((mmsd4&0xffL) << 16) + ((mlsd2&0xffL) << 8) + ((lsd4&0xffL));
	}
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[8];
		long l = Math.round(p_value);
		b[0] = (byte) (l >>> 56);
		b[1] = (byte) ((l >>> 48) & 0x00FF);
		b[2] = (byte) ((l >>> 40) & 0x00FF);
		b[3] = (byte) ((l >>> 32) & 0x00FF);
		b[4] = (byte) ((l >>> 24) & 0x000000FF);
		b[5] = (byte) ((l >>> 16) & 0x00FF);
		b[6] = (byte) ((l >>> 8) & 0x00FF);
		b[7] = (byte) (l & 0xFF);
		return b;
	}
	
	// These write full parameters.
	@Override
	public void writeValue(Parameter p, ValueMap values) {
		writeDoubleWords(p, values);
	}
	
}
