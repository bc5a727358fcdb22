package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;
import com.briririx.savvy.ui.ProgressListener;

import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JMenu;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for the firmware generations of a device; the protocol commands
 * shared by all generations are implemented here.
 */
public abstract class Firmware {
    
    /**
     * The owning device, fixed at construction. The slot counts and exchanges all go through it.
     */
    public final Device device;
    
    /**
     * Raw version code. Codes below 0x100 are in short form (see createFirmwareByVersion).
     */
    protected int version;
      
    /**
     * Firmware versions used by the older device models.
     */
    private static final int[] oldVersionCodes = 
        {
            0x1008, 0x1009, 0x100A, 0x100B, 0x100C, 0x100D, 0x100E, 0x100F, 
            0x1010, 0x1011, 0x1012, 0x1013, 0x1014, 0x1015, 0x1016, 0x1017, 
            0x1018, 0x1019, 0x101A, 0x101B, 0x101C, 0x101D, 0x101E, 0x101F,
            0x1020, 0x1021, 0x1022, 0x1023, 0x1024, 0x1025, 0x1026, 0x1027, 
            0x1028, 0x1029, 0x102A, 0x102B, 0x102C, 0x102D, 0x102E, 0x102F, 
            0x1030, 0x1031, 0x1032, 0x1033, 0x1034, 0x1035, 0x1036
        };
    
    private static final int[] newVersionCodes =
        {
            0x2000, 0x2001, 0x2002, 0x2003, 0x2004, 0x2005, 0x2006, 0x2007,
            0x2008, 0x2010, 0x2011, 0x2012, 0x2013, 0x2014, 0x2015, 0x2016, 
            0x2017, 0x2018, 0x2019, 0x201a, 0x201b, 0x201c, 0x201d, 0x201e,
            0x201f, 0x2020, 0x2021, 0x2022, 0x2023, 0x2024, 0x2025, 0x2026
        };

    /**
     * -1 means the count has not been computed yet.
     */
    private int cachedChannelCount = -1;
    
    private int cachedParameterCount = -1;

    public static final FirmwareDefaults DEFAULTS = new FirmwareDefaults();
    
    public static Firmware createFirmware(Device device, int hash, Device.Model model) {
        // Always builds a PhantomFirmware, whatever the hash.
        return new PhantomFirmware(device, model, hash);
    }
    
    public static Firmware createFirmwareByVersion(Device device, int version, Device.Model model) {
        try {
            assert version > 0;
            // Short version numbers are scaled up so the high-byte switch below can route them.
            // For example, 0x30 becomes 0x300 and lands in the Firmware30 case.
            if (version < 0x100) version *= 0x10;
            // Only the high byte picks the class, and the low byte is the minor release. For
            // example, 0x2105 & 0xFF00 = 0x2100, which gives Firmware2100.
            switch (version & 0xFF00) {
                case 0x100 :
                    return new SerialFirmware(device, version);
                case 0x300 :
                    return new Firmware30(device, version);
                case 0x800 :
                    return new DeviceSettings(device, version);
                case 0x1000 :
                    return new Firmware1000(device, version);
                case 0x2000 :
                    return new Firmware2000Device(device, version);
                case 0x2100 :
                    return new Firmware2100(device, version);
                case 0x3000 :
                    return new FirmwareDevice(device, version);
                default :    
                    throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(version));
            }
        } catch (Throwable thrown) {
            // Checked exceptions, including the unsupported-version one, pass through unwrapped
            // even though this method declares none.
            throw sneakyThrow(thrown);
        }
    }
    
    protected Firmware(Device device, int version) {
        this.device = device;
        this.version = version;
    }
    
    public static NetworkSettings loadFirmwareSettings(int hash) {
        try {
            // The version is read from the device over multicast before each settings load, so
            // every call costs a network exchange.
            int version = getVersion(hash);
            if (version < 0x100) {
                version *= 0x10;
            }
            // Same routing as createFirmwareByVersion, except there is no serial (0x100) or 0x2100
            // case, so those versions end in the exception.
            switch (version & 0xFF00) {
                case 0x300 :
                    return Firmware30.decodeAddress(hash);
                case 0x800 :
                    return DeviceSettings.loadSettings(hash);
                case 0x1000 :
                    return Firmware1000.lookupRoute(hash);
                case 0x2000 :
                    return Firmware2000Device.readNetworkSettings(hash);
                case 0x3000 :
                    return FirmwareDevice.readNetworkConfig(hash);
                default :    
                    throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(version));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void saveFirmwareSettings(int hash, NetworkSettings settings) {
        try {
            int version = getVersion(hash);
            if (version < 0x100) {
                version *= 0x10;
            }
            // Must route on the same versions as loadFirmwareSettings, so that a saved settings
            // block is written by the same generation that reads it.
            switch (version & 0xFF00) {
                case 0x300 :
                    Firmware30.encodeAddress(hash, settings);
                    break;
                case 0x800 :
                    DeviceSettings.saveSettings(hash, settings);
                    break;
                case 0x1000 :
                    Firmware1000.setSerialInfo(hash, settings);
                    break;
                case 0x2000 :
                    Firmware2000Device.saveSettings(hash, settings);
                    break;
                case 0x3000 :
                    FirmwareDevice.writeNetworkConfig(hash, settings);
                    break;
                default :    
                    throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(version));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a fixed sequence of multicast commands to the device with the given hash.
     */
    public static void sendInitSequence(int hash) throws IOException {
        // Bytes 0 to 2 stay zero. Byte 3 is 1 and is followed by the 24-bit hash, 0x82 is at byte
        // 7 and the command at 8. The four messages are sent in this order and no reply is
        // awaited.
        byte[] message = new byte[9];
        message[3] = 1;
        message[4] = (byte) (hash >>> 16);
        message[5] = (byte) (hash >>> 8);
        message[6] = (byte) hash;
        message[7] = (byte) 0x82;
        message[8] = 0x08;
        EthernetDaemon.send(message, EthernetDaemon.multicastAddress);
        message = new byte[24];
        message[3] = 1;
        message[4] = (byte) (hash >>> 16);
        message[5] = (byte) (hash >>> 8);
        message[6] = (byte) hash;
        message[7] = (byte) 0x82;
        
        message[8] = 0x24;
        message[9] = 0;
        message[10] = 4;
        message[11] = 0xc;
        message[12] = 0xa;
        message[13] = (byte) 0xbd;
        message[14] = (byte) 0xbd;
        message[15] = (byte) 0xbd;
        message[16] = 0;
        message[17] = 0;
        message[18] = 0;
        message[19] = 0;
        message[20] = 0;
        message[21] = 0;
        message[22] = 0;
        message[23] = 0;
        EthernetDaemon.send(message, EthernetDaemon.multicastAddress);

        message = new byte[9];
        message[3] = 0x1;
        message[4] = (byte) (hash >>> 16);
        message[5] = (byte) (hash >>> 8);
        message[6] = (byte) hash;
        message[7] = (byte) 0x82;
        message[8] = 0x58;
        EthernetDaemon.send(message, EthernetDaemon.multicastAddress);

        message = new byte[9];
        message[3] = 1;
        message[4] = (byte) (hash >>> 16);
        message[5] = (byte) (hash >>> 8);
        message[6] = (byte) hash;
        message[7] = (byte) 0x82;
        message[8] = 0x06;
        EthernetDaemon.send(message, EthernetDaemon.multicastAddress);
    }

    /**
     * Writes a configuration word through the firmware generation of device 0.
     */
    public static void applyConfigWord(int configWord) {
        try {
            // The device with hash 0 is always the one queried and written, whatever device the
            // caller has in mind.
            int version = getVersion(0);
            if (version < 0x100) {
                version *= 0x10;
            }
            switch (version & 0xFF00) {
                case 0x800 :
                    DeviceSettings.applyConfigWord(0, configWord);
                    break;
                case 0x1000 :
                    Firmware1000.setValueParam(0, configWord);
                    break;
                case 0x2000 :
                    Firmware2000Device.applyConfigWord(0, configWord);
                    break;
                case 0x3000 :
                    FirmwareDevice.writeSerial(0, configWord);
                    break;
                default :    
                    throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(version));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public static void sendAddress(InetAddress addr) throws IOException {
        // Only bytes 3 and 4 are set. The address lock is released only after the send, and is not
        // released if the send throws.
        byte[] message = new byte[5];
        message[3] = (byte) 0x82;
        message[4] = (byte) 12;
        EthernetDaemon.send(message, addr);
        DeviceDirectory.unlockAddress(addr);
    }
    
    public static int getLatestVersion() {
        // The tables are in ascending order, so the last entry is the newest. New codes go at the
        // end.
        return newVersionCodes[newVersionCodes.length - 1];
    }
    
    /**
     * Parses the firmware version from a Device XML node, falling back to the
     * latest version known for the device code.
     */
    public static int parseVersion(DeviceCode hackedDeviceCode, Element deviceNode) {
        try {
            NodeList firmwareNodes = deviceNode.getElementsByTagName("firmware");
            if (firmwareNodes.getLength() == 1) {
                String version = ((Element)firmwareNodes.item(0)).getAttribute("version");
                // Only "0x" with one to four hex digits is accepted, for example "0x2026" or "0x300".
                // Anything else, or a count of firmware elements other than one, falls back to the
                // table below.
                if (version.startsWith("0x") && version.length() > 2 && version.length() <= 6) {
                    return Integer.parseInt(version.substring(2),16);
                }
            }
        } catch (Exception logAndIgnore) {
            Toolbox.logException(logAndIgnore);
        }
        // The listed device codes default to the newest old-table version, and all others to the
        // newest new-table version.
        switch (hackedDeviceCode.getCode()) {
            case 2 :
            case 3 :
            case 4 :
            case 5 :
            case 6 :
            case 8 :
            case 9 :
                return oldVersionCodes[oldVersionCodes.length - 1];
            default : 
        }
        return newVersionCodes[newVersionCodes.length - 1];
    } 

    public static FirmwarePanel getVersionTable(int versionDesc) {
        // Descriptors 3 and 4 get the old table, and every other value gets the new one.
        switch (versionDesc) {
            case 3 :
            case 4 :
                return new FirmwarePanel(oldVersionCodes);
            default : 
        }
        return new FirmwarePanel(newVersionCodes);
    }

    public void writeFirmwareXml(PrintWriter w) {
        // A version of 0 writes no element. The hex is lowercase and unpadded, for example 0x201a
        // gives "0x201a".
        if (version != 0) {
            w.print("\t\t<firmware version=\"0x");
            w.print(Integer.toHexString(version));
            w.print("\"/>\r\n");
        }
    }

    public void writePropertiesXml(PrintWriter w) {
        Properties properties = getProperties();
        if (properties != null && ! properties.isEmpty()) {
            w.print("\t\t<properties>\r\n");
            Set<Map.Entry<Object, Object>> entrySet = properties.entrySet();
            for (Map.Entry<Object, Object> entry : entrySet) {
                w.print("\t\t\t<entry key=\"");
                w.print(escapeXml(String.valueOf(entry.getKey())));
                w.print("\" value=\"");
                w.print(escapeXml(encodePropertyValue(entry)));
                w.print("\"/>\r\n");
            }
            w.print("\t\t</properties>\r\n");
        }
    }

    /**
     * Escapes characters that would break an XML attribute value.
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // "&" is replaced first, so the entities added afterwards are not escaped a second time.
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
    
    /**
     * Encodes the system password list before it is written out
     */
    private String encodePropertyValue(Map.Entry<Object, Object> entry) {
        // Both key and value must be Strings, otherwise the cast throws ClassCastException.
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();
        if (key.equals("system-password-list")) {
            value = AppSettings.encodeValue(value);
        }
        return value;
    }

    public void readPropertiesXml(Element propertiesElement) {
        Properties properties = getProperties();
        if (properties != null) {
            NodeList entries = propertiesElement.getElementsByTagName("entry");
            for (int i = 0; i < entries.getLength(); i++) {
                Element entry = (Element) entries.item(i);
                String key = entry.getAttribute("key");
                // A missing value attribute comes back as an empty string from the DOM, so it is
                // stored as "" rather than skipped.
                properties.setProperty(key, decodePropertyValue(key, entry.getAttribute("value")));
            }
        }
    }
    
    /**
     * Decodes the system password list when it is read from XML
     */
    private String decodePropertyValue(String key, String rawValue) {
        String value = rawValue;
        if (key.equals("system-password-list")) {
            value = AppSettings.decodeValue(rawValue);
            
        }
        return value;
    }

    public void initialize() throws IOException {
        // do nothing by default
    }
    
    public int getMajorVersion() {
        // Short versions drop their low digit, for example 0x305 gives 0x30. From 0x1000 up, the
        // full value is returned.
        if (version < 0x1000) {
            return version / 0x10;
        } else {
            return version;
        }
    }
    
    /******************* optional methods **********************
     * (To be implemented in subclasses as needed)
     */
    
    public int getCapacity() { throw new UnsupportedOperationException(); }
    public InetAddress getAddress() { return null; }
    public NetworkSettings getSettings() { return null; }
    public String getDescription() { throw new UnsupportedOperationException(); }
    public void setName(String name) throws IOException { throw new UnsupportedOperationException(); }
    public String getLabel() { throw new UnsupportedOperationException(); }
    public void loadFromFile(String pathName, boolean compatibilityFirmware) throws IOException { throw new UnsupportedOperationException(); }
    public boolean isReadOnly() { return false; }
    public Properties getProperties() { return null; }
    public void setProperties(Properties properties, boolean skipPasswords) throws IOException { throw new UnsupportedOperationException(); }
    public void writeData(byte[] buffer) { throw new UnsupportedOperationException(); }
    public boolean isLocked() { return false; }
    public int getStatus() { return 0; }
    public void setChannel(int chan) { throw new UnsupportedOperationException(); }
    public boolean isEnabled() { return false; }
    public String getSerialNumber() { throw new UnsupportedOperationException(); }
    public void setSerialNumber(String serialNumber) throws IOException { throw new UnsupportedOperationException(); }
    public boolean isAvailable() { return false; }
    public String getVersionString() { throw new UnsupportedOperationException(); }
    public void setVersionString(String versionString) { throw new UnsupportedOperationException(); }
    public String getModel() { throw new UnsupportedOperationException(); }
    public void setModel(String name) { throw new UnsupportedOperationException(); }
    public boolean isReady() { return false; }
    public int getSubVersion() { 
        return 0;
    }
    
    // slot interrogators to be defined in subclasses 
    
    protected Hop getParameterSlot(int index) { return null; }
    
    protected ServiceEndpoint getChannelSlot(int index) { return null; }
    
    protected int findAddressIndex(InetAddress address, int ignoredChannel) { return -1; }
    
    /** 
     * Returns the number of usable channel slots: the smaller of the firmware's
     * limit and the device's.
     */
    public int getChannelCount() {
        // -1 marks "not yet computed". The value is fixed on first use, so later changes to either
        // limit are not seen.
        if (cachedChannelCount == -1) {
            cachedChannelCount = Math.min(getDeviceChannelLimit(), device.getLogicalPort()); 
        }
        return cachedChannelCount;
    }
    
    public int getDeviceChannelLimit() { return 0; }
    
    public void setTarget(int chan, int address, int rate, InetAddress ipAddress) {
        throw new UnsupportedOperationException();
    }
    
    public void setOffset(int offset) {
        throw new UnsupportedOperationException();
    }
    
    public void setValue(int min, int max) {
        throw new UnsupportedOperationException();
    }
    
    /** 
     * Returns the number of usable parameter slots: the smaller of the firmware's
     * limit and the device's.
     */
    public int getParameterCount() {
        // The same caching rule applies, with -1 meaning "not yet computed".
        if (cachedParameterCount == -1) {
            cachedParameterCount = Math.min(getDeviceParameterLimit(), device.getPhysicalPort()); 
        }
        return cachedParameterCount;
    }
    
    public int getDeviceParameterLimit() { return 0; }

    public int computeValue(int raw, int decimalPlaces) {
        throw new UnsupportedOperationException();
    }
    
    public void setSettingIndex(int settingIndex) { throw new UnsupportedOperationException(); }
    public void setActive(boolean active) { throw new UnsupportedOperationException(); }
    
    // tasks
    
    public void activate(BlockList task) throws InterruptedException  {
        setActive(true);
    }
    
    // channel/parameter editor tables
    
    /**
     * Adds a {@link ConnectionInfo} for every configured parameter slot and a
     * {@link TcpConnection} for every configured channel slot to <code>list</code>.
     * @param list
     */
    public void collectEntries(List list) {
        for (int i = 0; i < getParameterCount(); i++) {
            Hop hop = getParameterSlot(i);
            if (hop != null) {
                list.add(new ConnectionInfo(device, i, hop.target));
            }
        } 
        for (int i = 0; i < getChannelCount(); i++) {
            ServiceEndpoint channel = getChannelSlot(i);
            if (channel != null) {
                // The channel's index is scaled by the device rate before it is stored.
                list.add(new TcpConnection(device, i, channel.kind, 
                        channel.index * device.getRate(), channel.port, 
                        channel.address));
            }
        } 
    }
    
    /**
     * Adds a {@link ConnectionInfo} object to <code>list</code> for every configured parameter
     * slot that targets <code>targetAddress</code>.
     * @param targetAddress
     * @param list 
     */
    public void collectParameterEntries(int targetAddress, List list) {
        for (int i = 0; i < getParameterCount(); i++) {
            Hop hop = getParameterSlot(i);
            if (hop != null && hop.target == targetAddress) {
                list.add(new ConnectionInfo(device, i, hop.target));
            }
        } 
    }

    /**
     * Adds a {@link TcpConnection} object to <code>list</code> for every configured channel
     * of kind <code>coProcessorType</code>.
     * 
     * @param coProcessorType
     * @param list 
     */
    public void collectChannelEntries(int coProcessorType, List list) {
        for (int i = 0; i < getChannelCount(); i++) {
            ServiceEndpoint channel = getChannelSlot(i);
            if (channel != null && channel.kind == coProcessorType) {
                list.add(new TcpConnection(device, i, channel.kind, channel.index * 
                        device.getRate(), channel.port, channel.address));
            }
        } 
    }
    
    /**
     * Returns a {@link ConnectionInfo} object that describes the
     * <i>index</i>th parameter slot, or <b>null</b> if it is empty.
     */
    public ConnectionInfo getParameterEntry(int index)  {
        Hop hop = getParameterSlot(index);
        return hop != null ? new ConnectionInfo(device, index, hop.target) : null;
    }
    
    /**
     * Returns a {@link TcpConnection} object that describes the
     * channel found for <code>ipAddress</code> and <code>port</code>, or <b>null</b>
     * if none is found.
     */
    public TcpConnection getChannelEntry(InetAddress ipAddress, int port) {
        int index = findAddressIndex(ipAddress, port);
        if (index >= 0) {
            ServiceEndpoint channel = getChannelSlot(index);
            if (channel != null) {
                return new TcpConnection(this.device, index, channel.kind, 
                        channel.index * this.device.getRate(), channel.port, channel.address);
            }
        }
        return null;
    }
    
    /**
     * Adds a {@link TcpConnection} object to <code>instances</code> for every configured channel
     * that targets <code>ipAddress</code> and <code>port</code>.
     */
    public void collectMatchingChannels(InetAddress ipAddress, int port, List instances) {
        for (int i = 0; i < getChannelCount(); i++) {
            ServiceEndpoint channel = getChannelSlot(i);
            // ipAddress must not be null, because equals is called on it.
            if (channel != null && ipAddress.equals(channel.address) && port == channel.port) {
                instances.add(new TcpConnection(device, i, channel.kind, 
                        channel.index * device.getRate(), channel.port, channel.address));
            }
        }
    }

    public int getPollInterval() {
        return 10;
    }
    
    public boolean isSupported() {
        return false;
    }
    
    public boolean needsRefresh() {
        return isRefreshRequired();
    }
    
    public boolean isRefreshRequired() { 
        return false; 
    }

    public long getTimestamp() { throw new UnsupportedOperationException(); }

    public void setTimestamp(long timeStamp) { throw new UnsupportedOperationException(); }

    public boolean isConnected() { return false; }
    
    public String getFirmwareName() { throw new UnsupportedOperationException(); }
    
    public void setFirmwareName(String fileName) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException(); 
    }    

    public boolean isUpdating() {
        return false;
    }
    
    public String readFirmwareString() throws UnsupportedEncodingException, InterruptedException {
        throw new UnsupportedOperationException();  
    }
    
    public void reset() {
        throw new UnsupportedOperationException();
    }
    
    public void writeRawBytes(byte[] rawBytes) {
        throw new UnsupportedOperationException();
    }
    
    public int getMode() {
        return 0;
    }
    
    public BlockList getTask() {
        return null;
    }

    public TaskBlock getTaskBlock(int index) {
        return null;
    }

    public void collectBlocks(List list) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void waitForIdle() throws InterruptedException {
        throw new UnsupportedOperationException(); 
    }    

    public void waitForCompletion() throws InterruptedException {
        throw new UnsupportedOperationException(); 
    }    

    public void onConnect() {
        // do nothing by default
    }
    
    public void onDisconnect() {
        // do nothing by default
    }
    
    public UserData getUserData() {
        return null;
    }

    public byte[] getRawBytes() {
        return null;
    }
    
    public void writeRawBytes2(byte[] rawBytes) throws IOException, InterruptedException {
        throw new UnsupportedOperationException(); 
    }    
    
    public int getCount() { return 0; }   
    
    public int readCount() throws IOException { return 0; }   
    
    public boolean isDirty() {
        return false;
    }

    public int writeParameters(Set<Parameter> dirtyList) throws IOException {
        throw new UnsupportedOperationException(); 
    }

    public boolean isWritable() {
        return false;
    }

    /**
     * Returns the message used for functions this firmware class does not support.
     */
    public String getUnsupportedMessage() {
        return "not supported for this firmware class";
    }

    public boolean canRead() {
        return false;
    }

    public boolean isValidResponse(byte[] response) {
        return false;
    }

    public void saveTo(File area, ProgressListener listener, boolean ignored) {
        throw new UnsupportedOperationException();
    }    

    public boolean isLoaded() {
        return false;
    }

    public void loadFrom(File file, ProgressListener listener, boolean ignored) {
        throw new UnsupportedOperationException();
    }

    public String readDescription() throws IOException {
        return "";
    }
    
    public String getSummary() {
        return "";
    }
    
    protected void notifyParameterOfConnectionChange(int hop) {
        Parameter node = device.getParameter(hop);
        if (node != null) {
            // Event 21 is fired on the parameter and then on its owning device, if that device is
            // not null.
            node.fireEvent(new DeviceEvent(this, 21));
            if (node.device != null) {
                node.device.fireEvent(new DeviceEvent(this, 21));
            }
        } else {
            Toolbox.log("Firmware.notifyParameterOfConnectionChange(): unable to find " +
                "parameter " + hop + " in " + device);
        }
    }
    
    public boolean isBusyFlag() {
        return false;
    }
    
    public boolean isOpen() {
        return false;
    }

    public File getFile() {
        return null;
    }
    
    public void importFile(File source) throws DeviceModelException, IOException {
        throw new UnsupportedOperationException();
    }
    
    public boolean isSaved() {
        return false;
    }
    
    public boolean isValid() throws DeviceModelException, UnsupportedFlavorException, IOException,
            IllegalAccessException, InstantiationException, InterruptedException, NoSuchMethodException,
            InvocationTargetException, URISyntaxException, InvalidKeyException, NoSuchAlgorithmException, 
            ParseException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, 
            BadLocationException, ParserConfigurationException, TransformerException, SAXException {
        return true;
    }
    
    public void onStart() {
        // do nothing by default
    }

    public void onStop() throws InterruptedException {
        // do nothing by default
    }

    public void addMenuItems(JMenu chartMenu) {
        // do nothing by default
    }

    public String getTextForState(boolean flush) throws UnsupportedEncodingException, InterruptedException {
        return "Object Data is not supported in this device";
    }

    public void setFlags(boolean devicePersist, boolean showMessages) {
        throw new UnsupportedOperationException();
    }
    

    /**
     * Reads enough bytes to fill <code>buffer</code> from <code>inputStream</code>, and
     * returns the number that were actually read.
     */
    public static int readFully(InputStream inputStream, byte[] buffer) throws IOException {
        int length = 0, i = 0;
        // The loop stops at end of stream, so the count returned can be below buffer.length. An
        // empty buffer returns 0 without reading.
        while (i < buffer.length && (length = inputStream.read(buffer, i, buffer.length - i)) != -1) {
            i += length;
        }
        return i;
    }
    
    protected void resetParameter(int hop) {
        Parameter parameter = device.getParameter(hop);
        // Only parameters that allow dragging are reset, to their default value.
        if (parameter != null && parameter.canStartDrag()) {
            parameter.setValue(parameter.getDefaultValue());
        }
    }
    
    public boolean isAllowed() {
        return false;
    }

    public void setRange(int loval, int hival) {
        throw new UnsupportedOperationException();
    }
    
    /******************** session methods **********************/
    
    protected byte[] pollData() {
        byte[] response, command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 4;
        response = sendWithRetry(command);
        // The poll reply is checked before it is returned, and a bad checksum throws instead of
        // returning data.
        verifyChecksum(response);
        return response;
    }
    
    /**
     * Checks the two running-sum checksum bytes at the end of a poll telegram.
     */
    protected void verifyChecksum(byte[] telegram) {
        try {
            int low = 0;
            int high = 0;
            // The sum runs over bytes 4 to length-3, and the last two bytes are the checksums. The
            // high sum adds the running low sum after each odd index. For example, bytes 4 and 5
            // of 1 and 2 give low=1 and then low=3, high=3, so the telegram must end in 0x03,
            // 0x03.
            for (int i = 4; i < telegram.length - 2; i++) {
                low += telegram[i] & 0xff;
                if ((i & 1) == 1) {
                    high += low;
                }
            }
            // Only the low 8 bits of each sum are compared, so the int overflow of long telegrams
            // does not matter.
            if ((low & 0xff) != (telegram[telegram.length - 2] & 0xff) 
                    || (high & 0xff) != (telegram[telegram.length - 1] & 0xff)) {
                throw new Exception(Toolbox.message("ERR_BAD_POLL_CHECKSUM"));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected void resetDevice() {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 6;
        sendWithRetry(command);
        DeviceDirectory.unlockLocalAddress(this);
    }
    
    protected void beginSession() {
        // The local address is locked before the session command, so no other exchange starts in
        // between. endSession, resetDevice and finishUpdate release it.
        DeviceDirectory.lockLocalAddress(this);
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 8;
        sendWithRetry(command);
    }
    
    protected void endSession() {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 10;
        sendWithRetry(command);
        // The lock is released only after the command succeeds. An exception leaves it held.
        DeviceDirectory.unlockLocalAddress(this);
    }

    protected byte[] readExtra() {
        return null;
    }
    
    protected int readParameter(int node, PacketReceiver receiver) throws IOException {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 16;
        command[5] = Device.highByte(node);
        command[6] = Device.lowByte(node);
        return Device.exchange(command, device, receiver);
    }
    
    protected boolean isParameterAck(byte[] response) {
        return response[3] == (byte)0x82 && response[4] == (byte)17;
    }

    protected int readParameterByte(int node) {
        byte[] response, command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 16;
        command[5] = Device.highByte(node);
        command[6] = Device.lowByte(node);
        response = sendWithRetry(command);
        return response[5] & 255;
    }

    protected void writeParameterByte(int node, int value) {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 18;
        command[5] = Device.highByte(node);
        command[6] = Device.lowByte(node);
        command[7] = (byte) value;
        sendWithRetry(command);
    }

    protected void writeRegister(int register, int bit) {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 22;
        command[5] = (byte) register;
        command[6] = (byte) bit;
        sendWithRetry(command);
    }
    
    protected int readParameterWord(int node) {
        byte[] response, command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 24;
        command[5] = Device.highByte(node);
        command[6] = Device.lowByte(node);
        response = sendWithRetry(command);
        return Device.shortFromBytes(response[5], response[6]);
    }

    protected int readStatus(PacketReceiver receiver) throws IOException {
        byte[] command;
        command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 32;
        return Device.exchange(command, device, receiver);
    }
    
    protected boolean isStatusPacket(byte[] response) {
        return (response[3] == (byte) 0x82 && response[4] == (byte)0x21);
    }
    
    protected byte[] buildPollPacket(int[] nodes) {
        // The layout is a 5-byte header, a count byte and 2 big-endian bytes per id. For example,
        // 3 ids give 5 + 6 + 1 = 12 bytes. The count is one byte, so more than 255 ids wrap.
        byte[] command = new byte[5 + nodes.length * 2 + 1];
        command[3] = (byte) 0x82;
        command[4] = (byte)104;
        command[5] = (byte) nodes.length;
        int i = 6;
        for (int j = 0; j < nodes.length; j++) {
            command[i++] = (byte) (nodes[j] >>> 8);
            command[i++] = (byte) nodes[j];
        }
        return sendWithRetry(command);
    }
    
    /**
     * Polls the given parameter ids and returns a {@link Frame2} for each
     * slot that is not empty.
     */
    protected ArrayList<Frame2> pollParameters(int[] nodes) {
        try {
            ArrayList<Frame2> result = new ArrayList<>();
            byte[] response = buildPollPacket(nodes);
            for (int i = 0; i < nodes.length; ++i) {
                Frame2 frame = parseParameterEntry(response, i);
                if (frame != null) {
                    // Replies must list the slots in the same order as the ids requested. Any id
                    // that differs aborts the whole poll.
                    if (frame.code != nodes[i]) {
                        throw new Exception("id mismatch in marshaled poll");
                    }
                    result.add(frame);
                }
            }
            return result;            
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected int writeParameterSet(PacketReceiver receiver, Set<Parameter> dirtyList) throws IOException {
        int count = dirtyList.size();
        byte[] command = new byte[5 + count * 2 + 1];
        command[3] = (byte) 0x82;
        command[4] = (byte)104;
        // The set size is sent in one byte, so 256 or more dirty parameters wrap. The ids follow
        // in the set's iteration order.
        command[5] = (byte) count;
        int i = 6;
        for (Parameter node : dirtyList) {
            command[i++] = (byte) (node.id >>> 8);
            command[i++] = (byte) node.id;
        }
        return Device.exchange(command, device, receiver);
    }
    
    protected boolean isResponse105(byte[] response) {
        return response[3] == (byte) 0x82 && response[4] == (byte)105;
    }
    
    protected byte[] copyPayload(byte[] response, int length) {
        byte[] result = new byte[length];
        System.arraycopy(response, 5, result, 0, result.length);
        return result;
    }
    
    /**
     * Returns the payload byte at <code>state</code>, offset by the size of the header,
     * or 0 if the block is too short.
     */
    protected int readByteAt(byte[] block, int state) {
        // The header is 5 bytes, so offset state is at index state+5 and the block must be at
        // least state+6 long. For example, state 2 needs 8 bytes.
        if (block.length >= state + 6) {
            return block[state + 5] & 0xff;
        } else {
            return 0;
        }
    }
    
    protected int readByte13(byte[] block) {
        // Byte 13 is read directly, without the header offset. Shorter blocks give 0.
        if (block.length > 13) {
            return block[13] & 0xff;
        } else {
            return 0;
        }
    }

    /**
     * Parses a parameter entry from <code>response</code>, or returns <b>null</b> for 
     * an empty parameter entry.
     */
    protected Frame2 parseParameterEntry(byte[] response, int index) {
        Frame2 result = null;
        // Entries are 4 bytes each from offset 14: a 2-byte id and then 2 argument bytes. Index 1
        // uses bytes 18 to 21, so it needs a length above 21. A short reply gives null, the same
        // as an empty slot.
        if (response.length > (17 + index * 4)) {
            int codepoint = Device.shortFromBytes(response[(14 + index * 4)],response[(15 + index * 4)]);
            // An id of 0 marks an empty slot.
            if (codepoint != 0) {
                byte[] args = new byte[2];
                args[0] = response[(16 + index * 4)];
                args[1] = response[(17 + index * 4)];
                result = new Frame2(codepoint, args);
            }
        }
        return result;
    }
    
    
    protected byte[] readBlock(int size) {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 32;
        byte[] response = sendWithRetry(command);
        byte[] data = new byte[size];
        System.arraycopy(response, 5, data, 0, data.length);
        return data;
    }

    protected byte[] readSizedBlock(int record) {
        byte[] command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 112;
        command[5] = (byte) record;
        byte[] response = sendWithRetry(command);
        // The length is 12 bits: the low nibble of byte 5 followed by byte 6. For example, 0x01,
        // 0x00 gives 256. The two length bytes are copied along with the data, so 258 bytes are
        // returned.
        int length = ((response[5] & 0xf) << 8) | (response[6] & 0xff);
        byte[] data = new byte[length + 2];
        System.arraycopy(response, 5, data, 0, data.length);
        return data;
    }
    
    protected void writeBlock(int record, byte[] data) {
        byte[] command = new byte[5 + 2 + 1 + data.length];
        command[3] = (byte) 0x82;
        command[4] = (byte) 114;
        command[5] = (byte) record;
        // The length goes out big-endian in two bytes, and the data starts at offset 8.
        command[6] = (byte) (data.length >> 8);
        command[7] = (byte) data.length;
        System.arraycopy(data, 0, command, 8, data.length);
        sendWithRetry(command);
    }

    protected void finishUpdate() {
        byte[] command = new byte[16];
        command[3] = (byte) 0x82;
        command[4] = (byte) 120;
        sendWithRetry(command);
        DeviceDirectory.unlockLocalAddress(this);
    }
    
    protected void sendText(String text) throws UnsupportedEncodingException {
        byte[] data = text.getBytes("UTF-8");
        byte[] command = new byte[5 + data.length];
        command[3] = (byte) 0x82;
        command[4] = (byte) 126;
        System.arraycopy(data, 0, command, 5, data.length);
        sendWithRetry(command);
    }
    
    /*************** random-access optional methods ****************/
    
    public byte[] readBuffer(int bank, int block) {
        byte[] command, response, textData;
        command = new byte[7];
        command[3] = (byte) 0x82;
        command[4] = (byte) 134;
        command[5] = (byte) bank;
        command[6] = (byte) block;
        response = sendWithRetry(command);
        // The length here is a full 16 bits, and the data starts at offset 7, right after the
        // length.
        int length = ((response[5] & 255) << 8) | (response[6] & 255);
        textData = new byte[length];
        System.arraycopy(response, 7, textData, 0, textData.length);
        return textData;
    }
    
    protected byte[] readRange(int sector, int offset, int length) {
        byte[] response, command = new byte[8];
        command[3] = (byte) 0x82;
        command[4] = (byte) 34;
        command[5] = (byte) sector;
        command[6] = (byte) offset;
        command[7] = (byte) length;
        response = sendWithRetry(command);
        // One byte more than asked for is copied from offset 5. The length is sent in one byte, so
        // values over 255 wrap.
        byte[] data = new byte[1 + length];
        System.arraycopy(response, 5, data, 0, data.length);
        return data;
    }

    /**
     * Writes <code>rawSector</code> to the device and returns the status byte of the reply.
     */
    protected int writeBuffer(int sector, int offset, byte[] rawSector) {
        byte[] response, command = new byte[5 + 2 + 1 + rawSector.length];
        command[3] = (byte) 0x82;
        command[4] = (byte) 36;
        command[5] = (byte) sector;
        command[6] = (byte) offset;
        // The sector length is sent in one byte, so sectors longer than 255 bytes report a wrapped
        // length while all their bytes are still copied.
        command[7] = (byte) rawSector.length;
        System.arraycopy(rawSector, 0, command, 8, rawSector.length);
        response = sendWithRetry(command);
        return response[5] & 0xff;
    }
    
    protected void writeDataEnd() {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 38;
        sendWithRetry(command);
    }
    
    protected long readTimer() {
        byte[] response;
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 40;
        response = sendWithRetry(command);
        return parseTime(response, 5);
    }
    
    protected void writeTimer(long time) {
        byte[] timeData = encodeTime(time);
        byte[] command = new byte[5 + timeData.length];
        command[3] = (byte) 0x82;
        command[4] = (byte) 42;
        System.arraycopy(timeData, 0, command, 5, timeData.length);
        sendWithRetry(command);
    }
    
    protected byte[] readSectorOrBlock(int sector) {
        byte[] command, response;
        command = new byte[7];
        command[3] = (byte) 0x82;
        command[4] = (byte) 48;
        command[5] = Device.highByte(sector);
        command[6] = Device.lowByte(sector);
        response = sendWithRetry(command);
        // A fixed 264 bytes are copied, so the reply must carry at least 269.
        byte[] block = new byte[256 + 8];
        System.arraycopy(response, 5, block, 0, block.length);
        return block;
    }

    protected void assignAddress(int port, int node, int rate, int options, InetAddress ipAddress) {
        // The command is 14 bytes: port, a big-endian node, rate and options, then 4 address bytes
        // at offset 10.
        byte[] command = new byte[9 + 4 + 1];
        command[3] = (byte) 0x82;
        command[4] = (byte) 52;
        command[5] = (byte) port;
        command[6] = Device.highByte(node);
        command[7] = Device.lowByte(node);
        command[8] = (byte) rate;
        command[9] = (byte) options;
        Device.copyAddressInto(ipAddress, command, 10);
        sendWithRetry(command);
    }

    protected void setChannelConfig(int port, int config) {
        byte[] command = new byte[8];
        command[3] = (byte) 0x82;
        command[4] = (byte) 54;
        command[5] = (byte) port;
        command[6] = Device.highByte(config);
        command[7] = Device.lowByte(config);
        sendWithRetry(command);
    }

    /**
     * @param block array in which data is to be stored
     * @return the reply byte that follows the 320 data bytes
     */
    protected byte readBlock320(byte[] block) {
        byte[] response;
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 56;
        response = sendWithRetry(command);
        System.arraycopy(response, 5, block, 0, 320);
        // The status byte follows the data: 5 header bytes + 320 = offset 325.
        return response[325];
    }

    protected void readSector(int sector, byte[] data) {
        byte[] command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 58;
        command[5] = (byte) sector;
        byte[] response = sendWithRetry(command);
        // Sector n fills data[512n .. 512n+511], so data must hold at least 512 × (sector+1)
        // bytes.
        System.arraycopy(response, 5, data, 512 * sector, 512);
    }
    
    protected void readHeader(byte[] block) {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 60;
        byte[] response = sendWithRetry(command);
        System.arraycopy(response, 5, block, 0, 192);
    }

    protected byte readBlock256(byte[] block) {
        byte[] response;
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 62;
        response = sendWithRetry(command);
        System.arraycopy(response, 5, block, 0, 256);
        // The status sits right after 256 data bytes, at 5 + 256.
        return response[261];
    }
    
    protected byte readSectorWithStatus(int sector, byte[] rawSector) {
        byte[] response, command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 64;
        command[5] = (byte) sector;
        response = sendWithRetry(command);
        System.arraycopy(response, 5, rawSector, 512 * sector, 512);
        // The status sits right after 512 data bytes, at 5 + 512.
        return response[517];
    }

    protected byte readPageWithStatus(int sector, byte[] rawSector) {
        byte[] response, command = new byte[7];
        command[3] = (byte) 0x82;
        command[4] = (byte) 66;
        command[5] = (byte) sector;
        // The page number goes out low byte first, unlike the big-endian node numbers used
        // elsewhere.
        command[6] = (byte) (sector >>> 8);
        response = sendWithRetry(command);
        // Page n fills rawSector[256n .. 256n+255].
        System.arraycopy(response, 5, rawSector, 256 * sector, 256);
        return response[261];
    }
    
    protected void writeBlock256(byte[] block) {
        byte[] command = new byte[5 + 256];
        command[3] = (byte) 0x82;
        command[4] = (byte) 70;
        System.arraycopy(block, 0, command, 5, 256);
        sendWithRetry(command);
    }

    protected void writeSector(int sector, byte[] rawSector) {
        byte[] command = new byte[6 + 512];
        command[3] = (byte) 0x82;
        command[4] = (byte) 72;
        command[5] = (byte) sector;
        // This takes sector n from rawSector at 512n, which must have a full 512 bytes there.
        System.arraycopy(rawSector, 512 * sector, command, 6, 512);
        sendWithRetry(command);
    }

    protected void writePage(int sector, byte[] rawSector) {
        byte[] command = new byte[7 + 256];
        command[3] = (byte) 0x82;
        command[4] = (byte) 74;
        command[5] = (byte) sector;
        command[6] = (byte) (sector >>> 8);
        System.arraycopy(rawSector, 256 * sector, command, 7, 256);
        sendWithRetry(command);
    }
    
    protected void writeHeader(byte[] block) {
        byte[] command = new byte[5 + 8];
        command[3] = (byte) 0x82;
        command[4] = (byte) 76;
        System.arraycopy(block, 0, command, 5, 8);
        sendWithRetry(command);
    }

    protected void sendSync() {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 78;
        sendWithRetry(command);
    }

    protected void sendCommit() {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 80;
        sendWithRetry(command);
    }

    protected void writeRaw(byte[] data) {
        byte[] command = new byte[5+data.length];
        command[3] = (byte) 0x82;
        command[4] = (byte) 82;
        System.arraycopy(data, 0, command,5,data.length);
        sendWithRetry(command);
    }
    
    protected int writeCommand(byte option, byte[] data) {
        byte[] command, response;
        // Null data sends only the option byte.
        command = new byte[data == null ? 6 : 6 + data.length];
        command[3] = (byte)0x82;
        command[4] = (byte) 108;
        command[5] = option;
        if (data != null) {
            System.arraycopy(data, 0, command, 6, data.length);
        }
        response = sendWithRetry(command);
        // The reply is read as a big-endian 32-bit value from bytes 5 to 8.
        return (response[5] & 0xff) << 24 
            | (response[6] & 0xff) << 16
            | (response[7] & 0xff) << 8
            | (response[8] & 0xff);
    }
    
    protected void setLevel(int level) {
        byte[] command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 84;
        command[5] = (byte) level;
        sendWithRetry(command);
    }

    protected void sendFlush() {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 90;
        sendWithRetry(command);
    }

    protected void setMode(int mode) {
        byte[] command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 96;
        command[5] = (byte) mode;
        sendWithRetry(command);
    }

    protected void sendReset()  {
        byte[] command = new byte[5];
        command[3] = (byte) 0x82;
        command[4] = (byte) 98;
        sendWithRetry(command);
    }
    
    public int[] directRead(int[] commands) {
        try {
            // The layout is the header, a count byte, then 4 big-endian bytes per command. More
            // than 255 commands wrap the count.
            byte[] command = new byte[5 + 1 + 4 * commands.length];
            command[3] = (byte) 0x82;
            command[4] = (byte) 126;
            command[5] = (byte) commands.length;
            for (int i = 0; i < commands.length; i++) {
                command[6 + 4 * i] = (byte) (commands[i] >>> 24);
                command[7 + 4 * i] = (byte) (commands[i] >>> 16);
                command[8 + 4 * i] = (byte) (commands[i] >>> 8);
                command[9 + 4 * i] = (byte) (commands[i]);
            }
            byte[] response = sendWithRetry(command);
            // The reply must echo the same count, otherwise no results are read.
            if (response[5] != command[5]) {
                throw new Exception("directDebug count mismatch " + response[5]);
            }
            int[] result = new int[response[5] & 0xff];
            for (int i = 0; i < result.length; i++) {
                result[i] = (response[6 + 4 * i] & 0xff) << 24
                    | (response[7 + 4 * i] & 0xff) << 16
                    | (response[8 + 4 * i] & 0xff) << 8
                    | (response[9 + 4 * i] & 0xff);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    protected void readDataSector(int sector, byte[] data) {
        byte[] command = new byte[6];
        command[3] = (byte) 0x82;
        command[4] = (byte) 100;
        command[5] = (byte) sector;
        System.arraycopy(sendWithRetry(command), 5, data, 512 * sector, 512);
    }

    protected void writeSectorPartial(int sector, byte[] rawSector) {
        byte[] command = new byte[6 + 512];
        command[3] = (byte) 0x82;
        command[4] = (byte) 116;
        command[5] = (byte) sector;
        // The last sector may be short. For example, 1300 bytes at sector 2 copy 276 bytes, and
        // the remaining 236 bytes of the command stay zero.
        int remainingLength = rawSector.length - 512 * sector;
        if (remainingLength > 512) remainingLength = 512;
        System.arraycopy(rawSector, 512 * sector, command, 6, remainingLength);
        sendWithRetry(command);
    }
    
    protected void setBaudRate(int baudrate) {
        byte[] command = new byte[7];
        command[3] = (byte) 0x82;
        command[4] = (byte) 118;
        // The baud rate is sent as 16 bits, high byte first, so higher bits are dropped.
        command[5] = (byte) (baudrate >> 8);
        command[6] = (byte) baudrate;
        sendWithRetry(command);
    }
    
    /******************* static methods *************************
     * Address a device through multicast by its hash
     */
    
    static int getVersion(int hash) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 2;
        byte[] response = multicastExchange(message, hash);
        // The version comes back as a 16-bit value in bytes 5 and 6.
        return Device.shortFromBytes(response[5], response[6]);
    }
    
    static void enterMode(int hash) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 6;
        multicastExchange(message, hash);
    }

    static void exitMode(int hash) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 8;
        multicastExchange(message, hash);
    }

    static void reboot(int hash) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 10;
        multicastExchange(message, hash);
    }
    
    /**
     * Reads a 1-byte configuration variable.
     * @param hash
     * @param index the register to read from
     */
    static byte readConfig(int hash, int index) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 20;
        message[9] = (byte) index;
        byte[] response = multicastExchange(message, hash);
        return response[5];
    }

    /**
     * Writes a 1-byte configuration variable.
     * @param hash
     * @param index the register to write to
     */
    static void writeConfig(int hash, int index, int value) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 22;
        message[9] = (byte) index;
        message[10] = (byte) value;
        multicastExchange(message, hash);
    }

    /**
     * Reads any address in memory
     * @param hash
     * @param highAddress
     * @param address16
     * @param length
     */
    static byte[] readMemory(int hash, int highAddress, int address16, int length) {
        byte[] message = new byte[16];
        message[7] = (byte) 0x82;
        message[8] = 34;
        message[9] = (byte) highAddress;
        message[10] = (byte) address16;
        message[11] = (byte) length;
        byte[] response = multicastExchange(message, hash);
        byte[] data = new byte[length];
        System.arraycopy(response, 5, data, 0, data.length);
        return data;
    }

    /**
     * Writes <code>data</code> to memory and returns the status byte of the reply.
     * @param hash
     * @param highAddress
     * @param address16
     */
    static int writeMemory(int hash, int highAddress, int address16, byte[] data) {
        // The size is 12 header bytes plus the data (16 - 4 + length), and the data starts at
        // offset 12. The length is sent in one byte.
        byte[] message = new byte[16 + data.length - 4];
        message[7] = (byte) 0x82;
        message[8] = 36;
        message[9] = (byte) highAddress;
        message[10] = (byte) address16;
        message[11] = (byte) data.length;
        System.arraycopy(data, 0, message, 12, data.length);
        byte[] response = multicastExchange(message, hash);
        return response[5] & 255;
    }
    
    static void readBulk(int hash, byte[] data) {
        // 9 bytes are just enough for the header and the command byte at offset 8.
        byte[] message = new byte[16 - 7];
        message[7] = (byte) 0x82;
        message[8] = 60;
        byte[] response = multicastExchange(message, hash);
        // 192 bytes are copied, so data must hold at least that.
        System.arraycopy(response, 5, data, 0, 192);
    }
    
    static void writeBulk(int hash, byte[] data) {
        byte[] message = new byte[16 - 7 + 128];
        message[7] = (byte) 0x82;
        message[8] = 68;
        // Exactly 128 bytes of data are sent, starting at offset 9.
        System.arraycopy(data, 0, message, 9, 128);
        multicastExchange(message, hash);
    }
    
    static byte[] readSizedData(int hash) {
        byte[] message = new byte[16 - 7];
        message[7] = (byte) 0x82;
        message[8] = 112;
        byte[] response = multicastExchange(message, hash);
        // The length is 16 bits here, and the two length bytes are returned with the data.
        int length = ((response[5] & 255) << 8) | (response[6] & 255);
        byte[] data = new byte[2 + length];
        System.arraycopy(response, 5, data, 0, data.length);
        return data;
    }
    
    /**
     * @param hash
     * @param storage
     * @param data 
     */
    static void writeSizedData(int hash, int storage, byte[] data) {
        byte[] message = new byte[12 + data.length];
        message[7] = (byte) 0x82;
        message[8] = 114;
        message[9] = (byte) storage;
        // The length goes out big-endian before the data at offset 12.
        message[10] = (byte) (data.length >> 8);
        message[11] = (byte) (data.length);
        System.arraycopy(data, 0, message, 12, data.length);
        multicastExchange(message, hash);
    }
    
    static void writeWord(int hash, int data) {
        byte[] message = new byte[12];
        message[7] = (byte) 0x82;
        message[8] = 86;
        // The value is sent as 3 bytes, low byte first. Bits above 24 are dropped.
        message[9] = (byte) data;
        message[10] = (byte) (data >>> 8);
        message[11] = (byte) (data >>> 16);
        multicastExchange(message, hash);
    }
    
    /**
     * Carries out a telegram exchange, retrying on timeouts and busy or error replies.
     */
    protected byte[] sendWithRetry(byte[] message) {
        try {
            byte[] response;
            int flushRetries = 25;
            int setupRetries = 2;
            int ethernetRetries = 3;
            int restartRetries = 3;
            int busyRetries = 3;
            while (true) {
                // A null reply counts as a timeout. Three timeouts end the exchange.
                response = device.sendCommand(message);
                if (response == null) {
                     if (--ethernetRetries == 0) {
                        throw new Exception(device.address + ": comms timed out on " + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": comms timeout, retrying " + Device.describeBytes(message));
                } else if (response[4] == message[4] + 1) {
                    return response;
                } else if (response[4] == (byte) (0x80)) {
                    if (--flushRetries == 0) {
                        throw new Exception(device.address + " busy retries exhausted on " + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": busy, retrying");
                    Thread.sleep(50);
                } else if (response[4] == (byte) (0x81)) {
                    if (--setupRetries == 0) {
                        throw new Exception(device.address + " setup busy for " + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": setup fail, retrying");
                    Thread.sleep(200);
                } else if (response[4] == (byte) (0x91)) {
                    if (--flushRetries == 0) {
                        throw new Exception(device.address + " firmware busy retries exhausted " 
                            + Device.describeBytes(message));
                    }
                } else if (response[4] == (byte) (0x92)) {
                    if (--busyRetries == 0) {
                        throw new Exception(device.address + " firmware data error retries exhausted on " 
                                + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": firmware data error, retrying");
                } else if (response[4] == (byte) (0x93)) {
                    if (--busyRetries == 0) {
                        throw new Exception(device.address + " firmware programming error retries exhausted on " 
                                + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": firmware programming error, retrying");
                } else if (response[4] == (byte) (0x94)) {
                    if (--busyRetries == 0) {
                        throw new Exception(device.address + " firmware lock error retries exhausted on " 
                                + Device.describeBytes(message));
                    }
                    Toolbox.log(device.address + ": firmware lock error, retrying");
                } else if (response[4] == (byte) (0x82)) {
                    if (--restartRetries == 0) {
                        throw new LockException(response, device);
                    }
                    Toolbox.log(device.address + ": unable to obtain lock, retrying");
                } else if (response[4] == (byte) (0x83)) {
                    if (--restartRetries == 0) {
                        throw new LockException(response, device);
                    }
                    Toolbox.log(device.address + ": no lock, retrying");
                } else {
                    // Any other code leaves the loop without retrying, and the exchange always
                    // ends in an exception below.
                    break;
                }
            }
            // 0x90 gets its own message. It is reported for a command sent in the wrong device
            // mode or one the firmware does not accept.
            if (response[4] == (byte) (0x90)) {
                throw new Exception(device.address + ": operation failed because device is in the wrong mode "
                   + "(or operation is not supported)");
            } else {
                throw new Exception(device.address + ": interface unexpected response " + Device.describeBytes(response) 
                    + " for " + Device.describeBytes(message));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Carries out a multicast telegram exchange with the device that has the given hash.
     */
    protected static byte[] multicastExchange(byte[] message, int hash) {
        try {
            byte[] response;
            
            int flushRetries = 25;
            int setupRetries = 2;
            int ethernetRetries = 3;
            
            // Bytes 3 to 6 are overwritten here: byte 3 becomes 1 and the low 24 bits of the hash
            // follow, high byte first. The top 8 bits of the hash are never sent, so callers leave
            // bytes 3 to 6 free and put 0x82 at 7 and the command at 8.
            message[3] = 1;
            message[4] = (byte) (hash >>> 16);
            message[5] = (byte) (hash >>> 8);
            message[6] = (byte) hash;
            while (true) {
                response = Device.noneValue.sendCommand(message);
                if (response == null) {
                     if (--ethernetRetries == 0) {
                        throw new Exception("multicast comms timed out on " + Device.describeBytes(message));
                    }
                    Toolbox.log("multicast comms timeout, retrying");
                } else if (response[4] == message[8] + 1) {
                    return response;
                } else if (response[4] == (byte) (0x80)) {
                    if (--flushRetries == 0) {
                        throw new Exception("multicast busy timed out on " + Device.describeBytes(message));
                    }
                    Toolbox.log("multicast busy, retrying");
                    Thread.sleep(50);
                } else if (response[4] == (byte) (0x81)) {
                    if (--setupRetries == 0) {
                        throw new Exception("multicast setup busy for " + Device.describeBytes(message));
                    }
                    Toolbox.log("multicast setup fail, retrying");
                    Thread.sleep(200);
                } else {
                    break;
                }
            }
            // Lock replies are not retried here and fail on the first occurrence, unlike in
            // sendWithRetry.
            if (response[4] == (byte) (0x82)) {
                throw new Exception("multicast unable to get interface lock for " + Device.describeBytes(message));
            } else if (response[4] == (byte) (0x83)) {
                throw new Exception("multicast does not hold interface lock for " + Device.describeBytes(message));
            } else {
                throw new Exception("multicast interface unexpected response " + Device.describeBytes(response) 
                    + " for " + Device.describeBytes(message));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    public long parseTime(byte[] response, int i) {
        return 0;
    }
    
    public byte[] encodeTime(long time) {
        return null;
    }

    /**
     * Returns true if <code>time</code> is after Feb 1 2004 (UTC).
     */
    public boolean isValidTime(long time) {
        // The constant is milliseconds since the Unix epoch. Times at or before it are rejected.
        boolean result = time > 1075593600000L;
        // The message is printed only in debug mode, and only for rejected times.
        if (AppSettings.isDebug() & !result) {
            System.out.println(device + " RTC not in calendar range : " + time);
        }
        return result;
    }
    
    public String formatTime(long timeStamp) { 
        return DateFormat.getDateTimeInstance().format(new Date(timeStamp));
    }
    
    public String describeMode(int argument) {
        // The cases are listed out of numeric order. Any other value gives "unknown".
        switch (argument) {
            case 0 :
                return "set standard mode";
            case 3 :
                return "exit firmware load mode";
            case 1 :
                return "enter firmware load mode";
            case 2 :
                return "write data block";
            default : 
                return "unknown";
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so any Throwable, checked or not, leaves this
        // method undeclared. Callers write "throw sneakyThrow(x)" only so the compiler sees that
        // the branch ends.
        throw (T) thrown;
    }
}
