package com.briririx.savvy.model;

/**
 * One 4-bit field of a 16-bit register, chosen by nybbleIndex.
 */
public class NybbleTransfer extends TransferType {
	
	private int nybbleIndex = 0;

	// Remember which nybble of the 16-bit word to deal with: 0 = lowest, 3 = highest.
	NybbleTransfer(int p_nybbleIndex) {
		super("XFER_NYBBLE");
		// Holds only when assertions are enabled; an index out of range would fall to the switch's
		// default and read nybble 0.
		assert (p_nybbleIndex>=0 && p_nybbleIndex<4);
		nybbleIndex = p_nybbleIndex; // Keep track of which, please.
	}

	// This transfer's value array is shorter. We manage encoding/decoding of our values.
	@Override
	public boolean isScalar() { return false; }
	@Override
	public double decodeValue(byte[] p_value) { return p_value[0]; };
	@Override
	public byte[] encodeValue(double p_value) {
		byte[] b = new byte[1];
		b[0] = (byte)(int)Math.round(p_value);
		return b;
	}
	
	@Override
	public byte[] buildReadRequest(int p_registerIndex) {
		return super.buildReadRequest(p_registerIndex & 0x00FF); // Address will be an 8-bit value.
	}

	// We slice our nybble out of the 16-bit word at p_offset.
	@Override
	public byte[] slice(byte[] p_value, int p_offset) {
		byte[] a = new byte[1];
		switch (nybbleIndex) {
		default:
		case 0:
			// Nybbles 0 and 1 come from the low byte, at offset + 1; nybbles 2 and 3 come from the
			// high byte, at offset.
			a[0] = (byte)(p_value[p_offset + 1] & 0x0F);
			break;
		case 1:
			a[0] = (byte)((p_value[p_offset + 1] & 0xF0)>>>4);
			break;
		case 2:
			a[0] = (byte)(p_value[p_offset + 0] & 0x0F);
			break;
		case 3:
			a[0] = (byte)((p_value[p_offset + 0] & 0xF0)>>>4);
			break;
		}
		return a;
	}
	
	// The write carries the whole 16-bit word, so the other nybbles are filled in
	// from their parameters on the device.
	@Override
	public byte[] buildWriteRequest(Device p_device, int p_registerIndex, byte[] p_data) {
    	int w = p_registerIndex & 0x00FF;     // Incoming register, but now with just the lower byte
        byte[] d = new byte[16];
        Parameter p;

        d[3] = -127;
        d[4] = 6;                // Length    = 6
        d[5] = -122;

        d[6] = Device.highByte(w);           // Address
        d[7] = Device.lowByte(w);            //  "

        // Other nybbles come from parameters at w | i*256. Example: with index 2 and a value of 5,
        // the word holds 0x0500, ORed with the other nybbles.
        int data = p_data[0] << (nybbleIndex * 4);          // Get the incoming bits
        for (int i=0; i<4; i++) {								// For all other nybbles,
        	if (i != nybbleIndex) {
        		if ( (p = p_device.getParameter(w | (i * 256))) != null ) {	// ...if there's a parm for that nybble,
        		data |= (p.getRawValue()[0] << (i * 4));		// ...include it.
        		}
        	}
        }
        d[8] = Device.highByte(data);
        d[9] = Device.lowByte(data);
        return d;
    }
    
    //  These write full parameters.
  	@Override
  	public void writeValue(Parameter p, ValueMap values) {
  		// Shift this parameter's value into its nybble and add it to whatever is already queued.
  		int reg = 0xFF & p.info.modbusAddress;
  		// Scales the value to its nybble position. Example: with index 1 and a value of 3, it adds
  		// 48 to the register's total.
  		double d = p.getValue() * (1 << (nybbleIndex * 4));
  		double l = values.getValue(reg);
  		if (!Double.isNaN(l)) {
  			d += l;
  		}
  		values.setValue(reg, d);
  	}
}
