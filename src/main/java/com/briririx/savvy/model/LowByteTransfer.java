package com.briririx.savvy.model;

/**
 * A single byte: the low half of a 16-bit register.
 */
public class LowByteTransfer extends TransferType {
	
	LowByteTransfer() { super("XFER_LOW_BYTE"); }
	
	// This transfer's value array is shorter. We manage encoding/decoding of our values.
	@Override
	public boolean isScalar() { return false; }
	@Override
	public double decodeValue(byte[] p_value) { return p_value[0] & 0xFF; };
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[1];
		b[0] = Device.lowByte((int)Math.round(p_value));
		return b;
	}
	
	// We take the low byte of the 16-bit word at p_offset.
	@Override
	public byte[] slice(byte[] p_value, int p_offset) {
		byte[] a = new byte[1];
		// Takes the second byte of the big-endian word, which is the low byte.
		a[0] = p_value[p_offset + 1];
		return a;
	}
	
	// The high byte comes from the parameter at register | 0x100, the low byte is our value.
    @Override
    protected void fillPayload(Device device, int registerIndex, byte[] payload, int offset, byte[] valueArray) {
    	Parameter wb;
    	// The high byte is taken from the parameter at register | 0x100 when one exists; otherwise
    	// that byte is left as it was.
    	int bits = registerIndex | 0x100;
    	if ((wb = device.getParameter(bits)) != null) {
    		payload[offset] = wb.getRawValue()[0];
    	}
    	payload[offset + 1] = valueArray[0];
    }

    @Override
    public byte[] buildWriteRequest(Device p_device, int p_registerIndex, byte[] p_data) {
    	int w = p_registerIndex & 0x00FF;
        byte[] d = new byte[16];
        int bits;

        // The request carries a 6-byte payload. Byte 8 is the high byte from the partner
        // parameter, or 0 if there is none, and byte 9 is this value.
        d[3] = -127;
        d[4] = 6;        // Length    = 6
        d[5] = -122;

        d[6] = Device.highByte(w);   // Address, high byte
        d[7] = Device.lowByte(w);    // Address, low byte

        Parameter wb;
        bits = w | 0x100;
        if ( (wb = p_device.getParameter(bits)) != null ) {
        	d[8] = (byte)Math.round(wb.getValue());
        }
        d[9] = p_data[0];
        return d;
    }
    
    //  These write full parameters.
  	@Override
  	public void writeValue(Parameter p, ValueMap values) {
  		// Add this parameter's value to whatever is already queued for the register.
  		int reg = p.info.modbusAddress;
  		double d = p.getValue();
  		// NaN marks an empty slot; otherwise the value is added to what is already queued, which
  		// works because each half sits in its own bits.
  		double l = values.getValue(reg);
  		if (!Double.isNaN(l)) {
  			d += l;
  		}
  		values.setValue(reg, d);
  	}
}
