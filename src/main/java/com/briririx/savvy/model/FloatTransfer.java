/*
 * Transfers a value as a 4-byte IEEE 754 single-precision float, most significant byte first. It
 * is non-scalar, is disabled when only the whole part is wanted, and is written through
 * writeWords.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class FloatTransfer
    extends TransferType
{
    FloatTransfer()
    {
        super("XFER_FLOAT");
    }


    @Override
    public int getSize()
    {
        return 4;
    }


    @Override
    public boolean isScalar()
    {
        return false;
    }


    @Override
    public boolean isEnabled(boolean wholePart)
    {
        // Returns true only when wholePart is false.
        return !wholePart;
    }


    @Override
    public boolean isFloatingPoint()
    {
        return true;
    }


    @Override
    public DObject getDisplayUnits()
    {
        return DObject.FLOAT;
    }


    @Override
    public double decodeValue(byte[] value)
    {
        // The bytes are joined big-endian. Masking each byte with 0xff stops sign extension from
        // corrupting the higher bits.
        int bits = ((value[0] & 0xff) << 24) +
                   ((value[1] & 0xff) << 16) +
                   ((value[2] & 0xff) << 8)  +
                   ((value[3] & 0xff));
        return Float.intBitsToFloat(bits);
    }


    @Override
    public byte[] encodeValue(double value)
    {
        byte[] result = new byte[4];
        // The double is narrowed to float before encoding, so precision beyond float is lost; for
        // example, 0.1 is stored as the nearest float.
        int i = Float.floatToIntBits((float) value);
        result[0] = (byte) (i >>> 24);
        result[1] = (byte) (i >>> 16 & 0xff);
        result[2] = (byte) (i >>> 8 & 0xff);
        result[3] = (byte) (i & 0xff);
        return result;
    }


    @Override
    public void writeValue(Parameter parameter, ValueMap values)
    {
        // Uses the inherited writeWords path, as Int32Transfer does for its 4-byte values.
        writeWords(parameter, values);
    }
}
