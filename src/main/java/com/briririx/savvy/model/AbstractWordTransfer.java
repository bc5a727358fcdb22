package com.briririx.savvy.model;

/**
 * A two-byte word whose writeValue queues nothing, unless a subclass overrides it.
 */
public abstract class AbstractWordTransfer extends TransferType {
		// This class exists so subclasses can override writeValue() differently. 
		AbstractWordTransfer(String p_name) { super(p_name); }
		
		// We manage encoding/decoding of our values.
		@Override
		public boolean isScalar() { return false; }
		@Override
		public double decodeValue(byte[] p_value) { return Device.combineBytes( p_value[0], p_value[1] ); }
		@Override
		public byte[] encodeValue(double p_value) {
			byte[] b = new byte[2];
			int templong = (int)Math.round(p_value);
			// Negatives wrap into 16 bits, so -1 becomes 0xFFFF.
			if (templong < 0) templong += 0x00010000;
			b[0] = Device.highByte(templong);
			b[1] = Device.lowByte(templong);
			return b;
		};
		// These write full parameters.
		@Override
		public void writeValue(Parameter p, ValueMap values) {
			// Nothing to write.
		}
}
