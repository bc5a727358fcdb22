package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.DObject;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * <p>A TransferType encapsulates the byte-level I/O logic for the single
 * "value" corresponding to a parameter in a parameter table.</p>
 */
public abstract class TransferType {
    /**
     * Key looked up through Toolbox to give the displayed name of the type.
     */
    private final String resourceKey;

    /**
     * Shared singletons; types are compared and reused as these instances rather than created per
     * parameter.
     */
    public static final TransferType UINT16_TYPE = new Uint16Transfer();

    public static final TransferType UINT32_TYPE = new Uint32Transfer();

    public static final TransferType INT16_TYPE = new Int16Transfer();

    public static final TransferType INT32_TYPE = new Int32Transfer();

    public static final TransferType INT64_TYPE = new Int64Transfer();

    public static final TransferType FLOAT_TYPE = new FloatTransfer();

    /**
     * An IEEE 64-bit double
     */
    public static final TransferType DOUBLE_TYPE = new DoubleType();

    public static final TransferType COUNT_TYPE = new CountType();

    public static final TransferType EVENT_TYPE = new EventType();

    public static final TransferType TRIGGER_TYPE = new TriggerTransfer();

    public static final TransferType GROUP_TYPE = new GroupTransfer();

    public static final TransferType BOOL_UINT16_TYPE =  new BoolUint16Transfer();

    public static final TransferType HIGH_BYTE_TYPE = new HighByteTransfer();

    public static final TransferType LOW_BYTE_TYPE = new LowByteTransfer();

    public static final TransferType FIXED_POINT_0 = new NybbleTransfer(0);
    
    public static final TransferType FIXED_POINT_1 = new NybbleTransfer(1);
    
    public static final TransferType FIXED_POINT_2 = new NybbleTransfer(2);
    
    public static final TransferType FIXED_POINT_3 = new NybbleTransfer(3);
    
    public static final TransferType DUMMY_TYPE =  new DummyType();

  // -----------------------------------------------------------------

    TransferType(String key) {
        this.resourceKey = key;
    }

    @Override
    public String toString() {
        return Toolbox.getString(resourceKey);
    }

    /**
     * Get the size in bytes of an encoded value of this type
     */
    public int getSize() {
        return 2;
    }

    /**
     * Returns <code>true</code> if this transfer type holds a single scalar
     * value; false if it should be displayed as an array of bytes.
     */
    public boolean isScalar() {
        return true;
    }

    /**
     * Return true if this parameter can be displayed numerically.
     */
    public boolean isNumeric() { 
        return true; 
    }

    /**
     * Return true if this parameter should be marked as enabled, given
     * its <code>disabled</code> flag.
     */
    public boolean isEnabled(boolean disabledFlag) {
        return false;
    }

    /**
     * Return <code>true</code> if rendering and other i/o logic should 
     * use floating point format to encode and decode values
     */
    public boolean isFloatingPoint() {
        return false;
    }

    /** Whether parameters of this type are polled. */
    public boolean isPollable() {
        return true;
    }

    /**
     * Return <code>true</code> if decoded values may be negative: the signed integer types
     * (INT16, INT32, INT64) and the floating point ones.
     */
    public boolean isSigned() {
        return this instanceof Int16Transfer || this instanceof Int32Transfer
            || this instanceof Int64Transfer || isFloatingPoint();
    }

    public DObject getDisplayUnits() {
        return DObject.STANDARD;
    }

    /**
     * Convert a byte value to a double for display
     */
    public double decodeValue(byte[] buf) {
        return Double.NaN;
    }

    /**
     * Convert a double to a byte value for writing to a device
     */
    public byte[] encodeValue(double d) {
        return null;
    }

    /**
     * Get a packet to read a value of this type from the device
     * at the specified location.
     */
    public byte [] buildReadRequest(int offset) 
    {
        // byte 4 holds the payload length, bytes 6-7 the address
        byte [] msg = new byte [16];
        msg [3] = -127;
        msg [4] = 4;
        msg [5] = -124;
        msg [6] = Device.highByte(offset);
        msg [7] = Device.lowByte(offset);
        return msg;
    }

    /**
     * Build a block request packet
     * to read a chunk of this transfer type from the device.
     *
     * @param address the address of the block
     * @param block the block number to read
     * @param blockCount the number of blocks to read
     * @return the request packet, or null if the transfer
     * does not support block reads
     */
    public byte[] buildBlockRequest(int address, int block, int blockCount) {
        return null;
    }

    /**
     * Get the number of 512-byte blocks that the device will transmit in
     * response to a read request. Types without block I/O return one.
     */
    public int getBlockCount(byte[] data) {
        return 1;
    }

    /*
     * Get the value from a single read response packet, or null if the
     * packet is not a read response.
     */
    public byte[] extractPayload(byte[] data) {
        // A response is accepted only when both header bytes match; the value then starts at byte
        // 6 and is getSize() bytes long.
        if (data[3] == -127
        && data[5] == -123) {
            return slice(data, 6);
        } else {
            return null;
        }
    }

    /**
     * Store one block of a block read response in the given buffer.
     * Types without block I/O ignore it.
     */
    public void storeBlock(byte[] data, byte[] room) {
    }

    /**
     * Extract a field of data from an incoming packet, starting at offset.
     * 
     * @param data the data array to extract from
     * @param offset the byte offset where the data starts
     * @return a new smaller array containing the sliced bytes
     */
    public byte[] slice(byte[] data, int offset) {
        int len = this.getSize();

        // Only checked with assertions on; otherwise a short buffer fails in arraycopy with an
        // index exception.
        assert data.length >= offset + len
        : "buffer too small for " + this.getClass() + "; expected >= "
        + (offset + len) + " but got " + data.length + ": "
        + Device.hexDump(data)
        + "(ptr = " + offset + ")";

        byte[] value = new byte [len];
        System.arraycopy(data, offset, value, 0, len);
        return value;
    }

    /**
     * Return the number of packets necessary to accommodate a data
     * write request of this transfer type
     *
     * @param data the data that will be written
     */
    public int getWriteCount(Device device, int address, byte[] data) { return 1; }

    /**
     * Build a data packet to write 
     * a single value, dependent on the transfer type.
     */
    public byte [] buildWriteRequest(Device device,
        int address, 
        byte [] data)
    {
        byte [] msg = new byte [16];
        msg [3] = -127;
        // The length byte counts the four header bytes plus the value, so a 2-byte value gives 6
        // and an 8-byte value gives 12.
        msg [4] = (byte) (4 + getSize());
        msg [5] = -122;
        msg [6] = Device.highByte(address);
        msg [7] = Device.lowByte(address);

        // The value goes at byte 8, right after the address; it must hold at least getSize()
        // bytes.
        fillPayload(device, address, msg, 8, data);

        return msg;
    }

    public byte[] buildBlockWrite(Device device,
        int address, 
        byte [] data,
        int block)
    {
        return null;
    }

    /**
     * Fill the payload of a write data packet: copies
     * the value provided as argument 5 into argument 4 beginning
     * at the given byte offset. A subclass can override this if it has special
     * requirements for mangling the data that are not handled by
     * encodeValue().
     */
    protected void fillPayload(Device d, int address, byte[] msg, int offset, byte[] val) {
        System.arraycopy(val, 0, msg, offset, getSize());
    }

    public void printValue(PrintWriter w, byte[] data, Parameter p) 
    throws UnsupportedEncodingException
    {
        // The raw decoded value is multiplied by the parameter's scale to print it in display
        // units.
        w.print(decodeValue(data) * p.getScale());
    }

    public void printFormatted(PrintWriter w, byte[] data, Parameter p) 
    throws UnsupportedEncodingException
    {
        XmlUtil.printEscaped(w, p.formatValue(decodeValue(data)));
    }

    /**
     * Write the value of a Parameter into a map of values.
     */
    public void writeValue(Parameter parm, ValueMap vals) {
        vals.setValue(parm.info.index, parm.getValue());
    }
    
    /**
     * Used for writing 32-bit fields whose MSB and LSB are stored in
     * two separate words
     */
    public void writeWords(Parameter parm, ValueMap vals) {
        // Words are taken big-endian from the encoded bytes: bytes 0-1 go to index and bytes 2-3
        // to index + 1. With bytes 12 34 56 78, index gets 0x1234 and index + 1 gets 0x5678.
        byte [] x = parm.info.range.encodeValue(parm.getValue());
        vals.setValue(parm.info.index + 1, ((x[2] & 0xff) << 8) + (x[3] & 0xff));
        vals.setValue(parm.info.index, ((x[0] & 0xff) << 8) + (x[1] & 0xff));
    }
    
    /**
     * Used for writing 64-bit fields whose MSB and LSB are stored in
     * four separate words
     */
    public void writeDoubleWords(Parameter parm, ValueMap vals) {
        // Same layout over four words: bytes 0-1 to index up to bytes 6-7 to index + 3.
        byte [] x = parm.info.range.encodeValue(parm.getValue());
        vals.setValue(parm.info.index + 3, ((x[6] & 0xff) << 8) + (x[7] & 0xff));
        vals.setValue(parm.info.index + 2, ((x[4] & 0xff) << 8) + (x[5] & 0xff));
        vals.setValue(parm.info.index + 1, ((x[2] & 0xff) << 8) + (x[3] & 0xff));
        vals.setValue(parm.info.index, ((x[0] & 0xff) << 8) + (x[1] & 0xff));
    }

    /**
     * Set the value of the parameter from a string in SI units.
     * May be overriden to handle symbols or other value formatting.
     *
     * @param parm the parameter to modify
     * @param str a string representation of the new value
     */
    public void setFromText(Parameter parm, String str) {
        try {
            double d0 = Double.parseDouble(str);
            // Phantom devices take the scaled value directly with no editability, range or
            // dependency checks; a phantom that does not support writes is silently skipped.
            if (parm.device.isPhantom()) {
                try {
                    // no validity checks needed
                    parm.device.writeValue(parm.id, this, d0 / parm.getScale());
                    parm.notifyChanged();
                } catch (UnsupportedOperationException e) {
                    // unsupported phantom, ignore it
                }
            } else if (!parm.isEditable()) {
                // ignore parameters that can't be edited
            } else {
                if (!parm.info.isValidFor(parm)) {
                    throw new Exception(Toolbox.getString("ERR_IMPORT_NOT_EXPORTABLE"));
                } else if (!parm.getDependencies().isEmpty()) {
                    // setting single value of this parm is illegal
                    // since its value depends on the value of others
                } else { // normal parameter
                    // Text is in SI units, so it is divided by the scale before comparing against
                    // the raw limits and writing.
                    d0 /= parm.getScale();
    
                    // reject input outside the writable range
                    if (!(parm.info.kind instanceof Numeric && d0 == ((Numeric) parm.info.kind).getValue())) {
                        if (d0 > parm.getMaximum()) {
                            throw new Exception(Toolbox.getString("ERR_IMPORT_OVERRANGE"));
                        } else if (d0 < parm.getMinimum()) {
                            throw new Exception(Toolbox.getString("ERR_IMPORT_UNDERRANGE"));
                        }
                    }
                    parm.device.writeValue(parm.id, this, d0);
                    parm.notifyChanged();
    
                    // read the value back to update the data model
                    if (!parm.info.skipReadback && !parm.isStored()) 
                        parm.device.refreshParameter(parm.id);
                }
            }
        } catch (Throwable e) { throw rethrow(e); }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
