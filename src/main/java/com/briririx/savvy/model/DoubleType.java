/*
 * Transfers an IEEE 64-bit double as eight big-endian bytes, and decodeValue and encodeValue are
 * inverses of each other. Values use floating display units. writeValue spreads the encoded bytes
 * over four consecutive 16-bit words of a value map. Unlike the base type, it is enabled only when
 * the disabled flag is clear.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;

/**
 * An eight-byte floating point double.
 */
public class DoubleType extends TransferType {
    DoubleType() {
        super("XFER_DOUBLE");
    }

    @Override
    public int getSize() {
        return 8;
    }

    @Override
    public boolean isScalar() {
        return false;
    }

    @Override
    public boolean isEnabled(boolean disabledFlag) {
        return !disabledFlag;
    }

    @Override
    public boolean isFloatingPoint() {
        return true;
    }

    @Override
    public DObject getDisplayUnits() {
        return DObject.FLOATING;
    }

    /**
     * Convert to a double value from an array of eight big-endian bytes.
     */
    @Override
    public double decodeValue(byte[] buf) {
        // Each byte is widened to a long and masked before shifting so that sign extension cannot
        // spill into the higher bytes; e.g. 0x3F, 0xF0 followed by six zero bytes gives bits
        // 0x3FF0000000000000, which is 1.0.
        long l = (((buf[0] & 0xffl) << 56) +
                ((buf[1] & 0xffl) << 48) +
                ((buf[2] & 0xffl) << 40) +
                ((buf[3] & 0xffl) << 32) +
                ((buf[4] & 0xffl) << 24) +
                ((buf[5] & 0xffl) << 16) +
                ((buf[6] & 0xffl) << 8) +
                (buf[7] & 0xffl));
        return Double.longBitsToDouble(l);
    }

    @Override
    public byte[] encodeValue(double d) {
        byte[] buf = new byte[8];
        long l = Double.doubleToLongBits(d);
        buf[0] = (byte) (l >>> 56);
        buf[1] = (byte) (l >>> 48 & 0xffl);
        buf[2] = (byte) (l >>> 40 & 0xffl);
        buf[3] = (byte) (l >>> 32 & 0xffl);
        buf[4] = (byte) (l >>> 24 & 0xffl);
        buf[5] = (byte) (l >>> 16 & 0xffl);
        buf[6] = (byte) (l >>> 8 & 0xffl);
        buf[7] = (byte) (l & 0xffl);
        return buf;
    }

    @Override
    public void writeValue(Parameter parm, ValueMap vals) {
        writeDoubleWords(parm, vals);
    }

}
