/*
 * Reads and writes one device's configuration through a cache of 32 pages read at construction:
 * page 0 supplies ID, network settings, name, password and group, and page 16 holds 16 connection
 * records of 16 bytes. The name, group, network and connection getters read only this cache. Each
 * setter checks writability, opens a session, writes the device and closes the session in finally,
 * leaving the cache untouched. receive compares identity bytes in status packets with the last
 * copy and, on a change with no updater running, starts a FirmwareUpdater4 that rereads pages.
 * Static methods write network and group values by multicast.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * Firmware access for a "dwM3" style device.
 * <p/>
 * Local copies of the system pages are kept in memory. When a status packet
 * carries identity bytes that differ from the last ones seen, a
 * <code>FirmwareUpdater4</code> rereads the changed pages.
 */
public class DeviceSettings
        extends Firmware
        implements PacketReceiver {
    // Local copies of system pages
    // 0 -> firmware information
    // 16 -> connection information
    protected byte[][] pages = new byte[32][];

    /**
     * Identity bytes last copied from a status packet.
     */
    byte[] info;

    /**
     * Thread currently rereading the system pages, or null.
     */
    FirmwareUpdater4 updater = null;

    /**
     * The identity copy is read before the pages because receive locks on info and compares
     * against it, so it must be set before any packet is handled.
     */
    protected DeviceSettings(Device nHw, int nIfName) {
        super(nHw, nIfName);
        // First, get a copy of the identity
        info = readBytes(32);
        // Then read copies of the system pages
        for (int i = 0; i < 32; i++) {
            // Index i is the page number; each copy spans 256 bytes from offset 0, the same range
            // FirmwareUpdater4 rereads.
            pages[i] = readRange(i, 0, 256);
        }
    }


    @Override
    public String toString() {
        return "Firmware80 " + device;
    }


    protected byte[] getPage(int page) {
        // Returns the cached array itself, not a copy, so writes to it change the cache; page must
        // be 0 to 31 or the array access throws.
        return pages[page];
    }

    @Override
    protected byte[] getTransactionLock() {
        // Queries the device directly instead of the cache: a 16-byte request with bytes 3 and 4
        // set, whose reply carries the holder in bytes 5 to 10.
        byte[] but = new byte[16];
        but[3] = (byte) 0x82;
        but[4] = (byte) 0x04;
        byte[] pay = sendAndReceive(but);
        // Null when those six bytes add up to zero; otherwise they are copied, and
        // readStatusReport prints the first four as a dotted address and combines the last two
        // into one number.
        return ((pay[5] + pay[6] + pay[7] + pay[8] + pay[9] + pay[10]) == 0) ?
                null :
                new byte[]{pay[5], pay[6], pay[7], pay[8], pay[9], pay[10]};
    }

    @Override
    public int getDeviceId() {
        byte[] page = getPage(0);
        // The ID takes cached page 0 bytes 1 to 3, passed in that order to Device.packThreeBytes.
        return Device.packThreeBytes(page[1], page[2], page[3]);
    }


    @Override
    public NetworkConfig getSettings() {
        NetworkConfig config = new NetworkConfig();
        byte[] page = getPage(0);
        // Page 0 bytes 4 to 7, 8 to 11 and 12 to 15 give address, mask and router, four bytes
        // each.
        config.ipAddress =
                Device.bytesToInet(page[4], page[5], page[6], page[7]);
        config.subnetMask =
                Device.bytesToInet(page[8], page[9], page[10], page[11]);
        config.router =
                Device.bytesToInet(page[12], page[13], page[14], page[15]);
        return config;
    }


    @Override
    public String getName() {
        byte[] byts = getPage(0);
        String desc = null;
        try {
            // Byte 17 is the name length read unsigned and the text starts at byte 18; a length of
            // 0 or above 79 leaves desc null, while length 5 decodes bytes 18 to 22.
            int len = byts[17] & 0xff;
            if ((len > 0) && (len <= 79))
                desc = new String(byts, 18, len, "UTF-8");
        } catch (Exception ex) {
            // Decoding failures are logged and the method still returns, giving null.
            Toolbox.logException(ex);
        }
        return desc;
    }


    @Override
    public String getPassword() {
        byte[] byts = getPage(0);
        String password = "";
        try {
            // Same layout at byte 96: length, then text from byte 97; lengths 1 to 63 decode,
            // anything else gives the empty string rather than null.
            int len = byts[96] & 0xff;
            if ((len > 0) && (len < 64))
                password = new String(byts, 97, len, "UTF-8");
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
        return password;
    }


    @Override
    public String getGroup() {
        byte[] page = getPage(0);
        // Byte 255 is read unsigned, so a stored 0xC8 gives "200" rather than "-56".
        return Integer.toString(page[255] & 0xFF);
    }


    @Override
    public int getMaxPageCount() {
        // Sixteen records of 16 bytes fill one 256-byte page; getMaxParamCount gives the same 16
        // for the destination fields that share those records.
        return 0x10;
    }


    Route parseOutgoing(byte[] page, int channel) {
        // A null page or a channel whose flag bit is clear gives null, so callers treat disabled
        // channels as absent.
        if ((page == null) || (!(isOutgoingEnabled(page, channel)))) {
            return null;
        } else {
            // The record starts at channel × 16, e.g. channel 3 at byte 48: type at 49, address at
            // 50 to 53, parameter at 54 and 55, interval at 56.
            int offset = channel << 4;
            return new Route(Device.combineBytes(page[offset + 6], page[offset + 7]),
                    page[offset + 8] & 0xFF,
                    page[offset + 1] & 0xFF,
                    Device.bytesToIpAt(page, offset + 2));
        }
    }

    /**
     * There is an "enabled" flag in the 0th byte of each connection
     * record; it must be 1 to be "enabled."
     * ("Enabled" just means active.)
     *
     * @param page the data
     * @param channel the channel index
     * @return true if the channel's connection record is enabled
     */
    private static boolean isOutgoingEnabled(byte[] page, int channel) {
        // Only bit 0 is tested, so a flag byte of 0x03 also counts as enabled.
        return (page[channel << 4] & 1) == 1;
    }


    @Override
    public int getMaxParamCount() {
        return 0x10;
    }


    Link parseIncoming(byte[] page, int parameter) {
        if ((page == null) || (!(isIncomingEnabled(page, parameter)))) {
            return null;
        } else {
            // Destination fields sit from byte 9 of the same 16-byte record, e.g. parameter 3 has
            // its flag at 57 and its value at 58 and 59.
            int offset = (parameter << 4) + 9;
            return new Link(Device.combineBytes(page[offset+1], page[offset + 2]));
        }
    }

    /**
     * First bit of 9th byte, as with channel connections
     *
     * @param page the data
     * @param parameter the parameter to check
     * @return true if the parameter's connection record is enabled
     */
    private static boolean isIncomingEnabled(byte[] page, int parameter) {
        return (page[(parameter << 4) + 9] & 1) == 1;
    }

    @Override
    protected Link getIncomingLink(int i) {
        // Indices outside 0 to getParamCount() - 1 give null; otherwise the cached page 16 is
        // parsed, with no device read.
        return ((i >= 0) && (i < getParamCount())) ? parseIncoming(pages[0x10], i) : null;
    }

    @Override
    protected Route getOutgoingRoute(int i) {
        // Same range rule for channels against getPageCount(), again from the cache.
        return ((i >= 0) && (i < getPageCount())) ? parseOutgoing(pages[0x10], i) : null;
    }

    @Override
    protected int findOutgoingIndex(InetAddress address, int port) {
        // Returns the first channel whose enabled record matches both port and address, or -1;
        // disabled channels parse to null and are skipped.
        for (int i = 0; i < getPageCount(); i++) {
            Route conn = parseOutgoing(pages[0x10], i);
            if ((conn != null) && (conn.port == port) && conn.address.equals(address))
                return i;
        }
        return -1;
    }


    @Override
    public final void receive(int sequence, byte[] payload) {
        // Every packet is acknowledged before its content is checked.
        device.acknowledgeAsync(sequence);
        if (isConfigReply(payload)) {
            synchronized (info) {
                // While updater is non-null the identity bytes are not compared and info keeps its
                // older copy, so the first packet after the thread clears updater is compared
                // against that copy.
                if (updater == null) {
                    // The bytes from extractBytes replace info only when they differ, and the new
                    // FirmwareUpdater4 starts its thread from its own constructor.
                    byte[] curr = extractBytes(payload, 32);
                    if (!(Arrays.equals(curr, info))) {
                        info = curr;
                        updater = new FirmwareUpdater4(this);
                    }
                }
            }
        }
    }


    @Override
    @SneakyThrows
    public void setName(String name) {
        // checkWritable runs before startSession, so when it throws no session is opened and none
        // needs closing.
        Toolbox.checkWritable();
        startSession();
        try {
            byte[] bytes = null;
            // Length is counted in UTF-8 bytes, not characters, so 40 two-byte characters already
            // reach 80 and are refused; @SneakyThrows lets this checked exception leave without a
            // throws clause.
            bytes = name.getBytes("UTF-8");
            if (bytes.length > 79)
                throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
            // The length byte followed by the text goes to page 0 offset 17, the layout getName
            // reads back.
            byte[] buf = new byte[bytes.length + 1];
            buf[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, buf, 1, bytes.length);
            writeRange(0, 17, buf);
        } finally {
            // closeSession runs even when the length check throws.
            closeSession();
        }
    }


    @Override
    @SneakyThrows
    public void setPassword(String password, boolean ignoreMissingPassword) {
        Toolbox.checkWritable();
        startSession();
        try {
            byte[] bytes = null;
            bytes = password.getBytes("UTF-8");
            if (bytes.length > 64)
                throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
            // Same length-prefixed layout, written at byte 96 where getPassword reads it.
            byte[] buf = new byte[bytes.length + 1];
            buf[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, buf, 1, bytes.length);
            writeRange(0, 96, buf);
        } finally {
            closeSession();
        }
    }


    @Override
    public void setGroup(String group) {
        Toolbox.checkWritable();
        startSession();
        try {
            byte[] buf = new byte[1];
            // Integer.parseInt throws on non-numeric text, and only the low 8 bits are kept, so
            // "300" is stored as 44.
            buf[0] = (byte) Integer.parseInt(group);
            writeRange(0, 255, buf);
        } finally {
            closeSession();
        }
    }


    @Override
    @SneakyThrows
    public void addOutgoingConnection(int param,
                          int interval,
                          int type,
                          InetAddress addr) {
        Toolbox.checkWritable();
        startSession();
        try {
            // Page 16 is read fresh from the device rather than from the cache, so the free-slot
            // search sees the current flags.
            byte[] data = readRange(0x10, 0, 256);
            int channelIndex = 0;
            // Search for available connection
            while (channelIndex < getPageCount()) {
                if (!isOutgoingEnabled(data, channelIndex))
                    break;
                channelIndex++;
            }
            // When every channel up to getPageCount() is in use, the exception carries a localized
            // message and nothing is written.
            if (channelIndex >= getPageCount()) {
                // No channels available; quit
                throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
            } else {
                // Write connection record
                byte[] addrBytes = addr.getAddress();
                // Nine bytes fill the record from flag to interval: flag 1, type, the first four
                // address bytes, parameter high byte first, then interval; type or interval above
                // 255 keep only their low 8 bits.
                byte[] buffer = new byte[9];
                buffer[0] = (byte) 0x01;
                buffer[1] = (byte) type;
                buffer[2] = addrBytes[0];
                buffer[3] = addrBytes[1];
                buffer[4] = addrBytes[2];
                buffer[5] = addrBytes[3];
                buffer[6] = (byte) (param >>> 8);
                buffer[7] = (byte) param;
                buffer[8] = (byte) interval;
                // Written at channel × 16, e.g. channel 2 at byte 32; the same parameter and
                // interval then go to device.writeWordBlock for that channel.
                writeRange(0x10, channelIndex << 4, buffer);
                device.writeWordBlock(channelIndex, param, interval);
            }
        } finally {
            closeSession();
        }
    }


    @Override
    public void clearOutgoingConnection(int index) {
        Toolbox.checkWritable();
        startSession();
        try {
            byte[] buffer = new byte[1];
            buffer[0] = (byte) 0x00;
            // Zeroes only byte 0 of the record, which clears the flag while the other record bytes
            // stay; index is used directly as the record offset, so it is expected to be 0 to 15.
            writeRange(0x10, index << 4, buffer);
            device.clearParam(index);
        } finally {
            closeSession();
        }
    }


    @Override
    public void setOutgoingConnectionPeriod(int index, int period) {
        Toolbox.checkWritable();
        startSession();
        try {
            // The page is read only to take the channel's parameter from bytes 6 and 7, which
            // writeWordBlock needs with the new period; e.g. index 2 reads bytes 38 and 39 and
            // writes the period at 40.
            byte[] data = readRange(0x10, 0, 256);
            byte[] buffer = new byte[1];
            buffer[0] = (byte) period;
            writeRange(0x10, (index << 4) + 8, buffer);
            int param = Device.combineBytes(data[(index << 4) + 6],
                    data[(index << 4) + 7]);
            device.writeWordBlock(index, param, period);
        } finally {
            closeSession();
        }
    }


    @Override
    @SneakyThrows
    public int addIncomingConnection(int index, int dstParam) {
        Toolbox.checkWritable();
        startSession();
        try {
            // Fresh read of page 16, so the destination flags checked below are current.
            byte[] data = readRange(0x10, 0, 256);
            // A negative index takes the first free destination. Otherwise the given slot must
            // be free. The slot used is returned.
            int slot = index;
            if (slot < 0) {
                // Search for available destination
                slot = 0;
                while (slot < getParamCount()) {
                    if (!(isIncomingEnabled(data, slot)))
                        break;
                    slot++;
                }
                if (slot >= getParamCount()) {
                    // No destinations available; quit
                    throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
                }
            } else {
                if (isIncomingEnabled(data, slot))
                    throw new Exception("Incoming connection already" +
                            " exists at " + slot);
            }
            // Write connection record
            byte[] buffer = new byte[3];
            buffer[0] = (byte) 0x01;
            buffer[1] = (byte) (dstParam >>> 8);
            buffer[2] = (byte) dstParam;
            // The flag at byte 9 is followed by dstParam at 10..11, high byte first.
            writeRange(0x10, (slot << 4) + 9, buffer);
            // The chosen slot also gets dstParam through device.writeWord before the slot number
            // is returned.
            device.writeWord(slot, dstParam);
            return slot;
        } finally {
            closeSession();
        }
    }


    @Override
    public void clearIncomingConnection(int index) {
        Toolbox.checkWritable();
        startSession();
        try {
            byte[] buffer = new byte[1];
            buffer[0] = (byte) 0x00;
            // Clears only the flag byte at record offset 9; the stored parameter bytes remain.
            writeRange(0x10, (index << 4) + 9, buffer);
            device.zeroParam(index);
        } finally {
            closeSession();
        }
    }


    @Override
    public void clearAllConnections(boolean clear) {
        Toolbox.checkWritable();
        startSession();
        try {
            // One read of page 16 decides what to clear; only enabled channels and destinations
            // are written, each with its flag byte zeroed and the matching device call.
            byte[] data = readRange(0x10, 0, 256);
            // Disable channels
            for (int i = 0; i < getPageCount(); i++) {
                if (isOutgoingEnabled(data, i)) {
                    writeRange(0x10, i << 4, new byte[]{0x00});
                    device.clearParam(i);
                }
            }
            // Disable destinations
            for (int i = 0; i < getParamCount(); i++) {
                if (isIncomingEnabled(data, i)) {
                    writeRange(0x10, (i << 4) + 9, new byte[]{0x00});
                    device.zeroParam(i);
                }
            }
        } finally {
            closeSession();
        }
    }


    boolean isNameChanged(byte[] old) {
        // Compares the length byte at 17 and as many following bytes as the old length gives
        // against the current cached page 0, e.g. old length 5 checks 17 to 22; it must run after
        // pages[0] has been replaced, as FirmwareUpdater4 does.
        byte[] curr = getPage(0);
        byte cc = old[17];
        for (int i = 0; i <= cc; i++) {
            if (old[17 + (i)] != curr[17 + (i)]) return true;
        }
        return false;
    }


    boolean isPasswordChanged(byte[] old) {
        // Same check for the password, starting at byte 96.
        byte[] curr = getPage(0);
        byte cc = old[96];
        for (int i = 0; i <= cc; i++) {
            if (old[96 + (i)] != curr[96 + (i)]) return true;
        }
        return false;
    }


    boolean isGroupChanged(byte[] old) {
        byte[] curr = getPage(0);
        return (old[255] != curr[255]);
    }


    final boolean isOutgoingChanged(int channel,
                                    byte[] old) {
        // Compares record bytes 0 to 8, flag through interval, e.g. channel 1 checks bytes 16 to
        // 24; bytes 9 to 11 belong to isIncomingChanged.
        byte[] curr = getPage(0x10);
        for (int i = 0; i < 9; i++) {
            if (old[(16 * channel) + i] !=
                    curr[(16 * channel) + i]) return true;
        }
        return false;
    }


    final boolean isIncomingChanged(int parameter,
                                    byte[] old) {
        byte[] curr = getPage(0x10);
        // Bytes 9 to 11 of the record: the flag and the two parameter bytes.
        for (int i = 9; i < 12; i++) {
            if (old[(16 * parameter) + i] !=
                    curr[(16 * parameter) + i]) return true;
        }
        return false;
    }


    @Override
    public int requestStatus() throws IOException {
        // Passes this object, which implements PacketReceiver, along with the request.
        return requestConfig(this);
    }


    @Override
    public String readStatusReport() {
        // Mixes cached and live data: group, name and password come from page 0, the lock and each
        // connection's parameter and rate are read from the device, and values in braces come from
        // the cached page 16.
        StringBuffer buf = new StringBuffer();
        byte[] page0 = getPage(0);
        buf.append("\n== Detailed Information Bardac drive.web dwM3 ========\n\n");
        buf.append("-- User Info ------------------------------------------\n");
        buf.append("Group:    " + getGroup() + "\n");
        // The raw length byte is printed as a signed Java byte, so a length above 127 shows as
        // negative.
        buf.append("Name:     " + getName() + " (byte length " +
                page0[17] + ")\n");
        // The password line is printed only when Capabilities allows it.
        if (Capabilities.canUseFactory()) {
            buf.append("Password: " + getPassword() + " (byte length " +
                    page0[96] + ")\n");
        }
        buf.append("\n");
        buf.append("-- Miscellaneous --------------------------------------\n");
        // A separate device query; a null result prints false and skips the holder line.
        byte[] lock = getTransactionLock();
        boolean bl = lock != null;
        buf.append("Transaction lock active?:            " + bl + "\n");
        if (bl) {
            buf.append("Transaction lock held by ");
            buf.append(lock[0] & 0xff);
            buf.append(".");
            buf.append(lock[1] & 0xff);
            buf.append(".");
            buf.append(lock[2] & 0xff);
            buf.append(".");
            buf.append(lock[3] & 0xff);
            buf.append(":");
            buf.append(Device.combineBytes(lock[4], lock[5]));
            buf.append("\n");
        }
        buf.append("\n");
        byte[] page16 = getPage(0x10);
        int pin;
        double connData;
        String declaredName;
        InetAddress addr;
        buf.append("-- Incoming Connections ----------------------------------\n");
        for (int i = 0; i < getParamCount(); i++) {
            buf.append("[" + i + "] ");
            try {
                // Parameter from bytes 1 and 2 of a live read; any failure shows it as 0 rather
                // than ending the report.
                byte[] connRead = device.readThreeBytes(i);
                pin = Device.combineBytes(connRead[1], connRead[2]);
            } catch (Exception ex) {
                pin = 0;
            }
            bl = isIncomingEnabled(page16, i);
            // Braces hold the parameter from cached record bytes 10 and 11, beside the live value.
            declaredName =
                    (bl ? "ENABLED  " : "DISABLED ") +
                            "parameter " + pin +
                            " {" + Device.combineBytes(page16[(i << 4) + 10],
                            page16[(i << 4) + 11]) + "}\n";
            buf.append(declaredName);
        }
        buf.append("\n");
        buf.append("-- Outgoing Connections ----------------------------------\n");
        for (int i = 0; i < getPageCount(); i++) {
            buf.append("[" + i + "] ");
            pin = 0;
            connData = 0;
            try {
                byte[] connRead =
                        device.readStatusBytes(i);
                pin = Device.combineBytes(connRead[1], connRead[2]);
                // Rate is unsigned byte 3 times device.getDefaultScale(), e.g. 25 with a scale of
                // 10 gives 250; the braces show the same product from cached byte 8.
                connData = (connRead[3] & 0xff) * (device.getDefaultScale());
            } catch (Exception ex) {
                // values read so far are kept
            }
            bl = isOutgoingEnabled(page16, i);
            buf.append((bl ? "ENABLED  " : "DISABLED ") + "parameter " + pin + " {" +
                    Device.combineBytes(page16[(i << 4) + 6],
                            page16[(i << 4) + 7]) + "} ");
            buf.append(", rate " + connData
                    + " ms {" +
                    (((page16[(i << 4) + 8])&0xff)*device.getDefaultScale()) + " ms}\n");
            // Type byte 1, printed unsigned in brackets after the address taken from bytes 2 to 5.
            declaredName = Integer.toString(page16[(i << 4) + 1] & 0xff);
            addr = Device.bytesToIpAt(page16, (i << 4) + 2);
            if (addr == null)
                buf.append("--> to IP <null>");
            else {
                buf.append("--> to IP " + addr.getHostAddress() +
                        " [" + declaredName + "]");
            }
            buf.append("\n\n");
        }
        return buf.toString();
    }

    public static NetworkConfig readIpConfig(int usbId)
            throws UnknownHostException {
        // Only the address is filled; mask and router stay as a new NetworkConfig leaves them, and
        // getByAddress throws UnknownHostException unless the block is 4 or 16 bytes long.
        byte[] addrBytes = Firmware.multicastReadBlock(usbId, 0, 4, 4);
        NetworkConfig config = new NetworkConfig();
        config.ipAddress = InetAddress.getByAddress(addrBytes);
        return config;
    }

    public static void writeIpConfig(int usbId, NetworkConfig config) {
        // Packs address, mask and router into 12 bytes in that order; a null mask or router is
        // sent as EthernetDaemon.anyAddress, while ipAddress must be set.
        byte[] buf = new byte[12];
        byte[] addrBytes;
        addrBytes = config.ipAddress.getAddress();
        for (int i = 0; i < 4; i++) buf[(i)] = addrBytes[(i)];
        InetAddress addr = config.subnetMask;
        if (addr == null)
            addr = EthernetDaemon.anyAddress;
        addrBytes = addr.getAddress();
        for (int i = 0; i < 4; i++) buf[(4 + i)] = addrBytes[(i)];
        addr = config.router;
        if (addr == null)
            addr = EthernetDaemon.anyAddress;
        addrBytes = addr.getAddress();
        for (int i = 0; i < 4; i++) buf[(8 + i)] = addrBytes[(i)];
        try {
            // Command 6 (back to normal mode) runs even when the write throws.
            Firmware.multicastCommand8(usbId);
            Firmware.multicastWriteBlock(usbId, 0, 4, buf);
        } finally {
            Firmware.multicastCommand6(usbId);
        }
    }


    public static void writeValue3(int usbId, int group) {
        byte[] buf = new byte[3];
        // Sends the low 24 bits high byte first, e.g. 0x012345 becomes 01 23 45, dropping higher
        // bits; the same command 8 and command 6 bracket as writeIpConfig applies.
        buf[0] = (byte) (group >>> 16);
        buf[1] = (byte) (group >>> 8);
        buf[2] = (byte) group;
        try {
            Firmware.multicastCommand8(usbId);
            Firmware.multicastWriteBlock(usbId, 0, 1, buf);
        } finally {
            Firmware.multicastCommand6(usbId);
        }
    }

}
