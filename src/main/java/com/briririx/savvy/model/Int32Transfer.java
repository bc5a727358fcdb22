/*
 * Transfers a signed 32-bit integer as four bytes, most significant first. It is non-scalar, is
 * disabled when only the whole part is wanted, and is written through writeWords.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

public class Int32Transfer
    extends TransferType
{
    Int32Transfer()
    {
        super("XFER_INT32");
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
        return !wholePart;
    }


    @Override
    public DObject getDisplayUnits()
    {
        return DObject.INT32;
    }


    @Override
    public double decodeValue(byte[] value)
    {
        // Shifting the top byte into bit 31 gives a negative int directly. For example, 0xFF 0xFF
        // 0xFF 0xFE decodes to -2 with no sign adjustment.
        return ((value[0] & 0xff) << 24) +
               ((value[1] & 0xff) << 16) +
               ((value[2] & 0xff) << 8)  +
               ((value[3] & 0xff));
    }


    @Override
    public byte[] encodeValue(double value)
    {
        byte[] result = new byte[4];
        // Math.round returns a long, and the int cast keeps only its low 32 bits.
        int i = (int) Math.round(value);
        // The byte cast keeps only the low 8 bits, so the top shift needs no mask.
        result[0] = (byte) (i >>> 24);
        result[1] = (byte) (i >>> 16 & 0xff);
        result[2] = (byte) (i >>> 8 & 0xff);
        result[3] = (byte) (i  & 0xff);
        return result;
    }


    @Override
    public void writeValue(Parameter parameter, ValueMap values)
    {
        writeWords(parameter, values);
    }
}
