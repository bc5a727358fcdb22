package com.briririx.savvy.model;

import com.briririx.savvy.AppMode;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.PreferencesDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

/**
 * Device model backed by cached copies of the device's paged memory: user info and connection
 * pages (0-3), route pages (8-15) and capability pages (24-31), each page 256 bytes. Change
 * handlers swap in freshly read pages and must run on the event thread.
 */
public class Firmware1000 extends Firmware implements PacketReceiver {
    protected byte[][] pages = new byte[4][];
    protected byte[][] routePages = new byte[8][];
    protected byte[][] capabilityPages = new byte[8][];
    byte[] controlBytes;

    private UserData userData;
    BlockList blockList;

    private FirmwareUpdater3 updater = null;
    private int clockFlags = -1;


    /** Constructor. */
    protected Firmware1000(Device d,  int s) {
        super(d, s);

        // Revisions below 0x1010 keep the control bytes on page 5, later ones on page 6; onStop
        // and receive repeat this same choice.
        final int CONTROL_PAGE = (s < 0x1010) ? 5 : 6;
        controlBytes = readBlock(CONTROL_PAGE);
        for (int i = 0; i < 4; i++)
            pages[i] = readRange(i, 0, 256);
        for (int i = 0; i < 8; i++)
            routePages[i] = readRange(8+i, 0, 256);
        for (int i = 0; i < 8; i++)
            capabilityPages[i] = readRange(24+i, 0, 256);
        blockList = new Fbe1000Model(this);
        d.addListener(blockList);

        userData = new DefaultUserData(this);

        // The clock is only checked when the device reports the RTC-failed flag; the clock is set
        // only when the label is empty and the clock interval preference is not zero.
        if (isRefreshRequired()) {
            long device_time = getTimestamp();
            long now = System.currentTimeMillis();

            if (!isValidTime(device_time))
                d.setBatteryLow();

            long cim = PreferencesDialog.clockIntervalMillis();
            if ((getLabel().equals("")) && (cim != 0)) {
                // Example: with a 60000 ms interval, a device clock 90 s behind is reset, while
                // one 30 s behind is left as it is.
                if (Math.abs(now - device_time) > cim) {
                    setTimestamp(System.currentTimeMillis());
                    Toolbox.log("setting clock on "+d+", error was "+
                                    Math.abs((now-device_time)/1000.0)+"s");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "Firmware1000 "+device;
	}

    protected byte[] getPage(int p) {
        return pages[p];
    }

    // Queries the transaction lock; returns null when no lock is held.
    @Override
    protected byte[] readExtra() {
        byte[] command = new byte[4+12];

        command[3] = (byte)0x82;
        command[4] = (byte)0x04;

        byte[] response = sendWithRetry(command);
        // Bytes 5-10 of the response hold the lock owner as a four-byte IPv4 address and a
        // two-byte port; all six being zero means no lock is held.
        if ((response[5]+response[6]+response[7]+response[8]+response[9]+response[10]) == 0) {
            return null;
        }

        // The result is read as four address octets and a big-endian port (see readDescription).
        byte[] bytes = new byte[6];
        System.arraycopy(response, 5, bytes, 0, 6);
        return bytes;
    }


    @Override
    public int getCapacity() {
        byte[] page = getPage(0);
        // Bytes 1-3 of page 0 form a three-byte number; checkDuplicate compares this same value
        // and formats it as a MAC.
        return Device.threeByteNumber(page[1], page[2], page[3]);
    }


    @Override
    public NetworkSettings getSettings() {
        NetworkSettings result = new NetworkSettings();
        byte[] page = getPage(0);
        result.ipAddress = Device.ipFromBytes(page[4], page[5], page[6], page[7]);
        result.subnetMask = Device.ipFromBytes(page[8], page[9], page[10], page[11]);
        result.router = Device.ipFromBytes(page[12], page[13], page[14], page[15]);
        return result;
    }


    @Override
    public String getDescription() {
        byte[] page = getPage(0);
        String description = null;
        try {
            // Byte 17 is a length prefix; the text starts at byte 18. A length of 0 or above 79
            // gives null rather than an empty string.
            int len = page[17] & 0xFF;
            if (len > 0 && len <= 79)
                description = new String(page, 18, len, "UTF-8");
        } catch (Exception e) {
            Toolbox.report(e);
        }

        return description;
    }

    @Override
    public String getLabel() {
        byte[] page = getPage(0);
        String label = "";
        try {
            // Byte 96 is the length of the label stored from byte 97; lengths of 64 or more give
            // "".
            int len = page[96] & 0xFF;
            if (len > 0 && len < 64)
                label = new String(page, 97, len, "UTF-8");
        } catch (Exception e) {
            Toolbox.report(e);
        }
        return label;
    }


    @Override
    public boolean isReadOnly() {
        byte[] page = getPage(0);
        // Only bit 0 of byte 164 is read; loadFromFile keeps the other bits when it writes this
        // byte.
        int schemeFlags = page[164] & 0x1; //bit 0
        return schemeFlags != 0;
    }

    @Override
    public boolean isLocked() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }


    @Override
    public String getSerialNumber() {
        return parseGroup(getPage(0));
    }

    /**
     * Page 0 holds the group twice: a legacy single byte at 16 and a length-prefixed string at
     * 168. With no string the legacy number is used. When both are set and they disagree, the
     * legacy number wins. Example: legacy 5 with string "7" gives "5"; legacy 0 with string "7"
     * gives "7".
     */
    public static String parseGroup(byte[] page) {
        String group = "0";
        try {
            int oldGroup = page[16] & 0xFF;
            String oldString = Integer.toString(oldGroup);
            int len = page[168] & 0xFF;
            // A length of 44 or more leaves the default "0" unless the legacy byte replaces it
            // below.
            if (len > 0 && len < 44)
                group = new String(page, 169, len, "UTF-8");

            if (len == 0)
                group = oldString;
            else if (oldGroup == 0 || group.equals(oldString))
                    ;
            else
                group = oldString;
        } catch (Exception e) {
            Toolbox.report(e);
        }
        return group;
    }


    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public String getVersionString() {
        return parsePanelName(getPage(0));
    }

    public static String parsePanelName(byte[] page) {
        String version = "";
        try {
            // Length prefix at 212, text from 213, at most 21 bytes accepted on read.
            int len = page[212] & 0xFF;
            if (len > 0 && len < 22)
                version = new String(page, 213, len, "UTF-8");
        } catch (Exception e) {
            Toolbox.report(e);
        }
        return version;
    }

    @Override
    public String getModel() {
        byte[] page = getPage(0);
        String model = "";
        try {
            // Length prefix at 234, text from 235, at most 21 bytes accepted on read.
            int len = page[234] & 0xFF;
            if (len > 0 && len < 22)
                model = new String(page, 235, len, "UTF-8");
        } catch (Exception e) {
            Toolbox.report(e);
        }
        return model;
    }


    @Override
    public int getDeviceChannelLimit() {
        return 32;
    }

    /**
     * Outgoing slots are 8 bytes each: a big-endian program word, a rate byte, a port byte and a
     * four-byte address. A zero rate byte marks the slot as unused.
     */
    private HostEndpoint parseOutgoing(byte[] page, int index) {
        if (page != null && isOutgoingSet(page, index)) {
            // index refers to the index in the FB block.
            int offset = index * 8;
            int prog = Device.shortFromBytes(page[offset+0], page[offset+1]);
            int rate = page[offset+2] & 0xFF;
            int port = page[offset+3] & 0xFF;
            InetAddress addr = Device.readAddress(page, offset + 4);
            return new HostEndpoint(prog, rate, port, addr);
        }
        return null;
    }
    private static boolean isOutgoingSet(byte[] page, int index) {
        return page[index*8+2] != 0;
    }


    @Override
    public int getDeviceParameterLimit() {
        return 32;
    }

    /**
     * Incoming slots are one big-endian word each; a zero word marks the slot as unused.
     */
    private Hop parseIncoming(byte[] page, int index) {
        if (page != null && isIncomingSet(page,index)) {
            int offset = index * 2;
            int param = Device.shortFromBytes(page[offset+0], page[offset+1]);
            return new Hop(param);
        }
        return null;
    }
    private static boolean isIncomingSet(byte[] page, int index) {
        int param = Device.shortFromBytes(page[index*2+0], page[index*2+1]);
        return param != 0;
    }


    @Override
    protected Hop getParameterSlot(int index) {
        Hop c = null;
        if (index >=0 && index < getParameterCount())
            c = parseIncoming(pages[2], index);
        return c;
    }

    @Override
    protected HostEndpoint getChannelSlot(int index) {
        HostEndpoint sc = null;
        if (index >= 0 && index < getChannelCount())
            sc = parseOutgoing(pages[1], index);
        return sc;
    }


    @Override
    protected int findAddressIndex(InetAddress addr, int port) {
        for (int i = 0; i < getChannelCount(); i++) {
            HostEndpoint s = parseOutgoing(pages[1], i);
            if (s != null && s.port == port && s.address.equals(addr))
                return i;
        }
        return -1;
    }

    /**
     * Each route entry takes 4 bytes in the route pages, so 64 fit in one page. Example:
     * relativeID 70 means byte offset 280, page 1, offset 24. ID 0 never reads memory.
     */
    @Override
    public DeviceModel getItem(int relativeID) {
        if (relativeID == 0)
            return DeviceModel.EMPTY;
        
        int byteOffset = 4 * relativeID;
        int pageNum = byteOffset >> 8;
        int pageOffset = byteOffset & 0xFF;
        return new DeviceModel(routePages[pageNum], pageOffset);
    }


    /**
     * Inside one session: outgoing slots aimed at another host are cleared, incoming slots not
     * listed as valid are cleared, and then the route pages are rewritten from the pruned list.
     * User data is refreshed after the session ends.
     */
    @Override
    public void activate(BlockList anxietyReduction) {
        InetAddress address = device.getAddress().getInetAddress();
        List ipcs = null;
        
        if (address != null) {
            byte[][] onsetPages = null;

            beginSession();
            try {
                List validIndices = new ArrayList();

                for (int i = 0; i < getChannelCount(); i++) {
                    HostEndpoint rc = parseOutgoing(pages[1], i);
                    if (rc != null) {
                        if (rc.matches(address))
                            validIndices.add(Integer.valueOf(rc.port));
                        else
                            assignAddress(i, 0, 0, 0, EthernetDaemon.anyAddress);
                    }
                }

                if (anxietyReduction != null) {
                    ipcs = anxietyReduction.collectRoutes();
                    if (ipcs != null)
                        anxietyReduction.removeStale(ipcs, validIndices, address);
                }

                for (int i = 0; i < getParameterCount(); i++) {
                    Hop c = parseIncoming(pages[2], i);
                    if (!validIndices.contains(i) && c != null)
                        writeWord(i, 0);
                }

                if (ipcs != null) {
                    anxietyReduction.removeUnconnected(ipcs, validIndices);
                    buildConnectionPages(ipcs);
                }
            } finally { endSession(); }

            if (userData != null) 
                userData.update();
        }
    }

    @Override
    @SneakyThrows
    public void setName(String name) {
        beginSession();
        try {
            byte[] buf = null;
            if (name.equals("")) {
                buf = new byte[1];
                buf[0] = (byte)0;
            } else {
                byte[] utf8 = name.getBytes("UTF-8");

                // The name limit here is 78 bytes, so the text ends before the label length byte
                // at 96.
                if (utf8.length > 78)
                    throw new Exception(Toolbox.getString("ERR_NAME_TOO_LONG"));

                buf = new byte[utf8.length + 1];
                buf[0] = (byte)utf8.length;
                System.arraycopy(utf8, 0, buf, 1, utf8.length);
            }
            writeBuffer(0, 0x11, buf);
        } finally { endSession(); }
    }

    @Override
    @SneakyThrows
    public void loadFromFile(String label, boolean isReadOnly) {
        beginSession();
        try {
            byte[] buf2 = null;
            byte[] utf8 = label.getBytes("UTF-8");

            // A label of exactly 64 bytes is written here, but getLabel only reads lengths below
            // 64, so it would come back empty.
            if (utf8.length > 64)
                throw new Exception(Toolbox.getString("ERR_PASSWORD_TOO_LONG"));

            buf2 = new byte[utf8.length + 1];
            buf2[0] = (byte)utf8.length;
            System.arraycopy(utf8, 0, buf2, 1, utf8.length);
            writeBuffer(0, 96, buf2);

            // The flag byte is read back from the device instead of the cached page, so the other
            // bits at byte 164 are kept as they are.
            byte[] oldData = readRange(0, 164, 1);
            int old162 = (int)oldData[0];
            byte[] buf = new byte[1];
            buf[0] = (byte)old162;
            if (isReadOnly)
                buf[0] |= 0x1;
            else
                buf[0] &= ~0x1;
            writeBuffer(0, 164, buf);
        } finally { endSession(); }
    }


    @Override
    @SneakyThrows
    public void setSerialNumber(String group) {
        beginSession();
        try {
            byte[] buf = null;
            byte[] utf8 = group.getBytes("UTF-8");

            // At most 43 bytes are accepted here, since parseGroup ignores lengths of 44 and
            // above.
            if (utf8.length > 43)
                throw new Exception(Toolbox.getString("ERR_GROUP_TOO_LONG"));
            buf = new byte[utf8.length + 1];
            buf[0] = (byte)utf8.length;
            System.arraycopy(utf8, 0, buf, 1, utf8.length);
            writeBuffer(0, 168, buf);

            // A numeric group is also written to the legacy byte at 16, cut to its low 8 bits; any
            // other group writes 0. That keeps parseGroup from choosing the legacy value over the
            // string.
            buf = new byte[1];
            buf[0] = (byte)0;
            try {
                int id = Integer.parseInt(group);
                buf[0] = (byte)id;
            } catch (NumberFormatException ne) {
                // this is okay
            }
            writeBuffer(0, 16, buf);
        } finally { endSession(); }
    }

    @Override
    @SneakyThrows
    public void setVersionString(String version) {
        beginSession();
        try {
            byte[] buf = null;
            byte[] utf8 = version.getBytes("UTF-8");

            // Up to 21 bytes are written, as parsePanelName only reads lengths below 22.
            if (utf8.length > 21)
                throw new Exception(Toolbox.getString("ERR_PANEL_NAME_TOO_LONG"));
            buf = new byte[utf8.length + 1];
            buf[0] = (byte)utf8.length;
            System.arraycopy(utf8, 0, buf, 1, utf8.length);
            writeBuffer(0, 212, buf);
        } finally { endSession(); }
    }


    @Override
    @SneakyThrows
    public void setModel(String model) {
        beginSession();
        try {
            byte[] buf = null;
            byte[] utf8 = model.getBytes("UTF-8");

            // Up to 21 bytes are written, as getModel only reads lengths below 22.
            if (utf8.length > 21)
                throw new Exception(Toolbox.getString("ERR_PANEL_KEY_TOO_LONG"));
            buf = new byte[utf8.length + 1];
            buf[0] = (byte)utf8.length;
            System.arraycopy(utf8, 0, buf, 1, utf8.length);
            writeBuffer(0, 234, buf);
        } finally { endSession(); }
    }


    @Override
    @SneakyThrows
    public void setTarget(int target, int channelID, int rate, InetAddress addr) {
        beginSession();
        try {
            // Page 1 is read fresh rather than from the cache, so a free slot is found from the
            // device's current state; the first unused slot is taken.
            byte[] page = readRange(1, 0, 256);
            int index = 0;
            for (; index < getChannelCount(); index++)
                if (!isOutgoingSet(page, index))
                    break;

            if (index >= getChannelCount())
                throw new Exception(Toolbox.getString("ERR_CREATE_SRC_CONN"));

            assignAddress(index, target, channelID, rate, addr);
            device.sendRequestBytes(index, target, channelID);

        } finally { endSession(); }
    }


    @Override
    public void setOffset(int channel) {
        beginSession();
        try {
            assignAddress(channel, 0, 0, 0, EthernetDaemon.anyAddress);
            device.sendConfigIdentify(channel);
        } finally { endSession(); }
    }


    @Override
    public void setValue(int channel, int flag) {
        beginSession();
        try {
            // getChannelSlot returns null for an unused or out-of-range slot, and that null is
            // then dereferenced here.
            HostEndpoint sc = getChannelSlot(channel);
            assignAddress(channel, sc.kind, flag, sc.port, sc.address);
            device.sendRequestBytes(channel, sc.kind, flag);
        } finally { endSession(); }
    }


    @Override
    @SneakyThrows
    public int computeValue(int param, int store) {
        beginSession();
        try {
            // Only the first 64 bytes are read: 32 two-byte incoming slots.
            byte[] page = readRange(2, 0, 64);
            if (param < 0) {
                int index = 0;
                // Picks the first index that is neither listed in DeviceDirectory for this address
                // nor in use on the device.
                for (; index < getParameterCount(); index++)
                    if (!DeviceDirectory.hasEntry(device.getAddress().getInetAddress(), index) && 
                        !isIncomingSet(page, index))
                        break;

                if (index >= getParameterCount())
                    throw new Exception(Toolbox.getString("ERR_CREATE_DST_CONN"));
                param = index;
            } else {
                if (isIncomingSet(page,param))
                    throw new Exception("Incoming connection already exists at " + param);
            }

            writeWord(param, store);
            device.sendFlagRequest(param, store);
        } finally { endSession(); }

        return param;
    }


    @Override
    public void setSettingIndex(int store) {
        beginSession();
        try {
            writeWord(store, 0);
            device.setDefault(store);
        } finally { endSession(); }
    }


    @Override
    public void setActive(boolean updateInput) {
        beginSession();
        try {
            byte[] page = readRange(1, 0, 256);
            for (int index = 0; index < getChannelCount(); index++) {
                if (isOutgoingSet(page, index)) {
                    assignAddress(index, 0, 0, 0, EthernetDaemon.anyAddress);
                    device.sendConfigIdentify(index);
                }
            }

            page = readRange(2, 0, 64);
            for (int i = 0; i < getParameterCount(); i++) {
                if (isIncomingSet(page, i)) {
                    writeWord(i, 0);
                    device.setDefault(i);
                }
            }

        } finally { endSession(); }

        if (updateInput)
            getUserData().update();
    }

    @Override
    public void loadItems(List aSet) {
        Toolbox.checkEventThread();
        byte[][] onsetPages = null;

        beginSession();
        try {
            buildConnectionPages(aSet);
        } finally { endSession(); }

        onStop();
    }


    private byte[][] buildConnectionPages(List aSet) {

        // Routes are packed into 8 pages of 256 bytes and closed with an END entry. Only the pages
        // up to the one holding the END entry are written. More than 511 entries plus END would
        // run past page 7.
        byte[][] pagen = new byte[8][256];
        int offset = 0;
        for (DeviceModel subelement : (List<DeviceModel>) aSet) {
            offset = writeRoute(offset, pagen, subelement);
        }
        offset = writeRoute(offset, pagen, DeviceModel.END);
        // Example: 70 routes plus END end at offset 284, so pages 8 and 9 are written.
        for (int i=0; i<=offset/256; i++)
            writeBuffer(8+i, 0, pagen[i]);
        sendPing();
        return pagen;
    }

    /**
     * Writes one route entry as four big-endian bytes and returns the next offset.
     */
    private int writeRoute(int offset, byte[][] pageDist, DeviceModel subelement) {
        int pagNum = offset / 256;
        int pagOff = offset % 256;

        int bits = subelement.toBits();
        // A 4-byte entry always starts on a multiple of 4, so it never crosses a page boundary.
        assert pagOff <= 252;
        pageDist[pagNum][pagOff++] = (byte)(bits >>> 24);
        pageDist[pagNum][pagOff++] = (byte)(bits >>> 16);
        pageDist[pagNum][pagOff++] = (byte)(bits >>> 8);
        pageDist[pagNum][pagOff++] = (byte)(bits >>> 0);

        return offset + 4;
    }

    @Override
    public void waitForIdle() {
        beginSession();
        try {
            sendPing();
        } finally {
            endSession();
        }
    }

    @Override
    public void waitForCompletion() {
        waitForIdle();
    }

    @Override
    public UserData getUserData() {
        return userData;
    }

    @Override
    public int getCount() {
        return 2048;
    }

    @Override
    public void writeRawBytes(byte[] bytes) {
        // The raw bytes are split into 256-byte pages, with a shorter last page, and written from
        // page 24 up. Example: 600 bytes are written as 256, 256 and 88.
        int count = bytes.length / 256;
        int rem = bytes.length % 256;
        if (rem != 0)
            count += 1;
        int[] lengths = new int[count];
        Arrays.fill(lengths, 256);
        if (rem != 0)
            lengths[lengths.length - 1] = rem;
        byte[][] pages = new byte[count][];
        for (int i = 0; i < count; i++) {
            pages[i] = new byte[lengths[i]];
            System.arraycopy(bytes, i*256, pages[i], 0, lengths[i]);
        }

        beginSession();
        try {
            for (int i = 0; i < pages.length; i++)
                writeBuffer(i+24, 0, pages[i]);
        } finally {
            endSession();
        }
    }

    @Override
    public byte[] getRawBytes() {
        byte[] bytes = new byte[256 * capabilityPages.length];
        for (int i = 0; i < capabilityPages.length; i++) {
            System.arraycopy(capabilityPages[i], 0, bytes, i*256, 256);
        }
        return bytes;
    }

    @Override
    @SneakyThrows
    public void setRawData(byte[] data) {
        // Exactly 8 bytes are written at offset 38 of page 0x10. The device is reset afterwards in
        // place of ending the session.
        if (data.length != 8)
            throw new Exception("Bad capabilities byte length");
        beginSession();
        try {
            writeBuffer(0x10, 38, data);
        } finally {
            resetDevice();
        }
    }

    
    // Warns when the device reports a different serial number than before.
    private void checkDuplicate(byte[] newPage) {
        final byte[] page = getPage(0);
        final int serialNumber = Device.threeByteNumber(page[1], page[2], page[3]);
        final int other = Device.threeByteNumber(newPage[1], newPage[2], newPage[3]);
        if (other != 0 && (serialNumber != other)) {
             final String[] messages = { 
                 Toolbox.getString("WARN_DUP_0"), 
                 Toolbox.getString("WARN_DUP_1"), 
                 Toolbox.getString("WARN_DUP_2"),
                 device.getAddress().toString(), 
                 Device.formatMac(other), 
                 Device.formatMac(serialNumber) 
             };
             Toolbox.showWarning(messages, null);
        }
    }

    private boolean nameChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int len = (int)newPage[17];
        // Lengths are read signed here, so a length byte of 128 or more makes the loop run zero
        // times and no change is reported.
        for (int i = 0; i <= len; i++)
            if (newPage[17+i] != page[17+i])
                return true;
        return false;
    }

    private boolean labelChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int len = (int)newPage[96];
        for (int i = 0; i <= len; i++)
            if (newPage[96+i] != page[96+i])
                return true;
        return false;
    }

    private boolean flagsChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int schemeFlags = (int)newPage[164];
        if (schemeFlags != (int)page[164])
            return true;
        return false;
    }

    private boolean groupChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int len = (int)newPage[168];
        for (int i = 0; i <= len; i++)
            if (newPage[168+i] != page[168+i])
                return true;
        if (newPage[16] != page[16])
            return true;
        return false;
    }

    private boolean panelNameChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int len = (int)newPage[212];
        for (int i = 0; i <= len; i++)
            if (newPage[212+i] != page[212+i])
                return true;
        return false;
    }

    private boolean panelKeyChanged(byte[] newPage) {
        final byte[] page = getPage(0);
        int len = (int)newPage[234];
        for (int i = 0; i <= len; i++)
            if (newPage[234+i] != page[234+i])
                return true;
        return false;
    }

    private boolean outgoingSlotChanged(int index, byte[] newPage) {
        final byte[] page = getPage(1);
        for (int i = 0; i < 8; i++)
            if (newPage[8*index+i] != page[8*index+i])
                return true;
        return false;
    }

    private boolean incomingSlotChanged(int param, byte[] newPage) {
        final byte[] page = getPage(2);
        for (int i = 0; i < 2; i++)
            if (newPage[2*param+i] != page[2*param+i])
                return true;
        return false;
    }



    @Override
    public void setFlags(boolean clock, boolean scheme) {
        // Each readMemory call here uses an address of 0x1000 plus a word index.
        if (clock)
            readMemory(0x1000 + 6);
        if (scheme) {
            for (int i = 8; i <= 18; i++)
                readMemory(0x1000 + i);
            for (int i = 23; i <= 29; i++)
                readMemory(0x1000 + i);
        }
    }


    @Override
    @SneakyThrows
    public void setRange(int from, int to) {
        // The arguments are word addresses from 0x1000 up; indexes 0-1023 are cleared as two-byte
        // words starting at byte address 0x1000. Example: words 0x1000-0x1001 map to page 16,
        // bytes 0-3.
        from = from - 0x1000;
        to = to - 0x1000;

        if (from >= 0 && from <= 1023 && to >= from && to <= 1023) {
            int offset = 0x1000 + 2 * from;
            int endpt = 0x1000 + 2 * to;

            int start_page = offset / 256;
            int end_page = endpt / 256;

            beginSession();
            try {
                for (int i = start_page; i <= end_page; i++) {
                    int start = 0;
                    if (i == start_page)
                        start = offset % 256;
                    int end_off = 256 - start;
                    if (i == end_page)
                        end_off = (endpt % 256) + 2 - start;
                    
                    writeBuffer(i, start, new byte[end_off]);
                }
            } finally {
                resetDevice();
            }
        } else
          throw new Exception("Invalid Parameter Range");
    }


    @Override
    public int readCount() throws IOException {
        return readStatus(this);
    }

    @Override
    public synchronized boolean isWritable() {
        // A finished updater thread is dropped, so the next status packet can start a new one.
        if (updater != null && updater.getState() == Thread.State.TERMINATED)
            updater = null;

        return (updater != null);
    }

    @Override
    public String getUnsupportedMessage() {
        if (updater == null)
            return device.id+" updater is null";

        StringBuffer sb = new StringBuffer();
        sb.append(device.id+" updater state is "+updater.getState()+"\n");
        StackTraceElement[] stack = updater.getStackTrace();
        for (int i = 0; i < stack.length; i++)
            sb.append("\t"+stack[i].toString()+"\n");

        return sb.toString();
    }


    @Override
    public final void receive(int port, byte[] data) {
        device.acknowledgeAsync(port);

        // go ahead and set up a firmware updater when a status packet comes in
        if (!isWritable() && isStatusPacket(data)) {
            final int CONTROL_PAGE = (revision < 0x1010) ? 5 : 6;
            byte[] controlPage = copyPayload(data, CONTROL_PAGE);
            updater = new FirmwareUpdater3(this, controlPage);
        }
    }

    // Reads the five control bytes on the event thread.
    final byte[] fetchControlBytes() throws InterruptedException, InvocationTargetException {
        byte[] bytes = new byte[5];
        SwingUtilities.invokeAndWait(new ReadControlTask(this, bytes));
        return bytes;
    }

    // Applies freshly read pages on the event thread.
    private void applyPages(byte[] userInfo, byte[] outgoing, byte[] incoming, byte[][] routes, byte[][] capabilities)
            throws InterruptedException, InvocationTargetException {
        SwingUtilities.invokeAndWait(new ApplyPagesTask(this, userInfo, outgoing, incoming, routes, capabilities));
    }


    @Override
    public void onStop() {
        final int CONTROL_PAGE = (revision < 0x1010) ? 5 : 6;
        byte[] cB = readBlock(CONTROL_PAGE);
        // Each control byte acts as a change counter for its page group and is compared with a
        // byte kept just past the 256 data bytes of the cached page. A page read as only 256 bytes
        // would throw here.
        if (cB[0] != pages[0][256])
            applyUserInfo(readRange(0, 0, 256));

        byte[] fbN = null;
        if (cB[1] != pages[1][256])
            fbN = readRange(1, 0, 256);

        byte[] fb_latest = null;
        if (cB[2] != pages[2][256])
            fb_latest = readRange(2, 0, 256);

        applyConnections(fbN, fb_latest);

        byte[][] rP = null;
        if (cB[4] != routePages[0][256]) {
            byte[][] pages = new byte[8][];
            for (int i = 8; i <= 15; i++)
                pages[i-8] = readRange(i, 0, 256);
            applyRoutes(pages);
        }

        byte[][] cP = null;

        // Capability pages are only tracked from revision 0x1010 on.
        if (revision >= 0x1010 && cB[5] != capabilityPages[0][256]) {
            byte[][] pages = new byte[8][];
            for (int i = 24; i <= 31; i++)
                pages[i-24] = readRange(i, 0, 256);
            applyCapabilities(pages);
        }
    }


    /**
     * Updates the user info page after it has changed on the device.
     */
    private void applyUserInfo(byte[] newPage) {
        Toolbox.checkEventThread();
        if (newPage != null) {
            final byte[] oldPage = pages[0];
            pages[0] = newPage;
            // The device serial is compared against the page just replaced before the change
            // events are fired.
            checkDuplicate(oldPage);

            if (nameChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 9));
            if (labelChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 10));
            if (flagsChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 38));
            if (groupChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 11));
            if (panelNameChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 34));
            if (panelKeyChanged(oldPage))
                device.fireEvent(new DeviceEvent(this, 35));
        }
    }

    private void applyConnections(byte[] newFB0, byte[] newFB1) {
        Toolbox.checkEventThread();

        boolean update = false;

        // Check and compare each page.
        if (newFB0 != null) {
            update = true;
            byte[] oldPage = pages[1];
            pages[1] = newFB0;
            for (int i = 0; i < getChannelCount(); i++) {
                if (outgoingSlotChanged(i, oldPage)) {
                    HostEndpoint old = parseOutgoing(oldPage, i);
                    if (old != null)
                        outgoingChanged(old.kind);

                    HostEndpoint s = parseOutgoing(pages[1], i);
                    if (s != null)
                        outgoingChanged(s.kind);
                }
            }
        }

        if (newFB1 != null) {
            update = true;
            byte[] oldPage = pages[2];
            pages[2] = newFB1;
            for (int i = 0; i < getParameterCount(); i++) {
                if (incomingSlotChanged(i, oldPage)) {
                    Hop c = parseIncoming(oldPage, i);
                    if (c != null)
                        outgoingChanged(c.target);

                    // and using page 2 for new value to update output
                    // fields for new value
                    c = parseIncoming(pages[2], i);
                    if (c != null) {
                        outgoingChanged(c.target);
                    }
                }
            }
        }

        // The cached pages have already been swapped in before the listeners are told.
        if (update)
            eventBroadcaster.addListener(new DeviceEvent(this, 1));
    }

    private void applyRoutes(byte[][] pages) {

        Toolbox.checkEventThread();
        if (pages != null) {
            for (int i = 0; i < routePages.length; i++)
                routePages[i] = pages[i];
            blockList.fireEvent(new DeviceEvent(this, 7));

            eventBroadcaster.addListener(new DeviceEvent(this, 7));
        }
    }

    /**
     * Applies any capabilities that exist, notifies anyone interested in them.
     */
    private void applyCapabilities(byte[][] pages) {
        Toolbox.checkEventThread();
        if (pages != null) {
            for (int i = 0; i < capabilityPages.length; i++)
                capabilityPages[i] = pages[i];
            userData.reload();
        }
    }



    /**
     * Returns a summary of information
     */
    @Override
    public String readDescription() {
        StringBuffer sb = new StringBuffer();
        byte[] page0 = getPage(0);
        sb.append("\n\n");
        sb.append("-- User Info ---------------------------------------------\n");
        sb.append("Name ................... " + getDescription() + " (byte length " + page0[17] + ")\n");
        sb.append("Legacy Group ........... " + (page0[16] & 0xFF) + "\n");
        sb.append("Group .................. " + getSerialNumber() + " (byte length " + page0[168]+ "\n");
        sb.append(Toolbox.getString("INFO_OP_PANEL_SYSTEM") + getVersionString() + " (byte length " + page0[212] + ")\n");
        if (AppMode.isAdmin()) {
            sb.append("Password ............... " + getLabel() + " (byte length " + page0[96] + ")\n");
            sb.append(Toolbox.getString("INFO_OP_PANEL_PASSWORD") + getModel()+ " (byte length " + page0[234] + ")\n");
        }
        sb.append("\n\n");

        
        sb.append(blockList.describe());

        sb.append("-- Miscellaneous -----------------------------------------\n");
        if (isRefreshRequired()) {
            sb.append("Device Clock: ");
            sb.append(formatTime(getTimestamp()));
            sb.append("\n");
        }
        byte[] lockInfo = readExtra();
        boolean isLockHeld = (lockInfo != null);
        sb.append("Transaction lock active?: " + isLockHeld + "\n");
        if (isLockHeld) {
            sb.append("Transaction lock held by ");
            sb.append(lockInfo[0] & 0xFF);
            sb.append(".");
            sb.append(lockInfo[1] & 0xFF);
            sb.append(".");
            sb.append(lockInfo[2] & 0xFF);
            sb.append(".");
            sb.append(lockInfo[3] & 0xFF);
            sb.append(":");
            sb.append(Device.shortFromBytes(lockInfo[4], lockInfo[5]));
            sb.append("\n");
        }
        sb.append("\n\n");


        byte[] page2 = getPage(2);
        if (getParameterCount() > 0) {
            sb.append("-- Incoming Connections ----------------------------------\n");
            for (int i = 0; i < getParameterCount(); i++) {
                sb.append("[" + i + "] ");

                int parameter = 0;

                try {
                    byte[] commandEntry = device.readIp(i);
                    parameter = Device.shortFromBytes(commandEntry[1], commandEntry[2]);
                } catch (Exception e) {
                    // keep going
                }

                boolean r = isIncomingSet(page2, i);
                int c = Device.shortFromBytes(page2[i*2+0], page2[i*2+1]);
                sb.append( (r ? "ENABLED  " : "DISABLED ")+
                            "parameter "+parameter+" {"+c+"}\n" );
            }
            sb.append("\n\n");
        }

        if (getChannelCount() > 0) {
            byte[] page1 = getPage(1);
            sb.append("-- Outgoing Connections ----------------------------------\n");
            for (int i=0; i<getChannelCount(); i++) {
                sb.append("["+i+"] ");

                int parameter = 0;
                double calculateRate = 0.0d;
                try {
                    byte[] macEntry = device.readMac(i);
                    parameter = Device.shortFromBytes(macEntry[1], macEntry[2]);
                    int rate = macEntry[3] & 0xFF;
                    calculateRate = ((double)rate) * ((double)device.getRate());
                } catch (Exception e) {
                    // keep going
                }

                boolean s = isOutgoingSet(page1,i);
                int c = Device.shortFromBytes(page1[i*8+0], page1[i*8+1]);
                int rateByte = page1[i*8+2] & 0xFF;
                double r = (double)rateByte * (double)device.getRate();
                double precisionR = r;
                int port = page1[i*8+3] & 0xFF;
                sb.append( (s ? "ENABLED  " : "DISABLED ")+
                            "parameter "+parameter+" {"+c+"} " );

                sb.append( ", rate "+calculateRate+" ms {"+precisionR+" ms} " );
                InetAddress addr = Device.readAddress(page1, i*8+4);
                if (addr == null) {
                    sb.append( "--> to IP <null>");
                } else {
                sb.append( "--> to IP "+addr.getHostAddress()+" ["+port+"]" );
                }
                sb.append("\n");
            }
            sb.append("\n\n");
        }
        return sb.toString();
    }


    public static NetworkSettings lookupRoute(int serialNumber) throws UnknownHostException {
        NetworkSettings result = DeviceSettings.lookup(serialNumber);
        return result;
    }


    public static void setSerialInfo(int serialNumber, NetworkSettings settings) {
        DeviceSettings.store(serialNumber, settings);
    }


    public static void setValueParam(int index, int value) {
        DeviceSettings.storeValue(index, value);
    }



    @Override
    public boolean isRefreshRequired() {
        if (clockFlags != -1)
            ;
        else if (device.isPhantom())
            clockFlags = 0x0;
        else {
            try {
                // The result is cached; a failed read leaves the flags at -1, so the next call
                // tries again.
                int word0 = (int)device.readValue(0x1015, Parameter.RAW);
                clockFlags = word0 & CLOCK_RTC_FAILED;
            } catch (Exception e) {
                Toolbox.report(e);
            }
        }
        return clockFlags == CLOCK_RTC_FAILED;
    }


    @Override
    public long getTimestamp() {
        return readTimer();
    }


    @Override
    public void setTimestamp(long millis) {
        beginSession();
        try {
            writeTimer(millis);
        } finally { endSession(); }
    }


    @Override
    public boolean isUpdating() {
        return !device.isPhantom();
    }

    /**
     * Reads the device event log as text.
     */
    @Override
    public String readFirmwareString() {
            StringBuffer result = new StringBuffer();

            // read bookkeeping bytes
            byte[] bookkeeping = readRange(4, 0, 3);
            // Bookkeeping bytes: the read offset within page 5, then the first and end log pages.
            // The end is wrapped past 256 so the page range can go round. Example: first 250, end
            // 3 reads pages 250-255 and then 0-2.
            final int re = bookkeeping[0] & 0xFF;
            int thisSPage = bookkeeping[1] & 0xFF;
            int uePage = bookkeeping[2] & 0xFF;
            if (thisSPage != uePage) {
                    if (uePage < thisSPage)
                            uePage += 256;
                    for (int i = thisSPage; i < uePage; i++) {
                            byte[] page = readLogPage(i & 0xFF);
                            appendEvents(result, page, 0);
                    }
            }
            byte[] page5 = readRange(5, 0, 256);
            appendEvents(result, page5, re);
            return result.toString();
    }


    private void appendEvents(StringBuffer result, byte[] page, int re) {
        for (int i = 0; i < 32; i++) {
            // Entries are 8 bytes: a four-byte time, a 12-bit event code in bytes 4-5, and two
            // data bytes. Offsets wrap within the page.
            int offset = (re + (i*8)) & 0xFF; // messages start after last read offset

            int eventCode = ((page[offset+4] & 0x0f) << 8);
            eventCode |= page[offset+5] & 0xFF;

            if (eventCode == 0x11) {
                    // block error
                    int errorCode = (int)(page[offset+6] & 0xFF);
                    int source = page[offset+7] & 0xFF;
                    String errmsg = Toolbox.getString("LOG_ERR_"+errorCode);
                    if (errmsg == null)
                        errmsg = Toolbox.getString("LOG_ERR_UNKNOWN") + errorCode;
                    result.append(formatTime( parseTime(page, offset) ));
                    result.append(" :  ");
                    result.append( errmsg );
                    result.append(" @ ");
                    result.append( Integer.toHexString(source) );
                    result.append(":");
            }
            else if (eventCode == 0x12) {
                    // simple error code
                    int code = ((page[offset+6] & 0xFF) << 8);
                    code |= page[offset+7] & 0xFF;
                    result.append( Integer.toHexString(code) );
                    result.append("\n");
            }
            else if ((eventCode & 0xf00) == 0xf00) {
                    // user log message
                    result.append( formatTime(parseTime(page, offset)) );
                    result.append( Toolbox.getString("LOG_USER_1") );
                    result.append( (eventCode & 0xff) );
                    result.append( Toolbox.getString("LOG_USER_2") );
                    int data = (page[offset+6] & 0xFF) << 8;
                    data |= page[offset+7] & 0xFF;
                    // The data word is read as a signed 16-bit value, so 0xFFFF shows as -1.
                    if (data > Short.MAX_VALUE)
                        data -= 65536;
                    result.append( data );
                    result.append("\n");
            }
            else if (eventCode != 0x00 && eventCode != 0xfff) {
                    String eventKey = getEventKey(eventCode);
                    String msg = Toolbox.getString(eventKey);
                    result.append( formatTime(parseTime(page, offset)) );
                    int eventData = ((page[offset+6] & 0xFF) << 8);
                    eventData |= page[offset+7] & 0xFF;
                    if (eventData > Short.MAX_VALUE)
                        eventData -= 65536;
                    Object[] args = new Object[1];
                    args[0] = new Integer(eventData);
                    if (msg != null) {
                        result.append( MessageFormat.format(msg, args) );
                    } else {
                        result.append(" :  Unknown event code 0x");
                        result.append(Integer.toHexString(eventCode));
                        result.append(", data ");
                        result.append(eventData);
                    }
                    result.append("\n");
            }
        }
    }

    /**
     * The hex code is padded to three digits. Example: 0x2a gives "LOG_02a".
     */
    public static String getEventKey(int eventCode) {
        StringBuffer sb = new StringBuffer(8);
        String s = Integer.toHexString(eventCode);
        switch (s.length()) {
        case 1:
            sb.append("LOG_00");
            break;
        case 2:
            sb.append("LOG_0");
            break;
        default:
            sb.append("LOG_");
        }
        sb.append(s);
        return sb.toString();
    }


    @Override
    public void reset() {
        beginSession();
        try {
            // Clears the log bookkeeping bytes and the page 5 log page.
            writeBuffer(4, 0, new byte[3]);
            writeBuffer(5, 0, new byte[256]);
        } finally { endSession(); }
    }


    @Override
    public long parseTime(byte[] data, int i) { 
        long sec = ((long)data[i] & 0xFF) << 24;
        sec |= ((long)data[i+1] & 0xFF) << 16;
        sec |= ((long)data[i+2] & 0xFF) << 8;
        sec |= ((long)data[i+3] & 0xFF);
        // Device times count seconds from TIME_OFFSET; encodeTime is the inverse and drops any
        // part below a second.
        return TIME_OFFSET + sec * 1000;
    }


    @Override
    public byte[] encodeTime(long millis) {
        byte[] result = new byte[4];
        long seconds = (millis - TIME_OFFSET) / 1000;
        result[0] = (byte)(seconds >> 24);
        result[1] = (byte)(seconds >> 16);
        result[2] = (byte)(seconds >> 8);
        result[3] = (byte)seconds;
        return result;
    }


    @Override
    public String formatTime(long millis) {
        if (isValidTime(millis))
            return DateFormat.getDateTimeInstance().format(new Date(millis));
        else {
            final StringBuffer sb = new StringBuffer();
            sb.append("+");
            // An invalid time is shown as seconds since the device epoch, for example "+3600".
            long seconds = (millis - TIME_OFFSET) / 1000;
            sb.append(seconds);
            return sb.toString();
        }
    }

    @Override
    public int getMode() {
        return -4;
    }

    @Override
    public BlockList getTask() {
        return blockList;
    }


    private static final long TIME_OFFSET = 318211200000L;

    private static final int CLOCK_RTC_FAILED = 0x100;

}
