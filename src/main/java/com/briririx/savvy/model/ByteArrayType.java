package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

/**
 * A byte array of any length. The length of the data
 * is included in the packet.
 */
public class ByteArrayType extends TransferType {
    public ByteArrayType() {
        super("XFER_BYTE_ARRAY");
    }

    public ByteArrayType(String resourceKey) {
        super(resourceKey);
    }

    @Override
    public boolean isScalar() {
        return false;
    }

    @Override
    public byte [] buildReadRequest(int ofs) {
        byte [] msg = new byte [16];
        msg [3] = -127;
        msg [4] = 4;
        msg [5] = -112;
        msg [6] = Device.highByte(ofs);
        msg [7] = Device.lowByte(ofs);
        return msg;
    }

    @Override
    public byte [] buildBlockRequest(int ofs, int n, int bc) {
        assert n > 0;
        assert bc < 128;

        byte [] msg = new byte [16];
        msg [3] = -127;
        msg [4] = 5;
        msg [5] = -108;
        msg [6] = Device.highByte(ofs);
        msg [7] = Device.lowByte(ofs);
        // the high bit marks the last block
        if (n == bc - 1) msg[8] = (byte) (n | 0x80);
        else msg[8] = (byte) n;
        return msg;
    }

    /**
     * Get the number of 512-byte blocks in a data transmission.
     */
    @Override
    public int getBlockCount(byte[] data) {
        try {
            if (data[3] != -127
            || data[5] != -111)  // valid response
            {
                throw new Exception("Unexpected response: " + Device.hexDump(data));
            } else {
                // The 16-bit length at bytes 6-7 gives the block count rounded up: 1000 bytes need
                // 2 blocks, 1024 need 2, 1025 need 3.
                int length = (((data[6] & 0xff) << 8) | (data[7] & 0xff));
                int blockCt = length / 512;
                if (length % 512 != 0) blockCt++;
                return blockCt;
            }
        } catch (Throwable e) { throw rethrow(e); }
    }

    /*
     * Get the first block of data from a read response, in a buffer
     * the size of the whole transfer.
     */
    @Override
    public byte[] extractPayload(byte[] data) {
        if (data[3] == -127
        && data[5] == -111) 
        {
            // The result is sized for the whole transfer, but only the first block, at most 512
            // bytes and no more than the packet holds, is copied; later blocks are filled by
            // storeBlock.
            int length = (((data[6] & 0xff) << 8) | (data[7] & 0xff));
            byte[] result = new byte[length];
            if (length > 512) length = 512;
            if (length > data.length - 8) length = data.length - 8;
            System.arraycopy(data, 8, result, 0, length);
            return result;
        } else {
            return null;
        }
    }

    /**
     * Copy one block of a block read response into the result buffer,
     * at the offset given by its block number.
     */
    @Override
    public void storeBlock(byte[] data, byte[] result) {
        try {
            if (data[3] != -127
            || data[5] != -107)
            {
                throw new Exception("Unexpected response: " + Device.hexDump(data));
            } else {
                // A block at number n lands at n * 512; for a 1000-byte length block 1 carries 488
                // bytes at offset 512.
                int length = ((data[6] & 0xff) << 8) | (data[7] & 0xff);
                int blockNum = (int) data[8] & 0xff;
                int blockLoc = blockNum * 512;
                int blockLen = length - blockLoc;
                if (blockLen > 512) blockLen = 512;
                // Rejects a block beyond the declared length or one that would overrun the result
                // or the packet.
                if (blockLen < 0
                || blockLoc + blockLen > result.length
                || 9 + blockLen > data.length)
                {
                    throw new Exception("Unexpected response: " + Device.hexDump(data));
                }
    
                System.arraycopy(data, 9, result, blockLoc, blockLen);
            }
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Return the number of 512-byte blocks necessary to accommodate a data 
     * write request of this transfer type.
     * @param data the data that will be written, to be checked against the 
     * device's buffer size. 
     */
    @Override
    public int getWriteCount(Device device, int offset, byte [] data) { 
        try {
            // Data larger than the device buffer is refused before any packet is built.
            if (data.length > device.getBufferSize()) throw new Exception(
                Toolbox.getString("ERR_DATA_XFER_LENGTH") + " ("
                + data.length + " > " + device.getBufferSize()
                + ")");
            if (data.length > 512) {
                int blockCt = data.length / 512;
                if (data.length % 512 != 0) blockCt++;
                return blockCt;
            } else return 1;
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Build a data packet to write the value provided
     * as an argument into the
     * device at the specified memory address.
     */
    @Override
    public byte [] buildWriteRequest(Device d,
        int address,
        byte [] data)
    {
        // The packet is sized to the data plus a 10-byte header, with the data length at bytes
        // 8-9.
        byte [] msg = new byte [data.length + 10];
        msg [3] = -127;
        msg [4] = 6;
        msg [5] = -110;
        msg [6] = Device.highByte(address);
        msg [7] = Device.lowByte(address);
        msg [8] = Device.highByte(data.length);
        msg [9] = Device.lowByte(data.length);

        System.arraycopy(data, 0, msg, 10, data.length);
        return msg;
    }

    /**
     * Build a block write packet to write one 512-byte block of the value
     * provided as an argument into the
     * device at the specified memory address. The last block is tagged
     * by the high bit of the block index.
     */
    @Override
    public byte [] buildBlockWrite(Device d,
        int address,
        byte [] data,
        int index)
    {
        // The index must fit in 7 bits so the high bit can mark the last block.
        assert index >= 0 && index < 127;
        int ofs = 512 * index;
        // For 1000 bytes, index 0 sends 512 bytes and index 1 sends the remaining 488 with its
        // high bit set.
        int pktLen = data.length - ofs; // span of remaining bytes
        
        if (pktLen > 512) pktLen = 512;
        else index = index | 0x80;
        byte [] msg = new byte [pktLen + 11];
        msg [3] = -127;
        msg [4] = 7;
        msg [5] = -106;
        msg [6] = Device.highByte(address);
        msg [7] = Device.lowByte(address);
        msg [8] = (byte) index;
        msg [9] = Device.highByte(data.length);
        msg [10] = Device.lowByte(data.length);

        System.arraycopy(data, ofs, msg, 11, pktLen);
        return msg;
    }

    @Override
    public void printValue(PrintWriter w, byte[] data, Parameter p)
    throws UnsupportedEncodingException {
        XmlUtil.printEscaped(w, Device.hexDump(data));
    }

    @Override
    public void printFormatted(PrintWriter w, byte[] data, Parameter p)
    throws UnsupportedEncodingException {
        printValue(w, data, p);
    }

    /**
     * By default text is read as hex bytes; subclasses change only this conversion to reuse
     * setFromText.
     */
    protected byte[] encodeText(String txt)
    throws UnsupportedEncodingException 
    {
        return Device.parseHexBytes(txt);
    }
    
    @Override
    public void setFromText(Parameter parm, String str) {
      try {
            byte[] data = encodeText(str);
            if (parm.device.isPhantom()) {
                try {
                    // no validity checks needed
                    parm.device.writeRaw(parm.id, this, data);
                    parm.notifyChanged();
                } catch (UnsupportedOperationException e) {
                    // unsupported phantom, ignore it
                }
            } else if (!parm.isEditable()) {
                // ignore parameters that can't be edited
            } else if (!parm.info.isValidFor(parm)) {
                throw new Exception(Toolbox.getString("ERR_IMPORT_NOT_EXPORTABLE"));
            } else {
                
                // Unlike numeric types, no range check is made; only dependency and validity rules
                // apply.
                if (parm.getDependencies().isEmpty()) {
                    parm.device.writeRaw(parm.id, this, data);
                    parm.notifyChanged();
    
                    // read the value back to update the data model
                    if (!parm.info.skipReadback && !parm.isStored()) 
                        parm.device.refreshParameter(parm.id);
                } else {
                    // setting single value of this parm is illegal
                    // since its value depends on the value of others
                }
            }            
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Byte arrays are never numeric, so no scaling is necessary
     */
    @Override
    public boolean isNumeric() {
        return false;
    }
    
    @Override
    public boolean isEnabled(boolean disabledFlag) {
        // Byte arrays always report enabled, ignoring the disabled flag.
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
