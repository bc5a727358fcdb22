/*
 * Models one networked device running this firmware family, backed by a property set read from the
 * device at construction. The getters read that in-memory copy; the setters write gzipped XML
 * property blocks back inside a beginSession/endSession or finishUpdate bracket, and expect to run
 * on the thread Toolbox.checkThread accepts. receive acknowledges every packet, and when no
 * updater is active it compares the version in a status packet with firmwareVersion, creating a
 * FirmwareUpdater2 on mismatch. Other methods build diagnostic text and device menus, read and
 * write clock and network settings, and flash a firmware image only after its trailing SHA-512
 * digest matches.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceMenuItem2;
import com.briririx.savvy.ui.PreferencesDialog;
import com.briririx.savvy.ui.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

public class FirmwareDevice extends Firmware implements PacketReceiver {

    /**
     * Set from the "versionStamp" property in the constructor; receive compares status-packet
     * versions against it. A missing or non-numeric stamp makes construction throw
     * NumberFormatException.
     */
    int firmwareVersion = 0; // the version known to the client
    /**
     * Volatile so other threads see the latest reference; within this class the field is replaced
     * only at construction, so later writes through the setters do not refresh it.
     */
    volatile Properties properties = new Properties(); // the properties that came in the last successful update

    /**
     * Non-null from the moment receive creates an updater until isWritable sees that thread
     * TERMINATED and clears it.
     */
    private FirmwareUpdater2 updater = null;

    /**
     * In the newer property blob format, entries are split on this character and each entry's key
     * and value are split on fieldSeparator.
     */
    private static String entrySeparator = "\u001e"; // RS record separator
    private static String fieldSeparator = "\u001d"; // GS group separator
    /**
     * A key that starts with this prefix followed by a decimal index is replaced with knownKeys at
     * that index.
     */
    private static String escapePrefix = "\u001f"; // US unit separator
    /**
     * Array position is the wire code, so order must not change: escapePrefix + "4" becomes
     * "password" and escapePrefix + "5" becomes "read-only".
     */
    private static String[] knownKeys = {
            "presence-enable", "home-password-enable", "fullscreen", "system-password-list", "password", "read-only",
            "system.model", "presence-tag", "build.number", "name-filter", "ts-cal.min-y", "ts-cal.min-x",
            "versionStamp", "build.serial", "initial-page", "group", "system.serial", "initial-system-name",
            "core.sntp", "initial-state-enable", "ts-cal.max-y", "ts-cal.max-x", "core.netmask", "build.type",
            "timezone", "render-optimization", "build.debug", "core.address", "build.time", "name-filter-enable",
            "core.router", "discovery-list", "home-password", "name", "log-level",
    };

    /**
     * Each title's array index is the command code given to DeviceMenuItem2, so "Discovered
     * Devices" is 1. The null at index 0 keeps code 0 unused and is skipped when the menu is
     * built.
     */
    private static final String[] menuTitles = {
            null, "Discovered Devices", "Device States", "Device General Info", "Device Comms Stats"
    };

    /**
     * Items in the per-entry submenus get code index + 32, so "Status" is sent as 32.
     */
    private static final String[] menuItemNames = {"Status"};

    /**
     * The properties are loaded first because both firmwareVersion and version are derived from
     * them. loadProperties picks its block from the version value in place before this constructor
     * assigns it.
     */
    protected FirmwareDevice(Device whom, int status) throws IOException {
        super(whom, status);

        properties = loadProperties();
        firmwareVersion = Integer.parseInt(properties.getProperty("versionStamp"));
        version = Integer.decode(getBuildNumber());

        // set device clock?
        if (needsRefresh()) {
            // Device clock in milliseconds, read over the device link.
            long now = getTimestamp();
            long presentTime = System.currentTimeMillis();
            long maxDrift = PreferencesDialog.clockIntervalMillis();

            // Only set the clock of a device with a blank password, and a clock whose drift has
            // exceeded the max drift.
            if (getLabel().equals("") && (maxDrift != 0) && (Math.abs(presentTime - now) > maxDrift)) {
                setTimestamp(System.currentTimeMillis());
                Toolbox.logMessage("setting clock on " + whom + ", error was " + (((double) (now - presentTime)) / 1000.0) + "s");
            }
        }
    }

    public String toString() {
        return "Firmware3000 " + device;
    }


    /**
     * Debug builds prefer "build.debug" when that key exists. The result goes through
     * Integer.decode in the constructor, so a "0x" prefix is read as hex.
     */
    private String getBuildNumber() {
        String bn = properties.getProperty("build.number");
        if (properties.getProperty("build.type").equals("debug")) {
            String bd = properties.getProperty("build.debug");
            if (bd != null) bn = bd;
        }
        return bn;
    }

    /**
     * @return the system.serial property from the firmware
     */
    public int getCapacity() {

        // Stays 0 when the serial property is missing or macToInt fails; the exception is only
        // logged.
        int mac = 0;
        try {

            // get mac address from serial number string
            mac = Device.macToInt(properties.getProperty("system.serial"));

        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return mac;
    }

    /**
     * returns network settings for a device by loading device properties
     *
     * @return the network settings for this device
     */
    public NetworkSettings getSettings() {
        // Each address is parsed on its own, so one bad entry leaves only that field null.
        NetworkSettings settings = new NetworkSettings();
        settings.ipAddress = parseAddress(properties, "core.address");
        settings.subnetMask = parseAddress(properties, "core.netmask");
        settings.router = parseAddress(properties, "core.router");
        settings.sntpServer = parseAddress(properties, "core.sntp");
        return settings;
    }

    @Override
    public InetAddress getAddress() {
        return device.address.toInetAddress();
    }

    /**
     * parses properties and returns corresponding network details.
     *
     * @param properties properties to parse
     * @param ipAddress  key to use to extract ip address from the properties as a string
     * @return internet address represented by it
     */
    public static InetAddress parseAddress(Properties properties, String ipAddress) {
        InetAddress internetAddress = null;
        try {
            // Any lookup failure is logged and null is returned, so callers must expect null
            // fields.
            internetAddress = InetAddress.getByName(properties.getProperty(ipAddress));
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return internetAddress;
    }


    /**
     * @return the user-specified device name
     */
    public String getDescription() {
        String name = properties.getProperty("name");
        // An empty name becomes null so callers can tell a name that was never set apart from a
        // real one.
        if (name.equals("")) name = null;
        return name;
    }

    /**
     * @return the device password
     */
    public String getLabel() {
        return properties.getProperty("password");
    }

    /**
     * @return always true
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * @return the device group
     */
    public String getSerialNumber() {
        return properties.getProperty("group");
    }

    /**
     * @return the configuration keys and values
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Writes the device name.
     */
    public void setName(String name) throws IOException {
        Toolbox.checkThread();
        // The block written holds only this one key.
        Properties props = new Properties();
        props.setProperty("name", name);
        // Asynchronous: writePropertyBlock ends the session without calling finishUpdate.
        writePropertyBlock(0, props, false);
    }

    /**
     * Writes the device password.
     */
    public void loadFromFile(String password, boolean synchronous) throws IOException {
        Toolbox.checkThread();
        Properties props = new Properties();
        props.setProperty("password", password);
        writePropertyBlock(0, props, false);
    }

    /**
     * Writes the device group.
     */
    public void setSerialNumber(String g) throws IOException {
        Toolbox.checkThread();
        Properties props = new Properties();
        props.setProperty("group", g);
        writePropertyBlock(0, props, false);
    }

    /**
     * Writes the given configuration properties.
     */
    public void setProperties(Properties props, boolean synchronous) throws IOException {
        Toolbox.checkThread();
        writePropertyBlock(0, props, synchronous);
    }


    /**
     * Always writes the older gzipped-XML form, which parseProperties also reads. gos.close must
     * run before toByteArray so the gzip trailer is in the buffer. The synchronous path calls
     * finishUpdate instead of endSession.
     */
    private void writePropertyBlock(int index, Properties props, boolean synchronous) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        props.storeToXML(gos, null);
        gos.close();
        beginSession();
        writeBlock(index, bos.toByteArray());
        if (synchronous) {
            finishUpdate();
        } else {
            endSession();
        }
    }

    /**
     * Writes binary data in 512-byte sectors, spanning as many sectors as necessary.
     */
    public void writeData(byte[] data) {

        // how many sectors are we writing?
        int sectorCount = data.length / 512;
        // Rounds up to whole sectors: 1300 bytes is 2 full sectors plus a partial one, so 3.
        if (data.length % 512 != 0) sectorCount++;

        beginSession();
        try {
            // write them all
            for (int i = 0; i < sectorCount; i++) {
                // Each call receives the whole array plus the sector index and picks out its own
                // 512-byte slice.
                writeSectorPartial(i, data);
            }
            setBaudRate(data.length);
        } finally {
            // Runs even when a sector write throws, so a failed write never leaves the session
            // open.
            endSession();
        }
    }

    public void initialize() throws IOException {
        // Writes back the properties held in memory, synchronously, so finishUpdate runs.
        setProperties(properties, true);
    }

    public void setActive(boolean active) {
    }

    public int readCount() throws IOException {
        return readStatus(this);
    }

    /**
     * Clears a finished updater before answering, so this returns true only while an update thread
     * has not yet terminated. Synchronized so the check and the clear happen together.
     */
    public synchronized boolean isWritable() {
        if ((updater != null) && (updater.getState() == Thread.State.TERMINATED)) {
            updater = null;
        }
        return (updater != null);
    }

    /**
     * Every packet is acknowledged first, even one that is ignored. Status packets are examined
     * only when no updater is active, which stops a second updater from starting while one runs.
     */
    public final void receive(int readCount, byte[] packet) {

        // confirm packet
        device.acknowledgeAsync(readCount);

        // skip while an updater is running
        if (!isWritable()) {
            // do we have a status packet?
            if (isStatusPacket(packet)) {

                // does the firmware need an update?
                byte[] status = copyPayload(packet, 4);
                // Big-endian 32-bit version from the first four payload bytes: 00 00 30 39 gives
                // 12345.
                int firmwareVersionKnownByDevice = ((status[0] & 0xFF) << 24) |
                        ((status[1] & 0xFF) << 16) |
                        ((status[2] & 0xFF) << 8) |
                        (status[3] & 0xFF);
                if (firmwareVersionKnownByDevice != firmwareVersion) {
                    // A mismatch in either direction creates an updater; from then on isWritable
                    // returns true until that thread terminates.
                    updater = new FirmwareUpdater2(this, firmwareVersionKnownByDevice);
                }
            }
        }
    }

    /**
     * Returns the key unchanged when it has no prefix, when the index is not a number, or when it
     * is outside knownKeys. For example, the prefix + "99" and the prefix + "x" both come back
     * as-is.
     */
    private static String unescapeKey(String key) {
        if (key.startsWith(escapePrefix)) {
            try {
                String index = key.substring(escapePrefix.length());
                int i = Integer.parseInt(index);
                if ((i >= 0) && (i < knownKeys.length))
                    return knownKeys[i];
                else
                    return key;
            } catch (Exception e) {
                return key;
            }
        } else {
            return key;
        }
    }

    final Properties loadProperties() throws IOException {
        // Firmware versions of 12300 and above keep the properties in block 1; earlier ones use
        // block 0.
        int blockIndex = (version >= 12300) ? 1 : 0;
        byte[] blob = readSizedBlock(blockIndex);
        return parseProperties(blob, 0);
    }

    private static Properties parseProperties(byte[] blob, int streamStart) throws IOException {
        Properties newProperties = new Properties();
        // Two header bytes: the high nibble of the first is the format, and the low 12 bits of
        // both are the compressed length. For example, 0x11 0x2C gives format 1 and 0x12C = 300
        // bytes.
        int numBytes = ((blob[streamStart] & (0xF)) << 8) | (blob[streamStart + 1] & 0xFF);
        // Format 1 is gzipped separator-delimited text; any other nibble is read as gzipped XML.
        if ((((blob[streamStart]) >>> 4) & 0xF) == 1) { // new way

            // extract
            byte[] text = gunzip(blob, streamStart + 2, numBytes);

            // parse
            String[] entries = new String(text, "UTF-8").split(entrySeparator);
            for (String entry : entries) {
                // An entry without a field separator, or with more than one, gets the value "". A
                // trailing empty value such as "key" + GS also yields a single token, so "". For
                // duplicate keys the later entry wins.
                String[] token = entry.split(FirmwareDevice.fieldSeparator);
                String key = unescapeKey(token[0]);
                String value = "";
                if (token.length == 2) {
                    value = token[1];
                }
                newProperties.put(key, value);
            }
        } else {
            GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(blob, streamStart + 2, numBytes));
            newProperties.loadFromXML(is);
        }
        return newProperties;
    }

    /**
     * Drains the stream in 600-byte chunks until read returns -1, so output size is not limited by
     * the buffer size.
     */
    private static byte[] gunzip(byte[] compressed, int startIndex, int numBytes) throws IOException {
        // output
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // input
        GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(compressed, startIndex, numBytes));
        byte[] buffer = new byte[600];
        int n = 0;
        while ((n = is.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, n);
        }
        is.close();
        bos.close();
        return bos.toByteArray();
    }

    public int getPollInterval() {
        return 100;
    }

    /**
     * The text needs live device reads (clock and extra data), not just cached properties. The
     * clock line appears only when needsRefresh is true.
     */
    public String readDescription() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("\n\n");

        // name and group
        buffer.append("-- User Info ---------------------------------------------\n");
        buffer.append("Name ................... " + getDescription() + "\n");
        buffer.append("Group .................. " + getSerialNumber() + "\n");
        buffer.append("\n\n");

        buffer.append("-- Miscellaneous -----------------------------------------\n");
        buffer.append("Firmware Build Identifier: " + getBuildNumber() + "-" + properties.getProperty("build.type") + "-" + properties.getProperty("build.serial") + "\n");

        if (needsRefresh()) {
            buffer.append("Device Clock: ");
            buffer.append(formatTime(getTimestamp()));
            buffer.append("\n");
        }
        // is there a txn lock?
        byte[] extra = readExtra();
        // Non-null extra data means a transaction lock is held. Bytes 0–3 print as a dotted
        // address, and bytes 4–5 give the 16-bit value after the colon.
        boolean locked = (extra != null);
        buffer.append("Transaction lock active?: " + locked + "\n");
        if (locked) {
            buffer.append("Transaction lock held by ");
            buffer.append(extra[0] & 0xFF);
            buffer.append(".");
            buffer.append(extra[1] & 0xFF);
            buffer.append(".");
            buffer.append(extra[2] & 0xFF);
            buffer.append(".");
            buffer.append(extra[3] & 0xFF);
            buffer.append(":");
            buffer.append(Device.shortFromBytes(extra[4], extra[5]));
            buffer.append("\n");
        }

        buffer.append("\n\n");

        // special factory info
        if (AppSettings.isFactoryMode()) {
            buffer.append("-- Factory Only Info -----------------------------------------\n");
            buffer.append("Password:  " + getLabel() + "\n");

            for (Map.Entry e : properties.entrySet()) {
                buffer.append(e.getKey());
                buffer.append(" : ");
                buffer.append(e.getValue());
                buffer.append("\n");
            }
            buffer.append("\n\n");
        }
        return buffer.toString();
    }

    /**
     * Returns "0" when parsing throws, and null when the blob parses but has no "group" key.
     * filePosition is where the two-byte header starts.
     */
    public static String readGroup(byte[] firstSector, int filePosition) {
        String groupName = "0";
        try {

            // load properties from array
            Properties newProperties = parseProperties(firstSector, filePosition);

            // get the device group
            groupName = newProperties.getProperty("group");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return groupName;
    }

    public void addMenuItems(JMenu menu) {
        // Menus are added only when communication is working and the major version is at least
        // 12296; otherwise the menu is left untouched.
        if (device.isCommsOk() && getMajorVersion() >= 12296) {

            // add status tools
            for (int i = 0; i < menuTitles.length; i++) {
                String title = menuTitles[i];
                if (title != null)
                    menu.add(new DeviceMenuItem2(this, title, i, 0));
            }

            menu.addSeparator();

            // add a submenu for each entry read from the device
            ArrayList deviceFilters = readMenuEntries();
            for (int i = 0; i < deviceFilters.size(); i++) {
                menu.add(createMenu(i, (String) deviceFilters.get(i)));
            }
            menu.addSeparator();
        }
    }

    private ArrayList readMenuEntries() {
        ArrayList menuEntries = new ArrayList();
        try {
            // Buffer 255 is decoded as UTF-8 and split on newlines. A read failure is logged and
            // gives an empty list, so only the two separators appear.
            String s = new String(readBuffer(255, 0), "UTF-8");
            String[] lines = s.split("\n");
            for (int i = 0; i < lines.length; i++) {
                menuEntries.add(lines[i]);
            }
        } catch (Exception e) {
            Toolbox.logException(e);
        }
        return menuEntries;
    }

    private JMenu createMenu(int sector, String title) {
        JMenu menu = new JMenu(title);

        // add status tools
        for (int i = 0; i < menuItemNames.length; i++) {
            String name = menuItemNames[i];
            if (name != null)
                menu.add(new DeviceMenuItem2(this, name, i + 32, sector));
        }
        return menu;
    }

    /**
     * Unlike parseProperties, the length here is a full 16-bit big-endian value, and the payload
     * is always read as gzipped XML.
     */
    public static NetworkSettings readNetworkConfig(int index) throws IOException {
        byte[] data = readSizedData(index);

        Properties props = new Properties();
        // For example, 0x01 0x2C gives 300 compressed bytes starting at offset 2.
        int numBytes = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
        GZIPInputStream is = new GZIPInputStream(new ByteArrayInputStream(data, 2, numBytes));
        props.loadFromXML(is);
        NetworkSettings settings = new NetworkSettings();
        settings.ipAddress = parseAddress(props, "core.address");
        settings.subnetMask = parseAddress(props, "core.netmask");
        settings.router = parseAddress(props, "core.router");
        settings.sntpServer = parseAddress(props, "core.sntp");
        return settings;
    }

    /**
     * All four settings must be non-null, because getHostAddress is called on each.
     */
    public static void writeNetworkConfig(int index, NetworkSettings settings) throws IOException {
        // build the network properties
        Properties props = new Properties();
        props.setProperty("core.address", settings.ipAddress.getHostAddress());
        props.setProperty("core.netmask", settings.subnetMask.getHostAddress());
        props.setProperty("core.router", settings.router.getHostAddress());
        props.setProperty("core.sntp", settings.sntpServer.getHostAddress());

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        props.storeToXML(gos, null);
        gos.close();

        // Status is disabled around the write, and the finally block re-enables it even when
        // writeSizedData throws.
        disableStatus(index);
        try {
            writeSizedData(index, 2, bos.toByteArray());
        } finally {
            enableStatus(index);
        }
    }

    public static void writeSerial(int index, int serial) throws IOException {
        // build the serial property
        Properties props = new Properties();
        props.setProperty("system.serial", Device.formatMac(serial));

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(bos);
        props.storeToXML(gos, null);
        gos.close();

        disableStatus(index);
        try {
            writeSizedData(index, 1, bos.toByteArray());
        } finally {
            // applySerial runs even when the write fails.
            applySerial(serial);
        }
    }

    public boolean isRefreshRequired() {
        return !device.isPhantom();
    }


    public long getTimestamp() {
        Toolbox.checkThread();
        // Blocks on a device read; the value is in milliseconds, as produced by parseTime.
        long timestamp = readTimer();
        if (AppSettings.isDebugEnabled()) System.out.println(device + " getting RTC : " + timestamp);
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        Toolbox.checkThread();

        // debug output
        if (AppSettings.isDebugEnabled()) System.out.println(device + " setting RTC : " + timestamp);

        // The write is bracketed by a session whose end runs in finally, so a failed write still
        // closes it.
        beginSession();
        try {
            writeTimer(timestamp);
        } finally {
            endSession();
        }
    }

    public boolean isConnected() {
        return isRefreshRequired();
    }

    public String getFirmwareName() {
        return properties.getProperty("timezone");
    }

    public void setFirmwareName(String selection) throws UnsupportedEncodingException {
        Toolbox.checkThread();
        if (AppSettings.isDebugEnabled()) System.out.println(device + " setting timezone : " + selection);
        // The text goes out inside a session; finally always calls finishUpdate, not endSession.
        beginSession();
        try {

            // store timezone
            sendText(selection);

        } finally {
            finishUpdate();
        }
    }

    @Override
    public long parseTime(byte[] data, int offset) {
        // Little-endian 32-bit seconds converted to milliseconds. Masking with 0xFFL keeps values
        // at or above 2^31 positive. Bytes 00 E1 F5 05 give 0x05F5E100 = 100,000,000 s, which is
        // 100,000,000,000 ms.
        return 1000L * (((data[offset + 3] & 0xFFL) << 24) |
                ((data[offset + 2] & 0xFFL) << 16) |
                ((data[offset + 1] & 0xFFL) << 8) |
                (data[offset + 0] & 0xFFL));
    }


    @Override
    public byte[] encodeTime(long time) {
        byte[] data = new byte[4];
        // Inverse of parseTime: sub-second milliseconds are dropped and only the low 32 bits of
        // the seconds are kept. 1500 ms gives 01 00 00 00.
        long seconds = time / 1000L;
        data[0] = (byte) seconds;
        data[1] = (byte) (seconds >> 8);
        data[2] = (byte) (seconds >> 16);
        data[3] = (byte) (seconds >> 24);
        return data;
    }

    public boolean isUpdating() {
        return !device.isPhantom();
    }

    public String readFirmwareString() throws UnsupportedEncodingException {
        Toolbox.checkThread();
        // Room for 8 blocks of 32 sectors of 512 bytes (131072 bytes). Sector number
        // block*32+sector selects the slot.
        byte[] data = new byte[8 * 32 * 512];
        for (int block = 0; block < 8; block++) {
            for (int sector = 0; sector < 32; sector++) {
                int index = (block << 5) | sector;
                readSector(index, data);
                // A zero first byte in this sector's slot ends the scan of the current block, and
                // reading resumes at the next block.
                if (data[index * 512] == 0) {
                    break;
                }
            }
        }
        // Removing every zero byte joins the text across sector padding before decoding.
        byte[] cleaned = new byte[data.length];
        int j = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != 0) {
                cleaned[j++] = data[i];
            }
        }
        String history = new String(cleaned, 0, j, "UTF-8");
        String[] lines = history.split("\n");
        // Lines are sorted as strings, so numeric timestamps come out in time order only when they
        // have the same number of digits.
        Arrays.sort(lines);
        StringBuffer sb = new StringBuffer();
        for (String line : lines) {
            if (!line.equals("")) {
                String[] kv = line.split("\t");
                try {
                    // The first tab field is read as epoch milliseconds; if it is not numeric it
                    // is printed as-is. The other fields are joined with " | ", so "42\tA\tB"
                    // becomes the formatted date, then " : A | B".
                    long ts = Long.parseLong(kv[0]);
                    sb.append(Toolbox.dateFormat.format(new Date(ts)));
                } catch (NumberFormatException e) {
                    sb.append(kv[0]);
                }
                sb.append(" : ");
                for (int i = 1; i < kv.length; i++) {
                    sb.append(kv[i]);
                    if (i + 1 < kv.length) sb.append(" | ");
                }
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    public boolean canRead() {
        return true;
    }

    public boolean isValidResponse(byte[] payload) {
        // check the update bit of the status response
        return hasUpdateFlag(payload);
    }

    /**
     * Little-endian 32-bit word, testing bit 8 (value 256), which is the lowest bit of payload[1].
     * 00 01 00 00 gives true.
     */
    private boolean hasUpdateFlag(byte[] payload) {
        int status = payload[0] & 0xFF;
        status |= ((payload[1] & 0xFF) << 8);
        status |= ((payload[2] & 0xFF) << 16);
        status |= ((payload[3] & 0xFF) << 24);
        return (status & 256) != 0;
    }

    @Override
    @SneakyThrows
    public void saveTo(File imageFile, ProgressListener progressListener, boolean sync) {
        byte[] header = new byte[16];

        // size of each image block
        final int blockSize = 512 + 4;
        ArrayList fileBlocks = new ArrayList();

        // read file, checking signature
        FileInputStream fis = null;
        try {
            final MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");
            fis = new FileInputStream(imageFile);

            // read header
            if (readFully(fis, header) != header.length) {
                throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
            }
            messageDigest.update(header);

            // for each block
            byte[] nextBlock = new byte[blockSize];
            int n = 0;
            boolean verified = false;
            // readFully reports how many bytes it filled. A full block is queued, a 64-byte
            // remainder is taken as the digest, and any other short read rejects the file.
            while ((n = readFully(fis, nextBlock)) > 0) {
                if (n == blockSize) {
                    fileBlocks.add(nextBlock);
                    messageDigest.update(nextBlock);
                    // A fresh array is needed because fileBlocks keeps a reference to the one just
                    // added.
                    nextBlock = new byte[blockSize];
                } else if (n == messageDigest.getDigestLength()) {

                    // check signature
                    byte[] digest = messageDigest.digest();
                    for (int i = 0; i < messageDigest.getDigestLength(); i++) {
                        if (digest[i] != nextBlock[i]) {
                            throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                        }
                    }
                    verified = true;
                } else {
                    if (sync) progressListener.onDone();
                    throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
                }
            }

            // a file that ends without its digest is rejected
            if (!verified) {
                throw new Exception(Toolbox.getString("ERR_FW_BAD_FILE"));
            }
        } finally {
            if (fis != null)
                fis.close();
        }

        // is this firmware for the current board? Check flash flag
        if (!hasUpdateFlag(header))
            throw new Exception(Toolbox.getString("ERR_FW_WRONG_FILE"));

        // reset the device on the event thread
        SwingUtilities.invokeAndWait(new ReloadTask(this, progressListener));

        // update
        int pos = 0;
        beginSession();
        try {
            // The commit is sent before any block, and the blocks follow in file order with
            // progress reported as (blocks sent, total).
            sendCommit();
            for (Iterator it = fileBlocks.iterator(); it.hasNext(); ) {
                byte[] block = (byte[]) it.next();
                writeRaw(block);
                progressListener.onProgress(++pos, fileBlocks.size());
            }
        } catch (Exception e) {
            // Transfer errors go to the listener and are not rethrown; finishUpdate still runs.
            progressListener.onError(e);
            if (sync) progressListener.onDone();
        } finally {
            finishUpdate();
        }

        // rediscover the device
        Discoverer.discoverDelayedWithCallback(device.getAddress(),
                6,
                progressListener, sync);
    }
}
