/*
 * Talks to a device over a session-bracketed block protocol and keeps local copies of its info,
 * user, connection, object-table and program blocks. The constructor reads all of them in one
 * session, and the getters decode them from fixed byte offsets. Setters follow a read-modify-write
 * pattern: inside beginSession/endSession they fetch a fresh block, patch one field and write the
 * whole block back, leaving the cached copy alone. onStop compares four per-block version bytes
 * from the device with blockVersions, re-reads only the changed blocks and swaps them in on the
 * event thread, firing change events. Packets arriving through receive create a
 * FirmwareStateUpdater whose results come back through readMemoryBlock and runPollUpdate, while
 * static helpers, saveTo and loadFrom handle network settings and SHA-512-checked firmware files.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.FirmwareMenuItem;
import com.briririx.savvy.ui.PreferencesDialog;
import com.briririx.savvy.ui.ProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Most getters require the event thread and read the cached blocks; the apply methods replace a
 * block field with a new array instead of editing it in place, so a caller holding the old array
 * keeps a consistent snapshot.
 */
public class Firmware2000Device extends Firmware implements PacketReceiver {

    /**
     * Info block, 192 bytes, filled by readHeader in the constructor and not re-read by onStop.
     * Fields sit at fixed offsets: save count 16-19, capacity 20-22, clock-set times 32 and 36,
     * firmware type 48-51, build id 52-55, chip id 56-59, and five 4-byte addresses from 64 to 83.
     */
    private byte[] infoBlock;
    /**
     * User block, 256 bytes. Text fields are a length byte followed by UTF-8 bytes: name at 0,
     * password at 80, group at 144, panel name at 188, panel key at 210. Byte 254 holds the value
     * written by setChannel, and bit 0 of byte 255 holds the read-only flag.
     */
    private byte[] userBlock;
    /**
     * Connection block, 320 bytes: 32 outgoing entries of 8 bytes at 0-255, then 32 incoming
     * entries of 2 bytes at 256-319, matching the two limits of 32 reported further down.
     */
    private byte[] connectionBlock;

    /**
     * Object table, 2048 bytes, read as four sectors; getItem reads 4-byte words from it at offset
     * 4 * pc.
     */
    private byte[] objectTable;
    /**
     * Program image, 8192 bytes, read in 256-byte pages; readProgramBlockCount decides how many
     * pages are fetched.
     */
    private byte[] programImage;

    /**
     * One version byte per block, in the order user, connection, object table, program image,
     * taken from the first read of each block. onStop compares these with fresh values to decide
     * which blocks to re-read.
     */
    byte[] blockVersions;

    /**
     * Thread handling an asynchronous status packet, or null. It is written by receive and
     * isWritable and read by getUnsupportedMessage; volatile so that a write made on one thread is
     * seen on another.
     */
    private volatile FirmwareStateUpdater firmwareUpdater = null;

    /**
     * Created in the constructor over this firmware and registered with the device; getTask
     * returns it and applyObjectTable fires events on it.
     */
    BlockList objectManager;

    /**
     * Created in the constructor; refreshed after connection changes and told to apply each newly
     * installed program image.
     */
    private UserData userData;

    /**
     * Value reported by getSubVersion and printed in hex by readDescription.
     */
    int auxState = 0;

    /**
     * Creates a Firmware element.
     */

    protected Firmware2000Device(final Device device, final int version)
            throws InterruptedException {
        // Must run on the event thread. Reads every block in one session, pausing 5 ms between
        // reads, then builds the object manager and user data from the loaded copies and checks
        // the device clock. The finally block ends the session even when a read throws or a sleep
        // is interrupted, so a failed construction leaves no session open.
        super(device, version);

        infoBlock = new byte[192];
        userBlock = new byte[256];
        connectionBlock = new byte[320];
        objectTable = new byte[2048];
        programImage = new byte[8192];
        blockVersions = new byte[4];

        Toolbox.checkEventThread();
        beginSession();
        try {
            readHeader(infoBlock);
            Thread.sleep(5L);

            blockVersions[0] = readBlock256(userBlock);
            Thread.sleep(5L);

            blockVersions[1] = readBlock320(connectionBlock);
            // Only sector 0's version byte is kept; sectors 1-3 fill the rest of the 2048-byte
            // table and their return values are dropped.
            blockVersions[2] = readSectorWithStatus(0, objectTable);
            for (int i = 1; i < 4; i++) {
                Thread.sleep(5L);
                readSectorWithStatus(i, objectTable);
            }

            // Page 0 is read first because its header tells readProgramBlockCount how many pages
            // there are; with a count of 12 the loop then reads pages 1 to 11.
            blockVersions[3] = readPageWithStatus(0, programImage);
            int n = readProgramBlockCount(programImage);
            for (int i = 1; i < n; i++) {
                Thread.sleep(5L);
                readPageWithStatus(i, programImage);
            }
        } finally {
            endSession();
        }

        // Built only after all blocks are loaded, since it is given this instance and works from
        // its cached tables.
        objectManager = new Fbe2000Device(this);
        device.setFbe(objectManager);

        this.userData = new UserDataImpl(this);

        // needsRefresh returns true in this class, so the clock check runs for every instance. dt
        // is device time minus local time, in milliseconds.
        if (needsRefresh()) {
            long ds = getTimestamp();
            long us = System.currentTimeMillis();
            long dt = ds - us;
            // An invalid device time on a device whose mode bit 0x4000 is set (see
            // isRefreshRequired) is reported as a low battery.
            if (! isValidTime(ds) && isRefreshRequired()) {
                device.setBatteryLow();
            }

            // The clock is set only when no password is stored, the preference interval is nonzero
            // and the error exceeds it. Example: an interval of 60000 ms and a device 90 s behind
            // give dt = -90000; |dt| > 60000, so the clock is set and the log shows -90.0s.
            final long offset = PreferencesDialog.clockIntervalMillis();
            if (getLabel().equals("") && offset != 0L && Math.abs(dt) > offset) {
                setTimestamp(System.currentTimeMillis());
                Toolbox.logFine("setting clock on " + device + ", error was " + (dt / 1000.0) + "s");
            }
        }
    }

    @Override
    public String toString() {
        return "Firmware2000 " + device;
    }

    /**
     * Queries the transaction lock; returns the owner's address and port
     * bytes, or null if no lock is held.
     */
    @Override
    protected byte[] readExtra() {
        // status packet is: 00-03 length, 04 opcode, 05-08 owner, 09-10 owner port
        byte[] request = new byte[16];
        // Sends a 16-byte request with 0x82 in byte 3 and opcode 0x04 through sendWithRetry. The
        // owner address and port come back low byte first, so they are reversed into o[0..3] and
        // o[4..5] to give dotted-quad order for readDescription. When bytes 5-10 sum to zero the
        // result is null, meaning no lock is held.
        request[3] = (byte) 0x82;
        request[4] = (byte) 0x04;
        byte[] reply = sendWithRetry(request);
        byte[] o;
        if (reply[5]+reply[6]+reply[7]+reply[8]+reply[9]+reply[10] != 0) {
            o = new byte[6];
            o[0] = reply[8];
            o[1] = reply[7];
            o[2] = reply[6];
            o[3] = reply[5];
            o[4] = reply[10];
            o[5] = reply[9];
        } else {
            o = null;
        }
        return o;
    }

    /**
     * Returns the capacity value from the info block.
     */

    @Override
    public int getCapacity() {
        // Bytes 22, 21 and 20 are passed to threeByteNumber in that order, the reverse of their
        // storage order.
        Toolbox.checkEventThread();
        return Device.threeByteNumber(infoBlock[22],
                infoBlock[21],
                infoBlock[20]);
    }

    /**
     * Returns a structure containing the TCP/IP settings stored
     * in the device's info block.
     */

    @Override
    public NetworkSettings getSettings() {
        // Stored order is ip 64, router 68, mask 72, SNTP 76, SMTP 80, the same relative order
        // writeNetworkSettings uses at 0, 4, 8, 12 and 16. The mask is stored after the router
        // even though it is assigned second here.
        Toolbox.checkEventThread();
        NetworkSettings settings = new NetworkSettings();
        settings.ipAddress = Device.addressFromFourBytes(infoBlock[64], infoBlock[65], infoBlock[66], infoBlock[67]);
        settings.subnetMask = Device.addressFromFourBytes(infoBlock[72], infoBlock[73], infoBlock[74], infoBlock[75]);
        settings.router = Device.addressFromFourBytes(infoBlock[68], infoBlock[69], infoBlock[70], infoBlock[71]);
        settings.sntpServer = Device.addressFromFourBytes(infoBlock[76], infoBlock[77], infoBlock[78], infoBlock[79]);
        settings.smtpServer = Device.addressFromFourBytes(infoBlock[80], infoBlock[81], infoBlock[82], infoBlock[83]);
        return settings;
    }

    /**
     * Returns the panel's name.
     */

    @Override
    public String getDescription() {
        // Returns null, not an empty string, when the length byte is 0 or above 80; a decoding
        // failure is logged and also yields null. Example: a length byte of 5 decodes bytes 1-5.
        Toolbox.checkEventThread();
        String name = null;
        try {
            int length = userBlock[0] & 0xff;
            if (length > 0 && length <= 80) {
                name = new String(userBlock, 1, length, "UTF-8");
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return name;
    }

    /**
     * Returns the panel's password.
     *
     * @return the panel's password.
     */

    @Override
    public String getLabel() {
        // Returns "" when the length byte is 0 or 64 and above. The constructor treats an empty
        // result as no password when deciding whether it may set the device clock.
        Toolbox.checkEventThread();
        String password = "";
        try {
            int length = userBlock[80] & 0xff;
            if (length > 0 && length < 64) {
                password = new String(userBlock, 81, length, "UTF-8");
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return password;
    }

    /**
     * Bit 0 of byte 255, set or cleared by loadFromFile; the other bits of that byte are ignored
     * here.
     */
    @Override
    public boolean isReadOnly() {
        Toolbox.checkEventThread();
        return (userBlock[255] & 0x01) != 0;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    /**
     * Unsigned byte 254, so the result lies in 0-255, the same range setChannel enforces when
     * writing it.
     */
    @Override
    public int getStatus() {
        return userBlock[254] & 0xff;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Returns the panel's group name.
     */

    @Override
    public String getSerialNumber() {
        // Delegates to the static parser so the same layout rules also apply to blocks that are
        // not cached here.
        Toolbox.checkEventThread();
        return parseGroup(userBlock);
    }

    /**
     * The group is the length byte at 144 followed by up to 43 UTF-8 bytes from 145. The default
     * "0" is returned when the length is 0 or 44 and above, or when decoding fails.
     */
    public static String parseGroup(final byte[] userBlock) {
        String group = "0";

        try {
            int length = userBlock[144] & 0xff;
            if (length > 0 && length < 44) {
                group = new String(userBlock, 145, length, "UTF-8");
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return group;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getVersionString() {
        Toolbox.checkEventThread();
        return parsePanelName(userBlock);
    }

    /**
     * Returns the panel name stored in a user block.
     */

    public static String parsePanelName(final byte[] userBlock) {
        // The length byte is at 188 and the text starts at 189; lengths 1-21 decode, anything else
        // yields "". The 21-byte cap keeps the text clear of the panel key at 210.
        String panelName = "";
        try {
            int length = userBlock[188] & 0xff;
            if (length > 0 && length < 22) {
                panelName = new String(userBlock, 189, length, "UTF-8");
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return panelName;
    }


    /**
     * Returns the panel key.
     */

    @Override
    public String getModel() {
        // Same scheme at 210/211 with lengths 1-21; readDescription prints only whether this is
        // non-empty, except in factory mode where the value itself is shown.
        Toolbox.checkEventThread();
        String panelKey = "";
        try {
            int length = userBlock[210] & 0xff;
            if (length > 0 && length < 22) {
                panelKey = new String(userBlock, 211, length, "UTF-8");
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return panelKey;
    }

    /**
     * Returns the incoming connection at an index, or null.
     */

    @Override
    protected Hop getParameterSlot(final int index) {
        // Out-of-range indices and disabled slots both give null; the range check keeps
        // readIncoming inside the 2-byte entries that start at 256.
        Hop reply = null;

        if (index >= 0 && index < getParameterCount()) {
            reply = readIncoming(connectionBlock, index);
        }
        return reply;
    }

    @Override
    protected HostEndpoint getChannelSlot(final int index) {
        return getOutgoingEntry(index, connectionBlock);
    }

    /**
     * Takes the block as a parameter so that setValue can decode a freshly read block instead of
     * the cached one.
     */
    protected HostEndpoint getOutgoingEntry(final int index, final byte[] connectionBlock) {
        HostEndpoint reply = null;
        if (index >= 0 && index < getChannelCount()) {
            reply = readOutgoing(device, connectionBlock, index);
        }
        return reply;
    }

    /**
     * Returns the index of an outgoing connection destined for a specific
     * guest IP and port.
     */

    @Override
    protected int findAddressIndex(final InetAddress host, final int port) {
        // Linear scan of the cached block. readOutgoing replaces a stored loopback address with
        // the device's own address, so an entry stored as loopback matches a lookup for the device
        // address. Returns -1 when nothing matches.
        for (int i = 0; i < getChannelCount(); i++) {
            final HostEndpoint entry = readOutgoing(device, connectionBlock, i);
            if (entry != null && entry.port == port && entry.address.equals(host)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * pc 0 maps to DeviceModel.EMPTY; any other pc reads from byte 4 * pc, so pc 3 reads from byte
     * 12.
     */
    @Override
    public DeviceModel getItem(final int pc) {
        if (pc == 0) {
            return DeviceModel.EMPTY;
        } else {
            return new DeviceModel(objectTable, 4 * pc);
        }
    }

    /**
     * Returns true if the firmware version is at least 8198.
     */

    @Override
    public boolean isReady() {
        // receive uses this to decide whether byte 4 of an incoming packet carries a state code.
        return version >= 8198;
    }

    /**
     * Returns the firmware's auxiliary state.
     */

    @Override
    public int getSubVersion() {
        return auxState;
    }
    /**
     * Returns the current guest IP address.
     */

    @Override
    public InetAddress getAddress() {
        return device.address.getInetAddress();
    }

    /**
     * Little-endian 32-bit value at 16-19: bytes 0x10, 0x01, 0, 0 give 0x0110 = 272.
     */
    public int getSaveCount() {
        return  (((int) infoBlock[16] & 0xff)      ) |
                (((int) infoBlock[17] & 0xff) <<  8) |
                (((int) infoBlock[18] & 0xff) << 16) |
                (((int) infoBlock[19] & 0xff) << 24);
    }

    /**
     * Stored as little-endian seconds at offset 32 and returned in milliseconds by parseTime;
     * readDescription treats 0 as never set.
     */
    public long getClockSetByUserTime() {
        return parseTime(infoBlock, 32);
    }

    /**
     * Same encoding at offset 36.
     */
    public long getClockSetBySntpTime() {
        return parseTime(infoBlock, 36);
    }

    /**
     * Little-endian word at 56-59; getProcessorName, getArchCode and canRead all match on it.
     */
    public int getChipId() {
        return  (((int) infoBlock[56] & 0xff)      ) |
                (((int) infoBlock[57] & 0xff) <<  8) |
                (((int) infoBlock[58] & 0xff) << 16) |
                (((int) infoBlock[59] & 0xff) << 24);
    }

    /**
     * Versions below 8215 report type 1 without reading the block; later versions read the
     * little-endian word at 48-51.
     */
    public int getFirmwareType() {
        if (version < 8215) {
            return 1;
        } else {
            return  (((int) infoBlock[48] & 0xff)      ) |
                    (((int) infoBlock[49] & 0xff) <<  8) |
                    (((int) infoBlock[50] & 0xff) << 16) |
                    (((int) infoBlock[51] & 0xff) << 24);
        }
    }

    /**
     * Splits the word at 52-55 into the top 16 bits in hex, a build-type label from bits 12-15 and
     * the low 12 bits in decimal. Example: 0x01023005 gives "0x102", type 3 "-test-" and 5, so the
     * result is "0x102-test-5".
     */
    public String getBuildIdentifier() {
        int id = (((int) infoBlock[52] & 0xff)      ) |
                 (((int) infoBlock[53] & 0xff) <<  8) |
                 (((int) infoBlock[54] & 0xff) << 16) |
                 (((int) infoBlock[55] & 0xff) << 24);
        return "0x" + Integer.toHexString((id & 0xffff0000) >>> 16) +
                describeBuildType((id & 0x0000f000) >>> 12) +
                (id & 0x00000fff);
    }

    /**
     * Codes outside 1-5 yield "-UNKNOWN-", so an identifier string is still built.
     */
    private String describeBuildType(int b) {
        String s;
        switch (b) {
        case 0x01: s = "-release-"; break;
        case 0x02: s = "-RC-"; break;
        case 0x03: s = "-test-"; break;
        case 0x04: s = "-debug-"; break;
        case 0x05: s = "-jtag-debug-"; break;
        default: s = "-UNKNOWN-"; break;
        }
        return s;
    }

    /**
     * 32 slots fill the 64 bytes of incoming entries at 256-319.
     */
    @Override
    public int getDeviceParameterLimit() {
        return 32;
    }

    /**
     * Entry i is the short at 256 + 2i, so index 3 reads bytes 262-263. A null block or a zero
     * short gives null.
     */
    private static Hop readIncoming(final byte[] connectionBlock, final int index) {
        Hop hop;
        if (connectionBlock != null && isIncomingEnabled(connectionBlock, index)) {
            final int base = 256 + index * 2;
            hop = new Hop(Device.shortFromBytes(connectionBlock[base+0], connectionBlock[base+1]));
        } else {
            hop = null;
        }
        return hop;
    }

    /**
     * A zero short means the slot is unused; callers keep index below getParameterCount so the
     * offset stays within the 320 bytes.
     */
    private static boolean isIncomingEnabled(final byte[] connectionBlock, final int index) {
        final int base = 256 + index * 2;
        int slot = Device.shortFromBytes(connectionBlock[base+0], connectionBlock[base+1]);
        return slot != 0;
    }

    /**
     * 32 entries of 8 bytes fill bytes 0-255 of the connection block.
     */
    @Override
    public int getDeviceChannelLimit() {
        return 32;
    }

    /**
     * Defaults to replacing a loopback address with the device's own address; activate and
     * readDescription call the four-argument form with false to see the address as stored.
     */
    private static HostEndpoint readOutgoing(final Device deviceHost, final byte[] connectionBlock, final int channel) {
        return readOutgoing(deviceHost, connectionBlock, channel, true);
    }

    /**
     * The entry starts at 8 * channel: a short from bytes 0-1, unsigned bytes 2 and 3, and an
     * address assembled from bytes 7, 6, 5, 4, the reverse of storage order. Channel 2 uses bytes
     * 16-23 and takes its address from 23, 22, 21, 20. The result is null when the block is null
     * or byte 2 is zero.
     */
    private static HostEndpoint readOutgoing(final Device deviceHost, final byte[] connectionBlock, final int channel,
                                             boolean fixLoopback) {
        HostEndpoint hop;
        if (connectionBlock != null && isOutgoingEnabled(connectionBlock, channel)) {
            final int base = 0 + channel * 8;
            InetAddress address;
            address = Device.addressFromFourBytes(
                    connectionBlock[base+7], 
                    connectionBlock[base+6], 
                    connectionBlock[base+5], 
                    connectionBlock[base+4]);
            if (fixLoopback && address.isLoopbackAddress()) {
                address = deviceHost.getAddress().getInetAddress();
            }
            hop = new HostEndpoint(Device.shortFromBytes(connectionBlock[base+0], connectionBlock[base+1]),
                    connectionBlock[base+2] & 0xff, connectionBlock[base+3] & 0xff, address);
        } else {
            hop = null;
        }
        return hop;
    }

    /**
     * Byte 2 of the entry doubles as the enabled flag, so an entry whose byte 2 is zero counts as
     * free for setTarget.
     */
    private static boolean isOutgoingEnabled(final byte[] connectionBlock, final int index) {
        int base = 0 + index * 8;
        return connectionBlock[base+2] != 0;
    }

    /**
     * Does nothing when the device has no address. Within one session, working from the cached
     * block, it keeps the outgoing entries whose stored address matches the device and collects
     * their ports. It clears every other outgoing entry, lets the subsystem prune its entries
     * against those ports and disables stale incoming slots, then rebuilds the program. After the
     * session ends it refreshes user data and calls onStop to re-read whichever blocks now report
     * new versions.
     */
    @Override
    public void activate(final BlockList subsystem) throws InterruptedException {
        Toolbox.checkEventThread();
        final InetAddress guest = device.getAddress().getInetAddress();
        if (guest != null) {
            List entries = null;
            beginSession();
            try {
                final List portList = new ArrayList();
                for (int i = 0; i < getChannelCount(); i++) {
                    final HostEndpoint hop = readOutgoing(device, connectionBlock, i, false);
                    if (hop != null) {
                        if (hop.matches(guest)) {
                            portList.add(Integer.valueOf(hop.port));
                        } else {
                            assignAddress(i, 0, 0, 0, EthernetDaemon.anyAddress);
                        }
                    }
                }

                if (subsystem != null) {
                    entries = subsystem.getEntries();
                    if (entries != null) {
                        subsystem.pruneEntries(entries, portList, guest);
                    }
                }

                for (int index = 0; index < getParameterCount(); index++) {
                    final Hop hop = readIncoming(connectionBlock, index);
                    // portList holds Integer port numbers, so contains(index) autoboxes the slot
                    // index and compares it with those ports.
                    if ( ! portList.contains(index) && hop != null) {
                        setChannelConfig(index, 0);
                    }
                }

                // update program
                if (entries != null) {
                    // entries stays null when no subsystem or no entry list was given, and in that
                    // case the program is left as it is.
                    subsystem.updateEntries(entries, portList);
                    buildProgram(entries);
                }
            } finally {
                endSession();
            }
            if (userData != null) {
                userData.refresh();
            }
            onStop();
        }
    }

    /**
     * Reads a fresh user block, patches the name and writes all 256 bytes back inside one session;
     * the cached userBlock stays as it is until applyUserBlock installs a re-read copy. An empty
     * name zeroes only the length byte, which makes getDescription return null. The limit counts
     * UTF-8 bytes, so 40 two-byte characters (80 bytes) are rejected. Failures of any kind leave
     * unwrapped through rethrow.
     */
    @Override
    public void setName(final String name) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                if (name.equals("")) {
                    userBlock[0] = 0;

                } else {
                    byte[] b = name.getBytes("UTF-8");
                    if (b.length >= 80) {
                        throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));
                    }
                    userBlock[0] = (byte) b.length;
                    System.arraycopy(b, 0, userBlock, 1, b.length);
                }

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Writes the password and the read-only bit of byte 255 into a fresh copy of the user block.
     * The password must encode to fewer than 64 UTF-8 bytes; an empty one stores length 0, which
     * getLabel reads back as "". The flag is set with |= 0x01 or cleared with &= ~0x01, so the
     * other bits of byte 255 survive.
     */
    @Override
    public void loadFromFile(final String password, boolean readOnly) {
        try {
            Toolbox.checkEventThread();
            beginSession();

            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                byte[] b = password.getBytes("UTF-8");
                if (b.length >= 64) {
                    throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));
                }

                userBlock[80] = (byte) b.length;
                System.arraycopy(b, 0, userBlock, 81, b.length);

                if (readOnly) {
                    userBlock[255] |= 0x01;
                } else {
                    userBlock[255] &= ~0x01;
                }

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * The range check runs before beginSession, so a bad key throws without opening a session. The
     * value lands in byte 254, where getStatus reads it back as 0-255.
     */
    @Override
    public void setChannel(final int key) {
        try {
            Toolbox.checkEventThread();
            if (key < 0 || key > 255) {
                throw new Exception("invalid aux icon index: " + key);
            }
            beginSession();
            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                userBlock[254] = (byte) key;

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Same read-modify-write as setName, for the group at 144/145, with up to 43 bytes. An empty
     * group stores length 0, which parseGroup reports as "0".
     */
    @Override
    public void setSerialNumber(final String group) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                byte[] b = group.getBytes("UTF-8");
                if (b.length >= 44) {
                    throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
                }

                userBlock[144] = (byte) b.length;
                System.arraycopy(b, 0, userBlock, 145, b.length);

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Panel name at 188/189, up to 21 bytes, the same bound that parsePanelName accepts.
     */
    @Override
    public void setVersionString(final String panelName) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                byte[] b = panelName.getBytes("UTF-8");
                if (b.length >= 22) {
                    throw new Exception(Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
                }

                userBlock[188] = (byte) b.length;
                System.arraycopy(b, 0, userBlock, 189, b.length);

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Panel key at 210/211, up to 21 bytes, the same bound that getModel accepts.
     */
    @Override
    public void setModel(final String panelKey) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] userBlock = new byte[256];
                readBlock256(userBlock);

                byte[] b = panelKey.getBytes("UTF-8");
                if (b.length >= 22) {
                    throw new Exception(Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
                }

                userBlock[210] = (byte) b.length;
                System.arraycopy(b, 0, userBlock, 211, b.length);

                writeBlock256(userBlock);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Finds the first outgoing slot whose byte 2 is zero in a freshly read block and writes the
     * new entry there; with slots 0 and 1 in use, the entry goes to slot 2. If every slot below
     * getChannelCount is in use, it throws before writing anything.
     */
    @Override
    public void setTarget(final int offset, final int parameter, final int port,
                          final InetAddress address) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] connectionBlock = new byte[320];
                readBlock320(connectionBlock);

                int i;
                // The loop has an empty body; it only advances i to the first free slot.
                for (i = 0; i < getChannelCount() && isOutgoingEnabled(connectionBlock, i); i++);
                if (i >= getChannelCount()) {
                    throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));
                }

                assignAddress(i, offset, parameter, port, address);
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Clears an outgoing slot by writing an all-zero entry with anyAddress, the same form that
     * activate and setActive use.
     */
    @Override
    public void setOffset(final int site) {
        Toolbox.checkEventThread();
        beginSession();
        try {
            assignAddress(site, 0, 0, 0, EthernetDaemon.anyAddress);
        } finally {
            endSession();
        }
    }

    /**
     * Re-reads the block, then rewrites slot site with its existing kind, port and address and the
     * new parameter. The slot must hold an enabled entry, because the decoded endpoint is
     * dereferenced.
     */
    @Override
    public void setValue(final int site, final int parameter) {
        Toolbox.checkEventThread();
        beginSession();
        try {
            byte[] connectionBlock = new byte[320];
            readBlock320(connectionBlock);

            final HostEndpoint endpoint = getOutgoingEntry(site, connectionBlock);
            assignAddress(site, endpoint.kind, parameter, endpoint.port, endpoint.address);
        } finally {
            endSession();
        }
    }

    /**
     * With a negative site it picks the first incoming slot that is disabled in a fresh block and
     * not listed by DeviceDirectory for this device's address, throwing if none qualifies. For
     * example, with slots 0 and 1 enabled and slot 2 listed, it picks slot 3. A non-negative site
     * is checked against the cached block instead. Returns the slot it configured.
     */
    @Override
    public int computeValue(int site, final int setting) {
        try {
            Toolbox.checkEventThread();
            beginSession();
            try {
                byte[] connectionBlock = new byte[320];
                readBlock320(connectionBlock);

                if (site < 0) {
                    for (int i = 0; i < getParameterCount(); i++) {
                        if ( ! DeviceDirectory.hasEntry(device.getAddress().getInetAddress(), i)
                             && ! isIncomingEnabled(connectionBlock, i))
                        {
                            site = i;
                            break;
                        }
                    }

                    // site is still negative here when the search found no free slot.
                    if (site < 0 || site >= getParameterCount()) {
                        throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
                    }
                } else {
                    if (isIncomingEnabled(this.connectionBlock, site)) {
                        throw new Exception("Incoming connection already exists at " + site);
                    }
                }

                setChannelConfig(site, setting);
                return site;
            } finally {
                endSession();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Disables an incoming slot by writing config 0, the same value that activate and setActive
     * use.
     */
    @Override
    public void setSettingIndex(final int site) {
        Toolbox.checkEventThread();
        beginSession();
        try {
            setChannelConfig(site, 0);
        } finally {
            endSession();
        }
    }

    /**
     * Clears every enabled outgoing and incoming entry found in a fresh block within one session;
     * user data is refreshed afterwards only when pref is true.
     */
    @Override
    public void setActive(final boolean pref) {
        Toolbox.checkEventThread();
        beginSession();
        try {
            byte[] connectionBlock = new byte[320];
            readBlock320(connectionBlock);

            for (int i = 0; i < getChannelCount(); i++) {
                if (isOutgoingEnabled(connectionBlock, i)) {
                    assignAddress(i, 0, 0, 0, EthernetDaemon.anyAddress);
                }
            }

            for (int i = 0; i < getParameterCount(); i++) {
                if (isIncomingEnabled(connectionBlock, i)) {
                    setChannelConfig(i, 0);
                }
            }
        } finally {
            endSession();
        }
        if (pref) {
            getUserData().refresh();
        }
    }

    /**
     * Rebuilds the program inside a session, then calls onStop after the session has ended so that
     * the blocks the device reports as changed are re-read.
     */
    @Override
    public void loadItems(final List entries)
            throws InterruptedException {

        Toolbox.checkEventThread();
        beginSession();
        try {
            buildProgram(entries);
        } finally {
            endSession();
        }
        onStop();
    }

    /**
     * Encodes each entry as a 4-byte word, appends DeviceModel.END, and writes only as many
     * 512-byte sectors as the words fill, followed by a flush and a 100 ms pause. Entries must be
     * DeviceModel instances, or the cast fails. The 2048-byte buffer holds 512 words including
     * END, so at most 511 entries fit.
     */
    private byte[] buildProgram(final List entries) throws InterruptedException {
        byte[] array = new byte[2048];
        int pc = 0;
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
            DeviceModel deviceModel = (DeviceModel) it.next();
            pc = appendEntry(pc, array, deviceModel);
        }
        pc = appendEntry(pc, array, DeviceModel.END);

        // write the program in 512 byte sectors, then flush
        int last = (pc / 512);
        // Rounds up to whole sectors: 10 entries plus END take 44 bytes and one sector, while 128
        // entries plus END take 516 bytes and two sectors.
        if ((pc % 512) != 0) { last += 1; }
        for (int i = 0; i < last; i++) {
            writeSector(i, array);
            Thread.sleep(5L);
        }
        sendFlush();
        Thread.sleep(100L);
        return array;
    }

    /**
     * Stores the word most significant byte first, unlike the little-endian fields of the info
     * block. Because 2048 is a multiple of 4, checking pc before writing is enough to keep all
     * four writes inside the buffer. Returns pc advanced by 4.
     */
    private int appendEntry(int pc, final byte[] buffer, final DeviceModel deviceModel) {
        try {
            if (pc >= buffer.length) {
                throw new Exception(this.device + Toolbox.getString("ERR_OUT_OF_PROGRAM_SPACE"));
            }
            int value = deviceModel.encodedWord();
            buffer[pc++] = (byte) (value >>> 24);
            buffer[pc++] = (byte) (value >>> 16);
            buffer[pc++] = (byte) (value >>> 8);
            buffer[pc++] = (byte) (value >>> 0);
        } catch (Throwable xThrowable) {
            throw rethrow(xThrowable);
        }
        return pc;
    }

    /**
     * Sends a ping and pauses 100 ms inside a session.
     */
    @Override
    public void waitForIdle() throws InterruptedException {
        Toolbox.checkEventThread();
        beginSession();
        try {
            sendPing();
            Thread.sleep(100L);
        } finally {
            endSession();
        }
    }

    /**
     * Only firmware below 8200 waits; later versions return at once.
     */
    @Override
    public void waitForCompletion() throws InterruptedException {
        Toolbox.checkEventThread();
        if (version < 8200) {
            waitForIdle();
        }
    }

    /**
     * Switches the device to mode 5 inside its own session.
     */
    @Override
    public void onConnect() {
        Toolbox.checkEventThread();
        beginSession();
        try {
            setMode(5);
        } finally {
            endSession();
        }
    }

    /**
     * Sends a reset inside its own session.
     */
    @Override
    public void onDisconnect() {
        Toolbox.checkEventThread();
        beginSession();
        try {
            sendReset();
        } finally {
            endSession();
        }
    }

    @Override
    public UserData getUserData() {
        return userData;
    }

    @Override
    public int getCount() {
        return getPageSize(version);
    }

    /**
     * Firmware below 8208 has 2048 bytes of program space and later versions have 8192;
     * readProgramBlockCount divides this by 256 for a default of 8 or 32 pages.
     */
    public static int getPageSize(int version) {
        return version < 8208 ? 2048 : 8192;
    }

    /**
     * Writes the image page by page in one session with a 6 ms gap, then calls setLevel(0).
     * Example: 1000 bytes give 3 full pages plus a remainder, so pages becomes 4 and a 1024-byte
     * copy is written whose last 24 bytes are zero.
     */
    @Override
    public void writeRawBytes(final byte[] bytes) throws InterruptedException {
        Toolbox.checkEventThread();

        // pad the provided bytes with zeros as necessary, up to a
        // multiple of the 256 byte page size
        int pages = bytes.length / 256;
        // When the length is already a multiple of 256, the caller's own array is used, so the
        // marker bytes below are written into it.
        final byte[] fw;
        if (bytes.length % 256 == 0) {
            fw = bytes;
        } else {
            pages += 1;
            int count = pages * 256;
            fw = new byte[count];
            System.arraycopy(bytes, 0, fw, 0, bytes.length);
        }

        // mark the image with 0xBA,0xAD,0xAC and its page count
        fw[4] = (byte) 0xba;
        // readProgramBlockCount honours this page count only when bytes 0-2 also hold the gzip
        // header, which this method does not write.
        fw[5] = (byte) 0xad;
        fw[6] = (byte) 0xac;
        fw[7] = (byte) pages;

        beginSession();
        try {
            Thread.sleep(5L);

            for (int p = 0; p < pages; p++) {
                writePage(p, fw);
                Thread.sleep(6L);
            }
            setLevel(0);

        } finally {
            endSession();
        }
    }

    /**
     * Returns the cached array itself; applyProgramImage replaces the field, so a caller keeps the
     * image that was current when it asked.
     */
    @Override
    public byte[] getRawBytes() {
        return programImage;
    }

    /**
     * Given a gzipped block whose bytes 4-6 hold the marker 0xBA,0xAD,0xAC
     * and byte 7 the page count, works out how many pages to read.
     */

    private int readProgramBlockCount(final byte[] bytes) {
        // Defaults to getCount() / 256 pages. The marker is honoured only when bytes 0-2 are the
        // gzip header (0x1F, 0x8B, compression method 8); byte 3 is not checked. Example: a
        // matching header with byte 7 = 0x0C gives 12 pages.
        int pages = getCount() / 256;
        if (bytes[0] == 0x1F && bytes[1] == (byte) 0x8B && bytes[2] == 8
                && bytes[4] == (byte) 0xBA
                && bytes[5] == (byte) 0xAD
                && bytes[6] == (byte) 0xAC) {
            pages = (((int) bytes[7]) & 0xFF);
        }
        return pages;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    /**
     * Accepts exactly 8 bytes and writes them with writeHeader; resetDevice runs in the finally
     * block whether the write succeeded or not, in place of endSession.
     */
    @Override
    public void setRawData(final byte[] bytes) {
        try {
            Toolbox.checkEventThread();
            if (bytes.length != 8) {
                throw new Exception("Bad capabilities byte length");
            }

            beginSession();
            try {
                writeHeader(bytes);
            } finally {
                resetDevice();
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public boolean isExtendedFirmware() {
        return version >= 8210;
    }

    /**
     * Passes this instance as the PacketReceiver for the status read.
     */
    @Override
    public int readCount() throws IOException {
        return readStatus(this);
    }

    @Override
    public int writeParameters(Set contents) throws IOException {
        return writeParameterSet(this, contents);
    }

    /**
     * Returns true while an updater thread exists and has not terminated. A terminated updater is
     * dropped here, so the next qualifying packet in receive can create a new one; synchronized
     * keeps the check and the clearing together.
     */
    @Override
    public synchronized boolean isWritable() {

        // discard reference to completed updater thread
        if (firmwareUpdater != null && firmwareUpdater.getState() == Thread.State.TERMINATED) {
            firmwareUpdater = null;
        }

        return firmwareUpdater != null;
    }

    /**
     * Diagnostic text: the device address, followed either by a null note or by the updater's
     * thread state and its stack trace, one frame per line.
     */
    @Override
    public String getUnsupportedMessage() {
        if (firmwareUpdater == null) {
            return device.address + " updater is null";
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append(device.address + " updater state is " + firmwareUpdater.getState() + "\n");
            for (final StackTraceElement elem : firmwareUpdater.getStackTrace()) {
                buffer.append("\t" + elem.toString() + "\n");
            }
            return buffer.toString();
        }
    }

    /**
     * Acknowledges every packet first. While no updater is live, a packet accepted by
     * isStatusPacket or isResponse105 creates a FirmwareStateUpdater with the payload from offset
     * 4 and the state byte at offset 4 on firmware 8198 and later (0 otherwise). For isResponse105
     * packets the whole packet is passed as well. Packets arriving while an updater is live are
     * acknowledged and otherwise ignored.
     */
    @Override
    public final void receive(final int id, final byte[] packet) {

        device.acknowledgeAsync(id);

        if ( ! isWritable() ) {
            boolean status = isStatusPacket(packet);
            boolean write = isResponse105(packet);

            if (status || write) {

                final byte[] membrane = copyPayload(packet, 4);

                final int state;
                if (isReady()) {
                    state = readByteAt(packet, 4);
                } else {
                    state = 0;
                }

                final FirmwareStateUpdater updater = new FirmwareStateUpdater(this, membrane, state, write ? packet : null);
                firmwareUpdater = updater;
            }
        }
    }

    /**
     * Runs FirmwareStateCopy on the event thread and blocks until it has filled the 4-byte reply.
     * SwingUtilities.invokeAndWait throws an Error when called on the event thread, so this must
     * be called from another thread.
     */
    final byte[] readMemoryBlock() throws InterruptedException, InvocationTargetException {
        final byte[] reply = new byte[4];
        SwingUtilities.invokeAndWait(new FirmwareStateCopy(this, reply));
        return reply;
    }

    /**
     * Hands the poll results to PollResultUpdater on the event thread and waits for it, with the
     * same off-event-thread rule as readMemoryBlock.
     */
    final void runPollUpdate(final byte[] updateo, final byte[] updatep, final byte[] updatec, final byte[] interp, final int stateCode, final byte[] memo)
            throws InterruptedException, InvocationTargetException {

        SwingUtilities.invokeAndWait(new PollResultUpdater(this, updateo, updatep, updatec, interp, stateCode, memo));
    }

    // runs in UI thread
    private void applyUserBlock(byte[] updated) {
        // The new block is stored before the checks because every *Changed helper compares old
        // with this.userBlock. Each changed region fires its own event: bytes 0-79 code 9, 80-143
        // code 10, byte 255 code 38, byte 254 code 39, 144-187 code 11. Panel name 188-209 and key
        // 210-231 go out as codes 34 and 35 through LinkNames, with the user data as source. A
        // null argument changes nothing.
        Toolbox.checkEventThread();
        if (updated != null) {
            byte[] old = this.userBlock;
            this.userBlock = updated;

            if (userBlockChanged(old)) {
                device.fireEvent(new DeviceEvent(this, 9));
            }

            if (connectionBlockChanged(old)) {
                device.fireEvent(new DeviceEvent(this, 10));
            }

            if (panelKeyChanged(old)) {
                device.fireEvent(new DeviceEvent(this, 38));
            }

            if (auxStateChanged(old)) {
                device.fireEvent(new DeviceEvent(this, 39));
            }

            if (groupChanged(old)) {
                device.fireEvent(new DeviceEvent(this, 11));
            }

            if (panelNameChanged(old)) {
                LinkNames.broadcast(new DeviceEvent(getUserData(), 34));
            }

            if (panelKeyRecordChanged(old)) {
                LinkNames.broadcast(new DeviceEvent(getUserData(), 35));
            }
        }
    }

    // runs in UI thread
    private void applyConnectionBlock(byte[] updated) {
        // Stores the new block first because outgoingChanged and incomingChanged read the field.
        // For each changed outgoing slot, the parameter of both the old and the new entry is
        // released, and for each changed incoming slot both targets are released. One code-1 event
        // then goes to Connection.addHandler whether or not anything changed.
        Toolbox.checkEventThread();
        if (updated != null) {
            byte[] old = this.connectionBlock;
            this.connectionBlock = updated;

            // look for changes to outgoing connections
            for (int i = 0; i < getChannelCount(); i++) {
                if (outgoingChanged(i, old)) {
                    HostEndpoint prev = readOutgoing(device, old, i);
                    if (prev != null) {
                        releaseParameter(prev.kind);
                    }

                    HostEndpoint curr = readOutgoing(device, connectionBlock, i);
                    if (curr != null) {
                        releaseParameter(curr.kind);
                    }
                }
            }

            // look for changes to incoming connections
            for (int i = 0; i < getParameterCount(); i++) {
                if (incomingChanged(i, old)) {
                    Hop prev = readIncoming(old, i);
                    if (prev != null) {
                        releaseParameter(prev.target);
                    }

                    Hop curr = readIncoming(connectionBlock, i);
                    if (curr != null) {
                        releaseParameter(curr.target);
                    }
                }
            }

            Connection.addHandler(new DeviceEvent(this, 1));
        }
    }

    // runs in UI thread
    private void applyObjectTable(byte[] updated) {
        // No diffing: any new table replaces the old one and fires code 7 on the object manager.
        Toolbox.checkEventThread();
        if (updated != null) {
            this.objectTable = updated;
            objectManager.fireEvent(new DeviceEvent(this, 7));
        }
    }

    // runs in UI thread
    private void applyProgramImage(byte[] updated) {
        // Replaces the image, then lets user data apply it.
        Toolbox.checkEventThread();
        if (updated != null) {
            this.programImage = updated;
            userData.applyUpdates();
        }

    }

    /**
     * Reads the four block versions and re-reads only the blocks whose byte differs, using the
     * same kinds of reads as the constructor. Example: stored versions {3,7,1,2} and device
     * versions {3,8,1,2} re-read only the connection block.
     */
    @Override
    public void onStop() throws InterruptedException {

        Toolbox.checkEventThread();

        byte[] updated = readBlock(4);

        // user block
        if (updated[0] != blockVersions[0]) {
            byte[] userBlock = new byte[256];
            readBlock256(userBlock);
            applyUserBlock(userBlock);
        }

        // connection block
        if (updated[1] != blockVersions[1]) {
            byte[] connectionBlock = new byte[320];
            readBlock320(connectionBlock);
            applyConnectionBlock(connectionBlock);
        }

        // object table
        if (updated[2] != blockVersions[2]) {
            byte[] objectTable = new byte[2048];
            for (int i = 0; i < 4; i++) {
                readSectorWithStatus(i, objectTable);
                Thread.sleep(5L);
            }
            applyObjectTable(objectTable);
        }

        // program image
        if (updated[3] != blockVersions[3]) {
            byte[] programImage = new byte[8192];
            readPageWithStatus(0, programImage);
            int n = readProgramBlockCount(programImage);
            for (int i = 1; i < n; i++) {
                Thread.sleep(5L);
                readPageWithStatus(i, programImage);
            }
            applyProgramImage(programImage);
        }

        // Stored only after all re-reads succeed; if one throws or a sleep is interrupted, the old
        // versions remain and the next call tries again.
        blockVersions = updated;
    }

    /**
     * Compares all 80 name bytes, not just the used length, so leftover bytes past the length also
     * count. Renaming "ab" to "a" changes byte 0 and returns true.
     */
    private boolean userBlockChanged(final byte[] old) {

        // name
        for (int i = 0; i < 80; i++) {
            if (old[0+i] != userBlock[0+i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the 64 password bytes at 80-143 of the user block.
     */
    private boolean connectionBlockChanged(final byte[] old) {

        // password
        for (int i = 0; i < 64; i++) {
            if (old[80+i] != userBlock[80+i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares byte 255, the flag byte written by loadFromFile.
     */
    private boolean panelKeyChanged(final byte[] old) {

        // password mode flag
        if (old[255] != userBlock[255]) {
            return true;
        }

        return false;
    }

    /**
     * Compares byte 254, the value written by setChannel.
     */
    private boolean auxStateChanged(final byte[] old) {

        // aux icon index
        if ((old[254] != userBlock[254])) {
            return true;
        }

        return false;
    }

    /**
     * Compares the 44 group bytes at 144-187.
     */
    private boolean groupChanged(final byte[] old) {

        // group
        for (int i = 0; i < 44; i++) {
            if (old[144+i] != userBlock[144+i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the 22 panel name bytes at 188-209.
     */
    private boolean panelNameChanged(final byte[] old) {
        for (int i = 0; i < 22; i++) {
            if (old[188+i] != userBlock[188+i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the 22 panel key bytes at 210-231.
     */
    private boolean panelKeyRecordChanged(final byte[] old) {
        for (int i = 0; i < 22; i++) {
            if (old[210+i] != userBlock[210+i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the 8 bytes of one outgoing entry; entry 3 covers bytes 24-31.
     */
    private boolean outgoingChanged(final int index, final byte[] old) {
        int base = 0 + index * 8;
        for (int i = 0; i < 8; i++) {
            if (old[base+i] != connectionBlock[base+i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Compares the 2-byte incoming entry at 256 + 2 * index.
     */
    private boolean incomingChanged(final int index, final byte[] old) {
        int base = 256 + index * 2;
        for (int i = 0; i < 2; i++) {
            if (old[base+i] != connectionBlock[base+i]) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAllowed() {
        return version >= 8217;
    }

    /**
     * Builds a plain-text report from the cached blocks plus one live query, since readExtra sends
     * a lock-status request to the device. Length bytes are printed as signed Java bytes, so a
     * value above 127 shows as negative. Password and panel key values appear only in factory
     * mode.
     */
    @Override
    public String readDescription()
    {
        Toolbox.checkEventThread();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");

        buffer.append("-- User Info ---------------------------------------------\n");
        buffer.append("Name ................... " + getDescription() + " (byte length " + userBlock[0] + ")\n");
        buffer.append("Group .................. " + getSerialNumber() + " (byte length " + userBlock[144] + ")\n");
        buffer.append(Toolbox.getString("INFO_OP_PANEL_SYSTEM") + getVersionString() + " (byte length " + userBlock[188] + ")\n");
        // Only whether a panel key is present is shown here.
        buffer.append(!getModel().isEmpty() ? Toolbox.getString("INFO_OP_PANEL_PSWD_YES") : Toolbox.getString("INFO_OP_PANEL_PSWD_NO"));
        buffer.append("\n\n");

        buffer.append(objectManager.describe());

        buffer.append("-- Miscellaneous -----------------------------------------\n");

        buffer.append("Firmware Build Identifier: " + getBuildIdentifier() + "\n");

        buffer.append("Auxilliary State: 0x" + Integer.toHexString(getSubVersion()) + "\n");

        // needsRefresh returns true in this class, so the clock lines are printed; a zero
        // clock-set time means never set, and its line is omitted.
        if (needsRefresh()) {
            buffer.append("Device Clock: ");
            buffer.append(formatTime(getTimestamp()));
            buffer.append("\n");

            final long manual = getClockSetByUserTime();
            if (manual != 0L) {
                buffer.append("  last set by savvy on " + formatTime(manual) + "\n");
            }

            final long automatic = getClockSetBySntpTime();
            if (automatic != 0L) {
                buffer.append("  last set by SNTP on " + formatTime(automatic) + "\n");
            }
        }

        buffer.append("Persistent memory save count: " + getSaveCount() + "\n");

        // originBytes is null when no lock is held; otherwise indices 0-3 are the owner address in
        // dotted order and 4-5 its port.
        final byte[] originBytes = readExtra();
        boolean invalidated = originBytes != null;
        buffer.append("Transaction lock active?: " + invalidated + "\n");
        if (invalidated) {
            buffer.append("Transaction lock held by ");
            buffer.append(0x00FF & originBytes[0]);
            buffer.append(".");
            buffer.append(0x00FF & originBytes[1]);
            buffer.append(".");
            buffer.append(0x00FF & originBytes[2]);
            buffer.append(".");
            buffer.append(0x00FF & originBytes[3]);
            buffer.append(":");
            buffer.append(Device.shortFromBytes(originBytes[4],originBytes[5]));
            buffer.append("\n");
        }

        buffer.append("\n\n");

        if (getParameterCount() > 0) {
            buffer.append("-- Incoming Device Connections ----------------------------\n");

            for (int i = 0; i < getParameterCount(); i++) {
                buffer.append("[" + i + "] ");
                Hop parameter = readIncoming(connectionBlock, i);
                if (parameter == null) {
                    buffer.append("DISABLED");

                } else {
                    buffer.append("ENABLED parameter " + parameter.target);
                }
                buffer.append("\n");
            }

            buffer.append("\n\n");
        }

        if (getChannelCount() > 0) {
            buffer.append("-- Outgoing Device Connections ----------------------------\n");

            for (int i = 0; i < getChannelCount(); i++) {
                buffer.append("[" + i + "] ");

                HostEndpoint channel = readOutgoing(device, connectionBlock, i, false);
                if (channel == null) {
                    buffer.append("DISABLED");

                } else {
                    buffer.append("ENABLED  parameter " + channel.kind);
                    // The period is the entry's index field times device.getRate(); with a rate of
                    // 10, an index of 5 prints 50 ms.
                    buffer.append(", period " + channel.index * device.getRate() + " ms ");
                    if (channel.address == null) {
                        buffer.append("--> to IP <null>");
                    } else {
                        buffer.append("--> to IP " + channel.address.getHostAddress() + " [" + channel.port + "]");
                    }
                }
                buffer.append("\n");
            }

            buffer.append("\n\n");
        }

        if (AppSettings.isFactoryMode()) {
            buffer.append("-- Factory Only Info -----------------------------------------\n");
            buffer.append("Password ............. " + getLabel() + " (byte length " + userBlock[80] + ")\n");
            buffer.append("Password Mode ........ " + (isReadOnly() ? "access" : "modify") + "\n");
            buffer.append(Toolbox.getString("INFO_OP_PANEL_PASSWORD") + getModel() + " (byte length " + userBlock[210] + ")\n");
            buffer.append("Platform ............. " + getPlatformName() + "\n");
            buffer.append("Processor ............ " + getProcessorName() + "\n");
            buffer.append("\n\n");
        }

        return buffer.toString();
    }

    /**
     * Maps the firmware type to a name; types other than 1-3 give "Unknown".
     */
    public String getPlatformName() {
        switch (getFirmwareType()) {
        case 1: return "Smarty2 block1";
        case 2: return "Speedy2";
        case 3: return "Smarty2 block2";
        default: return "Unknown";
        }
    }

    /**
     * Matches the chip id against six known values for a name, else prints it in hex, then decodes
     * bit fields whether or not it matched. The fields are architecture bits 20-27, version bits
     * 0-4, core bits 5-7, memory type bits 28-30, program memory sizes bits 8-11 and 12-15, and
     * SRAM bits 16-19; unlisted codes print in hex. Example: 0x275B0940 gives architecture 0x75,
     * version 0, core 2, memory type 2, sizes 9 and 0, SRAM 0xB.
     */
    public String getProcessorName() {
        StringBuffer d = new StringBuffer();
        
        // PROCESSOR ID
        int id = getChipId();

        if (id == 0x275A0740) {
            d.append("Atmel AT91SAM7X128");

        } else if (id == 0x275B0940) {
            d.append("Atmel AT91SAM7X256");

        } else if (id == 0x275C0A40) {
            d.append("Atmel AT91SAM7X512");

        } else if (id == 0x271A0740) {
            d.append("Atmel AT91SAM7XC128");

        } else if (id == 0x271B0940) {
            d.append("Atmel AT91SAM7XC256");

        } else if (id == 0x271C0A40) {
            d.append("Atmel AT91SAM7XC512");

        } else {
            d.append("Unknown type 0x" + Integer.toHexString(id));
        }        

        d.append(" (");

        
        // architecture identifier
        int proc = (id & 0x0FF00000) >>> 20;

        // Architecture code: (id & 0x0FF00000) >>> 20 keeps the eight bits 20-27.
        switch (proc) {
        case 0x19: d.append("AT91SAM9xx series"); break;
        case 0x29: d.append("AT91SAM9XExx series"); break;
        case 0x34: d.append("AT91x34 series"); break;
        case 0x39: d.append("CAP9 series"); break;
        case 0x40: d.append("AT91x40 series"); break;
        case 0x42: d.append("AT91x42 series"); break;
        case 0x55: d.append("AT91x55 series"); break;
        case 0x60: d.append("AT91SAM7Axx series"); break;
        case 0x63: d.append("AT91x63 series"); break;
        case 0x70: d.append("AT91SAM7Sxx series"); break;
        case 0x71: d.append("AT91SAM7XCxx series"); break;
        case 0x72: d.append("AT91SAMSExx series"); break;
        case 0x73: d.append("AT91SAM7Lxx series"); break;
        case 0x75: d.append("AT91SAM7Xxx series"); break;
        case 0x92: d.append("AT91x92 series"); break;
        case 0xF0: d.append("AT75Cxx series"); break;
        default: d.append("Unknown architecture 0x" + Integer.toHexString(proc)); break;
        }

        d.append(", ");


        // VERSION - Processor Version
        int version = id & 0x1F;
        
        // This local version is the chip field from bits 0-4 and hides the firmware version field
        // for the rest of the method.
        d.append("version 0x" + Integer.toHexString(version));
        d.append(", ");
        
        
        // embedded processor core
        int pc = (id & 0x000000E0) >>> 5;

        switch (pc) {
        case 0x01: d.append("ARM946ES core"); break;
        case 0x02: d.append("ARM7TDMI core"); break;
        case 0x04: d.append("ARM920T core"); break;
        case 0x05: d.append("ARM926EJS core"); break;
        default: d.append("Unknown CPU 0x" + Integer.toHexString(pc)); break;
        }

        d.append(", ");


        // nonvolatile program memory type
        int type = (id & 0x70000000) >>> 28;

        switch (type) {
        case 0x0: d.append("ROM"); break;
        case 0x1: d.append("ROMless or on-chip Flash"); break;
        case 0x2: d.append("Embedded Flash"); break;
        case 0x3: d.append("ROM and Embedded Flash"); break;
        case 0x4: d.append("SRAM emulating ROM"); break;
        default: d.append("Unknown nonvolatile program memory type 0x" + Integer.toHexString(type)); break;
        }
        
        d.append(": ");


        // NVPSIZ - 1st Nonvolatile Program Memory Size
        int nvps = (id & 0x00000F00) >>> 8;

        switch (nvps) {
        case 0x00: d.append("0KB"); break;
        case 0x01: d.append("8KB"); break;
        case 0x02: d.append("16KB"); break;
        case 0x03: d.append("32KB"); break;
        case 0x05: d.append("64KB"); break;
        case 0x07: d.append("128KB"); break;
        case 0x09: d.append("256KB"); break;
        case 0x0A: d.append("512KB"); break;
        case 0x0C: d.append("1MB"); break;
        case 0x0E: d.append("2MB"); break;
        default: d.append("Unknown nonvolatile program memory 1 size 0x" + Integer.toHexString(nvps)); break;
        }

        d.append(" + ");


        // NVPSIZ2 - 2nd Nonvolatile Program Memory Size
        int nvps2 = (id & 0x0000F000) >>> 12;

        switch (nvps2) {
        case 0x00: d.append("0KB"); break;
        case 0x01: d.append("8KB"); break;
        case 0x02: d.append("16KB"); break;
        case 0x03: d.append("32KB"); break;
        case 0x05: d.append("64KB"); break;
        case 0x07: d.append("128KB"); break;
        case 0x09: d.append("256KB"); break;
        case 0x0A: d.append("512KB"); break;
        case 0x0C: d.append("1MB"); break;
        case 0x0E: d.append("2MB"); break;
        default: d.append("Unknown nonvolatile program memory 2 size 0x" + Integer.toHexString(nvps2)); break;
        }
        
        d.append(", SRAM: ");


        // SRAMSIZ - Internal SRAM Size
        int sram = (id & 0x000F0000) >>> 16;

        switch (sram) {
        case 0x01: d.append("1KB"); break;
        case 0x02: d.append("2KB"); break;
        case 0x04: d.append("112KB"); break;
        case 0x05: d.append("4KB"); break;
        case 0x06: d.append("80KB"); break;
        case 0x07: d.append("160KB"); break;
        case 0x08: d.append("8KB"); break;
        case 0x09: d.append("16KB"); break;
        case 0x0A: d.append("32KB"); break;
        case 0x0B: d.append("64KB"); break;
        case 0x0C: d.append("128KB"); break;
        case 0x0D: d.append("256KB"); break;
        case 0x0E: d.append("96KB"); break;
        case 0x0F: d.append("512KB"); break;
        default: d.append("Unknown SRAM size 0x" + Integer.toHexString(sram)); break;
        }


        d.append(")");
        return d.toString();
    }

    /**
     * On firmware 8210 and later, reads two sectors through readSectorAlt and treats the first 80
     * bytes as 20 four-byte slots whose bytes 2-3 hold a little-endian size. Reports total size
     * over 2048 and non-empty slots over 20: sizes 100 and 412 with the rest zero give 0.25 and
     * 0.1. Any exception, including an interrupted sleep, is logged and the superclass summary is
     * returned instead.
     */
    @Override
    public String getSummary() {
        Toolbox.checkEventThread();

        if (version >= 8210)
        {
            try {
                byte[] objectTable = new byte[2048];

                for (int i = 0; i < 2; i++) {
                    readSectorAlt(i, objectTable);
                    Thread.sleep(5L);
                }

                int[] objectSizes = new int[20];
                for (int i = 0; i < 20; i++) {
                    int size = (((int) objectTable[i * 4 + 3] & 0xFF) << 8) |
                                ((int) objectTable[i * 4 + 2] & 0xFF);
                    objectSizes[i] = size;
                }

                int numObjects = 0, spaceUsed = 0;
                for (int i = 0; i < 20; i++) {
                    if (objectSizes[i] != 0) {
                        numObjects ++;
                    }
                    spaceUsed += objectSizes[i];
                }

                StringBuffer summary = new StringBuffer();

                summary.append("Object capacity used:   ");
                summary.append(BlockList.FRACTION_FORMAT.format(spaceUsed / 2048.0));

                summary.append("\nObject count used:      ");
                summary.append( BlockList.FRACTION_FORMAT.format(numObjects / 20.0));

                summary.append("\n");

                return summary.toString();

            } catch (Exception xException) {
                Toolbox.logException(xException);
            }
        }

        return super.getSummary();
    }

    /**
     * Versions below 8210 defer to the superclass. Otherwise the same two sectors are read; with
     * banks false the whole buffer is dumped by Device.describeBytes, and with banks true each
     * slot's id (bytes 0-1) and size (bytes 2-3), both little-endian, are decoded.
     */
    @Override
    public String getTextForState(final boolean banks) throws UnsupportedEncodingException, InterruptedException {
        if (version < 8210) {
            return super.getTextForState(banks);
        }

        byte[] bytes;
        {
            bytes = new byte[2048];
            for (int i = 0; i < 2; i++) {
                readSectorAlt(i, bytes);
                Thread.sleep(5L);
            }
        }
        if (banks) {
            int[] ids, sizes, offsets;
            ids = new int[20];
            sizes = new int[20];
            offsets = new int[20];

            for (int i = 0; i < 20; i++) {
                {
                    int hi = (int) bytes[i * 4 + 1] & 0xFF;
                    int lo = (int) bytes[i * 4] & 0xFF;
                    int sum = (hi << 8) | lo;
                    ids[i] = sum;
                }
                {
                    int hi = (int) bytes[i * 4 + 3] & 0xFF;
                    int lo = (int) bytes[i * 4 + 2] & 0xFF;
                    int sum = (hi << 8) | lo;
                    sizes[i] = sum;
                }
            }
            // Slot data follows the 80-byte header at 0x50, packed in slot order, so each offset
            // is the sum of the earlier sizes: sizes 10, 0, 6 give offsets 0, 10, 10, and slot 2
            // starts at byte 90.
            offsets[0] = 0;
            for (int i = 1; i < 20; i++) {
                offsets[i] = offsets[i - 1] + sizes[i - 1];
            }

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < 20; i++) {
                // Empty slots are skipped; each line shows the index, the id, the bytes as
                // described by Device.describeBytesRange and the same bytes decoded as US-ASCII.
                if (sizes[i] != 0) {
                    buffer.append("[");
                    buffer.append(i);
                    buffer.append("] ");
                    buffer.append(ids[i]);
                    buffer.append(" : ");
                    buffer.append(Device.describeBytesRange(bytes, 0x50 + offsets[i], sizes[i]));
                    buffer.append(" : ");
                    buffer.append(new String(bytes, 0x50 + offsets[i], sizes[i], "US-ASCII"));
                    buffer.append(" (length = ");
                    buffer.append(sizes[i]);
                    buffer.append(")\n");
                }
            }
            return buffer.toString();
        } else {
            return Device.describeBytes(bytes);
        }
    }

    /**
     * faultReset writes register 0x1006; resetAllParameters writes 0x1008-0x1012 and
     * 0x1017-0x1019, 14 registers in all. The two flags are handled independently, so both can act
     * in one call.
     */
    @Override
    public void setFlags(final boolean faultReset, final boolean resetAllParameters) {
        Toolbox.checkEventThread();
        if (faultReset) {
            setFlagRegister(0x1006);
        }

        if (resetAllParameters) {
            for (int slot = 8; slot <= 18; slot++) {
                setFlagRegister(0x1000 + slot);
            }
            for (int slot = 23; slot <= 25; slot++) {
                setFlagRegister(0x1000 + slot);
            }
        }
    }

    /**
     * Uses getMajorVersion rather than the version field; the firmware item is added from 8217 on.
     */
    @Override
    public void addMenuItems(JMenu menu) {
        if (getMajorVersion() >= 8217) {
            menu.add(new FirmwareMenuItem(device));
        }
    }

    /**
     * Static, so it works from a device id without an instance. Reads a 192-byte info block in
     * bulk and fills only ipAddress, from bytes 64-67 in stored order; every other field of the
     * returned settings is left as constructed.
     */
    public static NetworkSettings readNetworkSettings(int vid) throws UnknownHostException {
        byte[] infoBlock = new byte[192];
        readBulk(vid, infoBlock);

        NetworkSettings reply = new NetworkSettings();

        byte[] payload;

        payload = new byte[4];
        payload[0] = infoBlock[64];
        payload[1] = infoBlock[65];
        payload[2] = infoBlock[66];
        payload[3] = infoBlock[67];
        reply.ipAddress = InetAddress.getByAddress(payload);

        return reply;
    }

    /**
     * Builds a 128-byte header with ip at 0, router at 4, mask at 8, SNTP at 12 and SMTP at 16,
     * leaving the rest zero. Null optional addresses fall back to anyAddress, while ipAddress must
     * be set. exitMode runs first and enterMode runs in finally, so the device re-enters the mode
     * even when the write fails.
     */
    public static void writeNetworkSettings(int vid, NetworkSettings settings) {
        byte[] header = new byte[128];
        exitMode(vid);
        try {
            {
                byte[] b = settings.ipAddress.getAddress();
                for (int i = 0; i < 4; i++) {
                    header[0 + i] = b[i];
                }
            }
            {
                InetAddress mask = settings.subnetMask;
                if (mask == null) {
                    mask = EthernetDaemon.anyAddress;
                }
                byte[] b = mask.getAddress();
                for (int i = 0; i < 4; i++) {
                    header[8 + i] = b[i];
                }
            }
            {
                InetAddress router = settings.router;
                if (router == null) {
                    router = EthernetDaemon.anyAddress;
                }
                byte[] b = router.getAddress();
                for (int i = 0; i < 4; i++) {
                    header[4 + i] = b[i];
                }
            }
            {
                InetAddress sntp = settings.sntpServer;
                if (sntp == null) {
                    sntp = EthernetDaemon.anyAddress;
                }
                byte[] b = sntp.getAddress();
                for (int i = 0; i < 4; i++) {
                    header[12 + i] = b[i];
                }
            }
            {
                InetAddress smtp = settings.smtpServer;
                if (smtp == null) {
                    smtp = EthernetDaemon.anyAddress;
                }
                byte[] b = smtp.getAddress();
                for (int i = 0; i < 4; i++) {
                    header[16 + i] = b[i];
                }
            }
            writeBulk(vid, header);
        } finally {
            enterMode(vid);
        }
    }

    /**
     * Same exitMode/enterMode bracket, around a single word write.
     */
    public static void writeWordAt(int vid, int data) {
        exitMode(vid);
        try {
            writeWord(vid, data);
        } finally {
            enterMode(vid);
        }
    }

    /**
     * -1 until isRefreshRequired first succeeds, then 0 or 0x4000; a failed read leaves -1 so the
     * next call tries again.
     */
    private int modeCache = -1;

    /**
     * Returning true makes the constructor and readDescription run their clock handling for this
     * firmware.
     */
    @Override
    public boolean needsRefresh() {
        return true;
    }

    /**
     * Phantom devices cache 0 without a read. Otherwise parameter 0x1015 is read once and only bit
     * 0x4000 is kept, so later calls cause no device traffic.
     */
    @Override
    public boolean isRefreshRequired() {
        Toolbox.checkEventThread();
        if (modeCache == -1) {
            if (device.isPhantom()) {
                modeCache = 0;
            } else {
                try {
                    modeCache = (int) (device.readValue(0x1015, Parameter.NUMERIC_FORMAT)) & 0x00004000;
                } catch (Exception xException) {
                    Toolbox.logException(xException);
                }
            }
        }
        return modeCache == 0x00004000;
    }

    /**
     * Reads the device clock in milliseconds; with debug logging on, the raw value is printed.
     */
    @Override
    public long getTimestamp() {
        Toolbox.checkEventThread();
        long rs = readTimer();
        if (AppSettings.isDebugLogging()) System.out.println(device + " getting RTC : " + rs);
        return rs;
    }

    /**
     * Writes the device clock inside its own session.
     */
    @Override
    public void setTimestamp(final long us) {
        Toolbox.checkEventThread();
        if (AppSettings.isDebugLogging()) System.out.println(device + " setting RTC : " + us);
        beginSession();
        try {
            writeTimer(us);
        } finally {
            endSession();
        }
    }

    /**
     * Reads four bytes little-endian, unsigned because each is masked into a long, as seconds and
     * returns milliseconds. Bytes 0x10, 0, 0, 0 give 16000.
     */
    @Override
    public long parseTime(final byte[] array, final int base) {
        long s0 = (((long) array[base + 0] & 0xFFL));
        long s1 = (((long) array[base + 1] & 0xFFL) << 8);
        long s2 = (((long) array[base + 2] & 0xFFL) << 16);
        long s3 = (((long) array[base + 3] & 0xFFL) << 24);
        long s = s3 | s2 | s1 | s0;
        return s * 1000L;
    }

    /**
     * Inverse of parseTime: milliseconds are truncated to whole seconds, so 1999 ms encodes as 1,
     * 0, 0, 0 and reads back as 1000. Only the low 32 bits of the seconds are kept.
     */
    @Override
    public byte[] encodeTime(final long timestamp) {
        byte[] array = new byte[4];
        final long seconds = timestamp / 1000L;
        array[0] = (byte) (seconds);
        array[1] = (byte) (seconds >> 8L);
        array[2] = (byte) (seconds >> 16L);
        array[3] = (byte) (seconds >> 24L);
        return array;
    }

    /**
     * A valid time uses the default locale date-time format; any other value prints as + and whole
     * seconds, so 90000 ms prints "+90".
     */
    @Override
    public String formatTime(final long rtc)
    {
        if (isValidTime(rtc)) {
            return DateFormat.getDateTimeInstance().format(new Date(rtc));
        } else {
            StringBuffer buffer = new StringBuffer();
            buffer.append("+");
            buffer.append(rtc / 1000L);
            return buffer.toString();
        }
    }

    /**
     * True for every device that is not a phantom.
     */
    @Override
    public boolean isUpdating() {
        return !device.isPhantom();
    }

    /**
     * Reads two sectors into a 1024-byte buffer and walks a ring log. Byte 0 is the index where
     * reading starts, byte 4 the entry count, and entries are 8 bytes long starting at 0x08. Each
     * entry holds seconds at 0-3, a 12-bit key built from the low nibble of byte 5 and byte 4, and
     * a 16-bit value at 6-7.
     */
    @Override
    public String readFirmwareString() throws InterruptedException {
        Toolbox.checkEventThread();

        StringBuffer buffer = new StringBuffer();
        byte[] bytes = new byte[1024];
        readSector(0, bytes);
        Thread.sleep(5L);
        readSector(1, bytes);
        final int writeIndex = (int) bytes[0] & 0xff;
        final int count = (int) bytes[4] & 0xff;
        for (int n = 0; n < count; n++) {
            // Indices wrap at 127, and 127 slots end at byte 8 + 126 * 8 + 7 = 1023, the last byte
            // of the buffer. Example: start 120 with count 10 reads slots 120-126, then 0-2.
            int index = writeIndex + n;
            if (index >= 127) {
                index -= 127;
            }
            final int entry = 0x08 + index * 0x08;
            final int key = (((int) bytes[entry + 5] & 0x0F) << 8) | (((int) bytes[entry + 4] & 0xFF));
            // Keys whose top nibble is 0xF print their low byte and the value between the LOG_USER
            // strings.
            if ((key & 0x0F00) == 0x0F00) {
                buffer.append(formatTime(parseTime(bytes, entry)));
                buffer.append(Toolbox.getString("LOG_USER_1"));
                buffer.append(key & 0xFF);
                buffer.append(Toolbox.getString("LOG_USER_2"));
                int value = (((int) bytes[entry + 7] & 0xFF) << 8) | (((int) bytes[entry + 6] & 0xFF));
                // Sign-extends the 16-bit value, so 0xFFFF becomes -1.
                if (value > 32767) {
                    value -= 65536;
                }
                buffer.append((int) value);
                buffer.append("\n");

            } else if (key == 0x0000 || key == 0x0FFF) {
                continue;

            } else {
                // Other keys look up a message pattern named by getLogKeyName and format it with
                // the value as argument 0. A malformed or missing pattern falls back to text
                // showing the code and value in hex.
                String pattern = Toolbox.getString(getLogKeyName(key));
                buffer.append(formatTime(parseTime(bytes, entry)));
                int value = (((int) bytes[entry + 7] & 0xFF) << 8) | (((int) bytes[entry + 6] & 0xFF));
                if (value > 32767) {
                    value -= 65536;
                }
                final Object arguments[] = { new Integer(value) };
                if (pattern != null) {
                    try {
                        buffer.append(MessageFormat.format(pattern, arguments));
                    } catch (IllegalArgumentException xException) {
                        Toolbox.logFine("bad pattern: " + pattern);
                        Toolbox.logException(xException);
                        buffer.append(" :  event code 0x");
                        buffer.append(Integer.toHexString((short) key & 0xFFFF));
                        buffer.append(", data ");
                        buffer.append(value);
                    }
                } else {
                    buffer.append(" :  Unknown event code 0x");
                    buffer.append(Integer.toHexString((int) key));
                    buffer.append(", data ");
                    buffer.append((int) value);
                    buffer.append(" [0x");
                    buffer.append(Integer.toHexString((short) value & 0xFFFF));
                    buffer.append("]");
                }
                buffer.append("\n");
            }
        }
        return buffer.toString();
    }

    /**
     * Pads the upper-case hex key to at least three digits after LOG_: 0x5 gives LOG_005, 0x2A
     * gives LOG_02A and 0x123 gives LOG_123.
     */
    public static String getLogKeyName(final int key)
    {
        StringBuffer buffer = new StringBuffer(8);
        final String hex = Integer.toHexString(key).toUpperCase();
        switch (hex.length()) {
            case 1:
                {
                    buffer.append("LOG_00");
                    break;
                }
            case 2: 
                {
                    buffer.append("LOG_0");
                    break;
                }
            default:
                {
                    buffer.append("LOG_");
                    break;
                }
        }
        buffer.append(hex);
        return buffer.toString();
    }

    /**
     * Sends a sync command inside its own session.
     */
    @Override
    public void reset() {
        Toolbox.checkEventThread();
        beginSession();
        try {
            sendSync();
        } finally {
            endSession();
        }
    }

    @Override
    public int getMode() {
        return -5;
    }

    @Override
    public BlockList getTask() {
        return objectManager;
    }

    /**
     * Bit code for the two chip ids handled here, 1 and 2; any other chip gives 0, which makes
     * isArchCompatible false for every header.
     */
    private int getArchCode() {
        switch (getChipId()) {
        case 0x271B0940: return 1;
        case 0x271C0A40: return 2;
        default: return 0;
        }
    }

    public boolean isVersionAtLeast8210() {
        return version >= 8210;
    }

    /**
     * True for exactly the two chips that getArchCode recognises.
     */
    @Override
    public boolean canRead() {
        switch (getChipId()) {
            case 0x271B0940: return true;
            case 0x271C0A40: return true;
            default : return false;
        }
    }

    /**
     * Applies to an 8-byte header the same two tests that saveTo applies to firmware files.
     */
    @Override
    public boolean isValidResponse(final byte[] bytes) {
        return isArchCompatible(bytes) && isFlash1Compatible(bytes);
    }

    /**
     * Reads the little-endian word at 0-3 as a bit set and requires the bit for this chip; chip
     * code 2 passes with word 0x03 and fails with word 0x01.
     */
    private boolean isArchCompatible(final byte[] response) {
        final int compatible = (((int) response[0] & 0xFF)      )
                             | (((int) response[1] & 0xFF) << 8 )
                             | (((int) response[2] & 0xFF) << 16)
                             | (((int) response[3] & 0xFF) << 24);
        return (compatible & getArchCode()) != 0;
    }

    /**
     * Bit 1 of the word at 4-7 marks an image that needs firmware 8210 or later; word 0x02 fails
     * on version 8205 and passes on 8210.
     */
    private boolean isFlash1Compatible(final byte[] response) {
        final int usesFlash1 = (((int) response[4] & 0xFF)      )
                             | (((int) response[5] & 0xFF) << 8 )
                             | (((int) response[6] & 0xFF) << 16)
                             | (((int) response[7] & 0xFF) << 24);
        return (usesFlash1 & 0x02) == 0 || isVersionAtLeast8210();
    }

    /**
     * Validates the whole file before touching the device. The file is a 16-byte header, then
     * 272-byte records, then a 64-byte SHA-512 digest over the header and records; a read of any
     * other length, a wrong digest, a missing digest or a failed chip or flash check rejects it.
     * It then stops the poller, opens a session, commits and writes each record with progress
     * updates. In finally it resets the device, except on version 8192, where the user is asked to
     * cycle power.
     */
    @Override
    public void saveTo(File selected, ProgressListener progress, boolean disappear) {
        try {
            byte[] header = new byte[16];
            List blocks = new ArrayList();

            {
                FileInputStream firmwareIn = null;

                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-512");

                    firmwareIn = new FileInputStream(selected);
                    if (readFully(firmwareIn, header) != 16) {
                        throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                    }
                    md.update(header);

                    int size = 256 + 4 + 4 + 8;
                    byte[] buffer = new byte[size];
                    boolean verified = false;

                    // readFully returns the number of bytes read; 272 means a record and 64, the
                    // SHA-512 length, means the digest, so the two cannot be confused.
                    for (int n; (n = readFully(firmwareIn, buffer)) > 0; ) {
                        if (n == size) {
                            blocks.add(buffer);
                            md.update(buffer);
                            buffer = new byte[size];

                        } else if (n == md.getDigestLength()) {
                            byte[] check = md.digest();
                            for (int i = 0; i < md.getDigestLength(); i++) {
                                if (check[i] != buffer[i]) {
                                    throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                                }
                            }
                            verified = true;

                        } else {
                            if (disappear) progress.close();
                            throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                        }
                    }
                    if (!verified) {
                        throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                    }
                } finally {
                    if (firmwareIn != null) {
                        firmwareIn.close();
                    }
                }
                if (!isArchCompatible(header)) {
                    throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
                }
                if (!isFlash1Compatible(header)) {
                    throw new Exception(Toolbox.getString("ERR_FW_REQUIRES_FLASH1"));
                }
            }

            device.stopPollerThread();

            beginSession();

            int n = 0;
            try {
                // send & commit the firmware
                sendCommit();

                progress.setStatus(Toolbox.getString("LOADING_FIRMWARE") + device.address);

                for (Iterator i = blocks.iterator(); i.hasNext(); ) {
                    writeRaw((byte[]) i.next());
                    n++;
                    progress.setProgress(n, blocks.size());
                }
            } catch (Exception xException) {
                // Transfer errors go to the progress listener instead of propagating, so the
                // reset, sync and rediscovery below still run.
                progress.reportError(xException);
                if (disappear) {
                    progress.close();
                }
            } finally {
                if (version != 8192) {
                    resetDevice();
                } else {
                    Toolbox.showMessage("Please cycle power on the device and then press OK.");
                }
            }

            // invokeAndWait blocks until SyncTask has run on the event thread, so saveTo itself
            // must run on another thread; rediscovery is then requested for the device's address.
            SwingUtilities.invokeAndWait(new SyncTask(this, progress));
            Discoverer.discoverDelayedWithCallback(device.getAddress(), 3, progress, disappear);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * True only when all three hold: asynchronous support, firmware 8227 or later, and device type
     * DRIVE_PL.
     */
    @Override
    public boolean isLoaded() {
        Toolbox.checkEventThread();
        return device.isAsyncCapable()
                && version >= 8227
                && device.getType() == DeviceType.DRIVE_PL;
    }

    /**
     * Uses the same file format as saveTo but with 208-byte records, and the little-endian header
     * word at 0-3 must equal device.getRawType(). Flashing runs in one session: erase (command 1,
     * 1000 ms polling, 20 polls), one program command per record (command 2, 10 ms, 50 polls) and
     * a final command 3, each with up to 3 retries. The finally block sends command 0 and ends the
     * session even after an error.
     */
    @Override
    public void loadFrom(File selected, ProgressListener progress, boolean disappear) {
        try {
            byte[] header = new byte[16];
            List blocks = new ArrayList();

            {
                FileInputStream firmwareIn = null;
                try {
                    MessageDigest md = MessageDigest.getInstance("SHA-512");

                    firmwareIn = new FileInputStream(selected);

                    if (readFully(firmwareIn, header) != 16) {
                        throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                    }
                    md.update(header);

                    int size = 192 + 4 + 4 + 8;
                    byte[] buffer = new byte[size];

                    boolean verified = false;
                    for (int n; (n = readFully(firmwareIn, buffer)) > 0; ) {
                        if (n == size) {
                            blocks.add(buffer);
                            md.update(buffer);
                            buffer = new byte[size];

                        } else if (n == md.getDigestLength()) {
                            byte[] check = md.digest();
                            for (int i = 0; i < md.getDigestLength(); i++) {
                                if (check[i] != buffer[i]) {
                                    throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                                }
                            }
                            verified = true;

                        } else {
                            throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                        }
                    }
                    if (!verified) {
                        throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                    }
                } finally {
                    if (firmwareIn != null) {
                        firmwareIn.close();
                    }
                }

                if (((header[0] & 0xFF) | ((header[1] & 0xFF) << 8) | ((header[2] & 0xFF) << 16) | ((header[3] & 0xFF) << 24)) != device.getRawType()) {
                    throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));
                }
            }

            device.stopPollerThread();

            beginSession();

            // The progress total is twice the record count and starts half full: 50 records give a
            // total of 100, start at 50 and reach 100 after the last record.
            int n = 0, size = blocks.size() * 2, progressCount;
            try {
                progress.setStatus(Toolbox.getString("ERASING") + device.address);
                progressCount = size / 2;
                progress.setProgress(progressCount, size);

                // erase
                loadWithRetries((byte) 0x01, 1000, null, 2 * 10, 3);

                progress.setStatus(Toolbox.getString("PROGRAMMING") + device.address);
                for (Iterator i = blocks.iterator(); i.hasNext(); ) {
                    loadWithRetries((byte) 0x02, 10, (byte[]) i.next(), 5 * 10, 3);
                    progressCount += 1;
                    progress.setProgress(progressCount, size);
                }
                loadWithRetries((byte) 0x03, 10, null, 5 * 10, 3);

            } catch (Exception xException) {
                progress.reportError(xException);
                if (disappear) {
                    progress.close();
                }
            } finally {
                writeCommand((byte) 0x00, (byte[]) null);
                endSession();
            }

            // Waits for SyncRetryTask on the event thread, so this method must not run on that
            // thread either.
            SwingUtilities.invokeAndWait(new SyncRetryTask(this, progress));
            Discoverer.discoverDelayedWithCallback(device.getAddress(), 3, progress, disappear);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Calls tryLoadOnce up to limit + 1 times, so limit 3 allows four attempts, and throws naming
     * the mode if none gets an ACK. A NAK thrown inside tryLoadOnce passes straight out through
     * rethrow without further attempts.
     */
    private void loadWithRetries(final byte task, final int delay, final byte[] data, final int retries, final int limit) {
        try {
            int retry = 0;
            while (retry <= limit) {
                if (tryLoadOnce(task, delay, data, retries)) {
                    return;
                } else {
                    retry++;
                    Toolbox.logFine("retrying load device firmware " + describeMode(task));
                }
            }
            throw new Exception("Load device firmware failed for " + describeMode(task));
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Sends the command once, then polls status with task | 0x70 (0x72 for task 0x02) after each
     * sleep. High nibble 0x10 means done, 0x20 means keep polling, and anything else throws. If no
     * answer comes after the given number of polls it returns false; with delay 10 and retries 50
     * that is 50 polls and 51 sleeps, about 510 ms.
     */
    private boolean tryLoadOnce(final byte task, final int delay, final byte[] data, final int retries) {
        try {
            // send command with optional data
            writeCommand(task, data);

            int retry = 0, code;
            while (true) {
                // sleep between status checks
                Thread.sleep(delay);

                // check for retry limit exceeded
                if (++retry > retries) {
                    return false;
                }

                // read result of chip operation
                code = writeCommand((byte) (task | 0x70), (byte[]) null);
                switch (code & 0xf0) {
                    case 0x10 : return true; // ACK
                    case 0x20 : break; // not done yet, poll again
                    default : throw new Exception("Load firmware was NAK'ed for " + describeMode(task) + " with result 0x" + Integer.toHexString(code));
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast to T, which is inferred as RuntimeException at each call site, lets a
        // checked Throwable leave a method that does not declare it, without wrapping. It never
        // returns normally; the RuntimeException return type lets callers write throw rethrow(t),
        // so the compiler treats that path as ending.
        throw (T) thrown;
    }

}
