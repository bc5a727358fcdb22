package com.briririx.savvy.model;

public class HighByteTransfer
    extends TransferType
{
    // Transfers the high byte of a 16-bit word whose low byte
    // belongs to the parameter at the same word address.

    HighByteTransfer()
    {
        super("XFER_HIGH_BYTE");
    }


    @Override
    public boolean isScalar()
    {
        return false;
    }


    @Override
    public double decodeValue(byte[] value)
    {
        // Masked to 0..255 so a byte such as 0xFF reads as 255, not -1.
        return value[0] & 0xff;
    }


    @Override
    public byte[] encodeValue(double value)
    {
        byte[] result = new byte[1];
        // Rounds first, then keeps only the low 8 bits, so 256 encodes as 0.
        result[0] = Device.lowByte((int) Math.round(value));
        return result;
    }


    @Override
    public byte[] buildReadRequest(int address)
    {
        // Only the low 8 bits of the address are kept for the read.
        return super.buildReadRequest(address & 0xff);
    }


    @Override
    public byte[] slice(byte[] value, int byteOffset)
    {
        byte[] result = new byte[1];
        result[0] = value[byteOffset];
        return result;
    }


    @Override
    protected void fillPayload(Device device, int w, byte[] result, int byteOffset, byte[] current)
    {
        // this register's byte goes first in the word

        result[byteOffset] = current[0];

        // low byte of the base

        Parameter p = device.getParameter(w & 0xff);
        if (p != null)
        {
            result[byteOffset + 1] = p.getRawValue()[0];
        }
    }


    @Override
    public byte[] buildWriteRequest(Device device, int w, byte[] value)
    {
        // Reassemble the full word from this byte and the low byte
        // of the base parameter.

        w = w & 0xff;
        // Unfilled bytes of the 16-byte request stay zero. If there is no base parameter, the low
        // byte (result[9]) is sent as 0.
        byte[] result = new byte[16];
        result[3] = (byte) 0x81;
        result[4] = (byte) 0x06;
        result[5] = (byte) 0x86;
        result[6] = Device.highByte(w);
        result[7] = Device.lowByte(w);
        result[8] = value[0];

        // Pick up the lower order byte

        Parameter p = device.getParameter(w);
        if (p != null)
        {
            result[9] = (byte) Math.round(p.getValue());
        }
        return result;
    }


    @Override
    public void writeValue(Parameter parameter, ValueMap values)
    {
        // Add this high byte to the value already stored for the word

        int w = 0xff & parameter.info.modbusAddress;
        // Shift into the high byte. For example, high 2 plus a stored low 5 gives 2*256+5 = 517. A
        // NaN entry means nothing has been stored yet, so the high byte stands alone.
        double v = 256 * parameter.getValue();
        double last = values.getValue(w);
        if (!Double.isNaN(last))
        {
            v += last;
        }
        values.setValue(w, v);
    }
}
