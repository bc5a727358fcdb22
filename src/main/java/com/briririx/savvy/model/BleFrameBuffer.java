/*
 * Collects bytes from a BlePort into a fixed 10000-byte buffer and splits them into frames with a
 * 12-byte header. The header holds a little-endian payload length, a fixed delimiter word and a
 * frame type that must be 1. Callers fill, locate a frame with frameLength or extractFrame, and
 * then compact to drop it. Header scanning moves readPos past bytes that do not start a valid
 * header.
 */
package com.briririx.savvy.model;

import java.util.Objects;

class BleFrameBuffer {

    private byte[] data; // Buffer for assembling incoming data frames
    private int readPos;
    private int writePos;
    final BlePort port;

    BleFrameBuffer(BlePort port) {
        Objects.requireNonNull(port);
        this.port = port;
        data = new byte[10000];
        readPos = 0;
        writePos = 0;
    }

    public void fill() {
        try {
            byte[] b = new byte[1000];
            int count = port.receive(b);
            if (count > 0) {
                // Appends only if the total stays below 10000. Otherwise it throws, and the
                // exception is rethrown unchecked with the received bytes lost.
                if (writePos + count < 10000) {
                    System.arraycopy(b, 0, data, writePos, count);
                    writePos += count;
                    if (writePos > 2000) {
                        System.out.println("WARNING: get: " + writePos + " : " +
                                Device.hexDump(data, 0, writePos));
                    }
                } else {
                    throw new Exception("BlePort Buffer overflow; len = " + writePos + " and rLen = " + count);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public void compact() {
        int len = frameLength();

        int available = available();
        // Drops the current header and payload and moves any remaining bytes to the front. For
        // example, 50 bytes available with a 32-byte frame leaves 18 bytes at offset 0.
        if (len == available) {
            readPos = 0;
            writePos = 0;
        } else {
            System.arraycopy(data, readPos + len, data, 0, available - len);
            readPos = 0;
            writePos = available - len;
        }
    }

    public int available() {
        return writePos - readPos;
    }


    public int frameLength() {
        return findFrame() + 12;
    }

    /**
     * Returns data.length when fewer than 12 bytes remain, so frameLength is then data.length +
     * 12.
     */
    private int findFrame() {
        while (available() >= 12) {
            int length = checkHeader();
            if (length > 0) return length;
            ++readPos;
        }
        return data.length;
    }

    private int checkHeader() {
        int delim = (data[readPos + 4] & 0xff) |
                (data[readPos + 5] & 0xff) << 8 |
                (data[readPos + 6] & 0xff) << 16 |
                (data[readPos + 7] & 0xff) << 24;
        if (delim != 0x03B5A85F) return -1;

        int frameType = (data[readPos + 8] & 0xff) |
                (data[readPos + 9] & 0xff) << 8 |
                (data[readPos + 10] & 0xff) << 16 |
                (data[readPos + 11] & 0xff) << 24;
        if (frameType != 0x01) return -1;

        int length = (data[readPos + 0] & 0xff) |
                (data[readPos + 1] & 0xff) << 8 |
                (data[readPos + 2] & 0xff) << 16 |
                (data[readPos + 3] & 0xff) << 24;
        // Lengths outside 4 to 1000 count as no header, so a corrupt length makes the scan slide
        // on by one byte.
        if (length < 4 || length > 1000) return -1;
        return length;
    }


    final byte[] extractFrame() {
        int len = findFrame();
        byte[] buffer = new byte[len];
        // Assumes the whole payload is already buffered, that is, available() is at least len +
        // 12.
        System.arraycopy(data, readPos + 12, buffer, 0, len);
        return buffer;
    }

    // Rethrows the original throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
