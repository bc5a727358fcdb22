/*
 * Converts a signed 16-bit two's-complement value to and from two bytes, high byte first.
 */
package com.briririx.savvy.model;

public class Int16Transfer
    extends TransferType
{
    Int16Transfer()
    {
        super("XFER_INT16");
    }


    @Override
    public double decodeValue(byte[] value)
    {
        int i = Device.combineBytes(value[0], value[1]);
        // Example: the bytes 0xFF 0xFE combine to 65534, which becomes -2.
        if (i > 32767)
        {
            i -= 65536;
        }
        return i;
    }


    @Override
    public byte[] encodeValue(double value)
    {
        byte[] bytes = new byte[2];
        int i = (int) Math.round(value);
        // A negative value wraps into the unsigned range, so -2 is sent as 65534.
        if (i < 0)
        {
            i += 65536;
        }
        bytes[0] = Device.highByte(i);
        bytes[1] = Device.lowByte(i);
        return bytes;
    }
}
