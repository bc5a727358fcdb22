/*
 * Base class for device firmware; it turns a numeric firmware version into a subclass and talks to
 * devices through small request/response packets. The static side addresses devices that may not
 * be configured yet by serial number over multicast: it first reads the version with
 * queryFirmwareVersion, then dispatches on the version's family byte to the matching subclass
 * helper. Instance methods supply default answers for each feature (false, 0, null, an empty
 * string or UnsupportedOperationException), which subclasses override, and they also hold the
 * config-file serialization, connection collection and program-listing walks. Every unicast packet
 * helper goes through sendAndReceive and every multicast helper through sendMulticast, both of
 * which retry by response code. Sessions rely on call order: startSession locks the directory
 * address, and closeSession, releaseSession or finishSession unlock it.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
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
import java.util.Stack;
import java.util.prefs.BackingStoreException;
import java.util.prefs.InvalidPreferencesFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JMenu;
import javax.swing.text.BadLocationException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import lombok.SneakyThrows;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Shared instance state is the owning device, the stored version and two lazily computed slot
 * counts; subclasses set the first two through the protected constructor and override the feature
 * methods they support.
 */
public abstract class Firmware {

    /** Firmware versions of legacy products. */
    private static final int[] IDS_LEGACY = {
        4104, 4105, 4106, 4107, 4108, 4109, 4110, 4111, 4112, 4113, 4114, 4115, 4116, 4117,
        4118, 4119, 4120, 4121, 4122, 4123, 4124, 4125, 4126, 4127, 4128, 4129, 4130, 4131,
        4132, 4133, 4134, 4135, 4136, 4137, 4138, 4139, 4140, 4141, 4142, 4143, 4144, 4145,
        4146, 4147, 4148, 4149, 4150,
    };

    /** Firmware versions of standard products. */
    private static final int[] IDS_STANDARD = {
        8192, 8193, 8194, 8195, 8196, 8197, 8198, 8199, 8200,
        8208, 8209, 8210, 8211, 8212, 8213, 8214, 8215, 8216, 8217, 8218, 8219, 8220, 8221,
        8222, 8223, 8224, 8225, 8226, 8227, 8228, 8229, 8230, 8231, 8232, 8233, 8234, 8235,
        8236, 8237, 8238, 8239,
    };

    /** Firmware versions of extended products. */
    private static final int[] IDS_EXTENDED = {
        8448, 8449, 8450, 8451, 8452, 8453, 8454, 8455, 8456, 8457, 8458, 8459, 8460, 8461,
        8462, 8463, 8464, 8465, 8466, 8467, 8468, 8469, 8470, 8471, 8472, 8473, 8474, 8475,
        8476, 8477, 8478, 8479, 8480, 8481, 8482, 8483, 8484, 8485, 8486, 8487, 8488, 8489,
        8490, 8491, 8492, 8493, 8494, 8495, 8496, 8497,
    };

    /** Standard and extended versions together. */
    private static int[] ALL_IDS = new int[IDS_STANDARD.length + IDS_EXTENDED.length];

    static {
        // Standard versions are copied in first and extended versions straight after them, so
        // ALL_IDS stays ascending: the smallest extended value, 8448, is larger than the largest
        // standard value, 8239. The arrays above are initialised before this block runs because
        // they come earlier in the source.
        System.arraycopy(IDS_STANDARD, 0, ALL_IDS, 0, IDS_STANDARD.length);
        System.arraycopy(IDS_EXTENDED, 0, ALL_IDS, IDS_STANDARD.length, IDS_EXTENDED.length);
    }

    /**
     * Firmware owner.
     */
    public final Device device;

    /**
     * Cached page count, -1 until computed.
     */
    private int cachedMaxPages = -1;

    /**
     * Cached parameter count, -1 until computed.
     */
    private int cachedMaxParams = -1;

    /**
     * Create a firmware instance for a device model.
     *
     * @param device Device to associate with firmware
     * @param hardwareId Device Hardware Type ID
     * @param model Device model
     */
    public static Firmware create(Device device, int hardwareId, Device$Model model) {
        // Note the argument order: hardwareId and model are passed to AbstractDevice as (device,
        // model, hardwareId), and no firmware version is worked out here.
        return new AbstractDevice(device, model, hardwareId);
    }

    /**
     * Create an instance of the appropriate Firmware subclass based on the firmware version.
     *
     * @param device Device to associate with firmware
     * @param fw Firmware version
     */
    @SneakyThrows
    public static Firmware createForVersion(Device device, int fw, Device$Model model) {
        // The assert only runs with assertions enabled; otherwise 0 becomes 0 after the multiply
        // and reaches the default branch, and -1 becomes -16, whose masked value 0xff00 also lands
        // in the default branch.
        assert fw > 0;
        // versions below 0x100 are stored divided by 16
        if (fw < 256) {
            // Worked example: a stored 0x83 becomes 0x830 and picks the 0x0800 case, while 0x2107
            // is left as it is and picks 0x2100.
            fw *= 16;
        }

        Firmware ret;

        // Only bits 8 to 15 choose the subclass, so 0x2107 and 0x21ff both map to the 0x2100
        // family, and any bits above 16 are ignored.
        switch (fw & 0xff00) {
        case 0x0100:
            ret = new SerialFirmware(device, fw);
            break;

        case 0x0300:
            ret = new Dwm1Device(device, fw);
            break;

        case 0x0800:
            ret = new DeviceSettings(device, fw);
            break;

        case 0x1000:
            ret = new Firmware1000(device, fw);
            break;

        case 0x2000:
            ret = new Firmware2000Device(device, fw);
            break;

        case 0x2100:
            ret = new Dwm7Device(device, fw);
            break;

        case 0x3000:
            ret = new FirmwareDevice(device, fw);
            break;

        default:
            // With @SneakyThrows this checked Exception reaches callers without a throws clause,
            // so an unknown family such as 0x0500 fails at run time as if it were unchecked.
            throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(fw));
        }

        return ret;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // general info
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Constructor for subclasses.
     *
     * @param device associated Device
     * @param fw Firmware version
     */
    protected Firmware(Device device, int fw) {
        this.device = device;
        this.version = fw;
    }

    /** Firmware version. */
    protected int version;

    /**
     * Read network configuration from a new, unconfigured device over multicast.
     */
    @SneakyThrows
    public static NetworkConfig getInfo(int serial) {
        // The version is read over multicast using the serial number as the address, then
        // normalised and masked exactly as in createForVersion; 0x0100 has no reader here, so that
        // family ends in the default branch.
        int fw = queryFirmwareVersion(serial);

        if (fw < 256) {
            fw *= 16;
        }

        NetworkConfig ret;

        switch (fw & 0xff00) {
        case 0x0300:
            // Each family reads the network settings with its own static routine; none of them
            // needs a Firmware instance.
            ret = Dwm1Device.readNetworkConfig(serial);
            break;

        case 0x0800:
            ret = DeviceSettings.readIpConfig(serial);
            break;

        case 0x1000:
            ret = Firmware1000.getDeviceInfo(serial);
            break;

        case 0x2000:
            ret = Firmware2000Device.readNetworkConfig(serial);
            break;

        case 0x2100:
            ret = Dwm7Device.readNetworkConfig(serial);
            break;

        case 0x3000:
            ret = FirmwareDevice.readNetworkConfig(serial);
            break;

        default:
            throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(fw));
        }

        return ret;
    }

    /**
     * Write a new network configuration to a new, unconfigured device over multicast.
     */
    @SneakyThrows
    public static void setInfo(int serial, NetworkConfig net) {
        // Works the same way as getInfo but writes; the family is re-queried on every call rather
        // than cached, so each write costs one extra multicast round trip.
        int fw = queryFirmwareVersion(serial);

        if (fw < 256) {
            fw *= 16;
        }

        switch (fw & 0xff00) {
        case 0x0300:
            Dwm1Device.storeAddress(serial, net);
            break;

        case 0x0800:
            DeviceSettings.writeIpConfig(serial, net);
            break;

        case 0x1000:
            Firmware1000.setIpConfig(serial, net);
            break;

        case 0x2000:
            Firmware2000Device.writeNetworkConfig(serial, net);
            break;

        case 0x2100:
            Dwm7Device.writeNetworkConfig(serial, net);
            break;

        case 0x3000:
            FirmwareDevice.writeNetworkConfig(serial, net);
            break;

        default:
            throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(fw));
        }
    }

    /**
     * Send the broadcast packet sequence that starts a firmware load on a new, unconfigured device.
     */
    public static void loadFirmwareImage(int serial) throws IOException {
        // Four multicast packets are sent in a fixed order without waiting for any reply. They
        // share one header layout: byte 3 is 1, bytes 4 to 6 hold the serial, byte 7 is -126 and
        // byte 8 is the operation.
        byte[] a = new byte[9];
        a[3] = 1;
        // Only the low 24 bits of the serial are sent, high byte first; for example serial
        // 0x123456 gives bytes 0x12, 0x34, 0x56.
        a[4] = (byte)(serial >>> 16);
        a[5] = (byte)(serial >>> 8);
        a[6] = (byte)serial;
        a[7] = -126;
        a[8] = 8;

        // EthernetDaemon.send is fire-and-forget, so unlike sendMulticast this method neither
        // retries nor checks the device's answer.
        EthernetDaemon.send(a, EthernetDaemon.multicastAddress);

        byte[] b = new byte[24];
        b[3] = 1;
        b[4] = (byte)(serial >>> 16);
        b[5] = (byte)(serial >>> 8);
        b[6] = (byte)serial;
        b[7] = -126;
        // Operation 36 carries the payload in bytes 9 to 23; multicastWriteBlock uses the same
        // operation code with its payload starting at byte 12.
        b[8] = 36;
        b[9] = 0x00;
        b[10] = 0x04;
        b[11] = 12;
        b[12] = 10;

        b[13] = (byte)0xbd;
        b[14] = (byte)0xbd;
        b[15] = (byte)0xbd;

        b[16] = 0;
        b[17] = 0;
        b[18] = 0;
        b[19] = 0;
        b[20] = 0;
        b[21] = 0;
        b[22] = 0;
        b[23] = 0;

        EthernetDaemon.send(b, EthernetDaemon.multicastAddress);

        byte[] c = new byte[9];
        c[3] = 1;
        c[4] = (byte)(serial >>> 16);
        c[5] = (byte)(serial >>> 8);
        c[6] = (byte)serial;
        c[7] = -126;
        // The operation codes used by these packets, 8 then 36, 88 and 6, are sent in this order;
        // 8 and 6 are also the codes of multicastCommand8 and multicastCommand6.
        c[8] = 88;

        EthernetDaemon.send(c, EthernetDaemon.multicastAddress);

        byte[] d = new byte[9];
        d[3] = 1;
        d[4] = (byte)(serial >>> 16);
        d[5] = (byte)(serial >>> 8);
        d[6] = (byte)serial;
        d[7] = -126;
        d[8] = 6;

        EthernetDaemon.send(d, EthernetDaemon.multicastAddress);
    }

    /**
     * Set the serial number of a device that has none yet.
     */
    public static void setSerialNumberDefault(int serial) {
        // Serial 0 is put into the multicast header as the current address, so only a device that
        // still reports serial 0 answers.
        setSerialNumberRaw(0, serial);
    }

    /**
     * Write a multicast set serial number command.
     *
     * @param oldSerial current serial number
     * @param newSerial serial number to write
     */
    @SneakyThrows
    public static void setSerialNumberRaw(int oldSerial, int newSerial) {
        // The family is read from the device at the old serial before the write; the 0x0100 and
        // 0x0300 families have no serial writer and end in the exception.
        int fw = queryFirmwareVersion(oldSerial);

        if (fw < 256) {
            fw *= 16;
        }

        switch (fw & 0xff00) {
        case 0x0800:
            DeviceSettings.writeValue3(oldSerial, newSerial);
            break;

        case 0x1000:
            Firmware1000.writeSerialNumber(oldSerial, newSerial);
            break;

        case 0x2000:
            Firmware2000Device.writeSerialNumber(oldSerial, newSerial);
            break;

        case 0x2100:
            Dwm7Device.writeSerialNumber(oldSerial, newSerial);
            break;

        case 0x3000:
            FirmwareDevice.writeSerial(oldSerial, newSerial);
            break;

        default:
            throw new Exception("unsupported firmware version: 0x" + Integer.toHexString(fw));
        }
    }

    /**
     * Set or change a device serial number, logging the operation.
     *
     * @param oldSerial current serial number, 0 if none
     * @param newSerial serial number value to write
     */
    public static void setSerialNumber(int oldSerial, int newSerial) {
        // The log is tagged with the old serial; every exception is written to it and then
        // rethrown, and the finally block closes the log on both paths.
        FactoryLogger log = new FactoryLogger(oldSerial, "SetSerialNumber");

        try {
            // An old serial of 0 only changes the log wording: setSerialNumberDefault also ends in
            // setSerialNumberRaw(0, newSerial).
            if (oldSerial == 0) {
                log.println("Setting serial number to " + Device.formatSerial(newSerial));
                setSerialNumberDefault(newSerial);
            } else {
                log.println("Changing serial number from " + Device.formatSerial(oldSerial) + 
                            " to " + Device.formatSerial(newSerial));
                setSerialNumberRaw(oldSerial, newSerial);
            }
        } catch (Exception e) {
            log.logException(e);
            throw e;
        } finally {
            if (log != null) {
                log.close();
            }
        }
    }

    /**
     * Send the set address command to a device and release its directory entry.
     *
     * @param da Selected device address
     * @throws IOException on socket error
     */
    public static void setAddress(DeviceAddress da) throws IOException {
        // Only bytes 3 and 4 are set, with operation 12, and the packet goes straight to the
        // device's current address without waiting for a reply.
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 12;
        EthernetDaemon.send(a, da.getInetAddress());

        // The directory entry is released only after the send has returned; an IOException from
        // send skips the release.
        Directory.releaseAddress(da.getInetAddress());
    }

    /**
     * Returns the default firmware version.
     */
    public static int getDefaultVersion() {
        // Returns the last standard entry, 8239; readVersion falls back to the same value for
        // device types that are not legacy.
        return IDS_STANDARD[IDS_STANDARD.length - 1];
    }

    /**
     * Read the firmware version from a device configuration element,
     * substituting a default value when this is not set.
     */
    public static int readVersion(DeviceType dt, Element de) {
        // try to read the firmware version number
        try {
            // getElementsByTagName searches all descendants, and exactly one firmware element is
            // required; zero or several fall through to the type default.
            NodeList nl = de.getElementsByTagName("firmware");

            if (nl.getLength() == 1) {
                Element e = (Element)nl.item(0);
                String s = e.getAttribute("version");
                
                // Only "0x" followed by one to four hex digits is accepted. For example, "0x2107"
                // gives 8455 and "0x830" gives 2096.
                if (s.startsWith("0x") && (s.length() > 2) && (s.length() <= 6)) {
                    // A value such as "0xZZ" passes the prefix and length test but makes parseInt
                    // throw; the catch below logs it and the type default is used.
                    return Integer.parseInt(s.substring(2), 16);
                }
            }
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }

        // substitute default for the device type
        switch (dt.getId()) {
        // Device types 2 to 6, 8 and 9 default to the last legacy version, 4150; every other type
        // defaults to 8239.
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
            return IDS_LEGACY[IDS_LEGACY.length - 1];

        default:
            return IDS_STANDARD[IDS_STANDARD.length - 1];
        }
    }

    /**
     * Returns the selector over the firmware versions for a device type.
     *
     * @param type Device Type
     * @return selector of supported versions for this type
     */
    public static FirmwareSelector getIdList(int type) {
        // Legacy versions are offered only for types 3 and 4, type 57 gets standard plus extended,
        // and any type not listed gets the extended set.
        switch (type) {
        case 3:
        case 4:
            return new FirmwareSelector(IDS_LEGACY);

        case 5:
            return new FirmwareSelector(IDS_STANDARD);

        case 7:
            return new FirmwareSelector(IDS_EXTENDED);

        case 57:
            return new FirmwareSelector(ALL_IDS);

        default:
            return new FirmwareSelector(IDS_EXTENDED);
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // config serialization
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Write the firmware version tag.
     *
     * @param out Writer for the device config file
     */
    public void writeFirmwareTag(PrintWriter out) {
        // A version of 0 writes no tag at all, so loading the file later makes readVersion fall
        // back to the type default.
        if (version != 0) {
            // Tab indentation and CRLF endings match the rest of the device config file written
            // around this tag.
            out.print("\t\t<firmware version=\"0x");
            // toHexString does not pad, so a version below 0x1000 is written with fewer than four
            // digits; readVersion accepts those.
            out.print(Integer.toHexString(version));
            out.print("\"/>\r\n");
        }
    }

    /**
     * Write the properties.
     *
     * @param out Writer for the device config file
     */
    public void writeProperties(PrintWriter out) {
        // The base getProperties returns null, so unless a subclass overrides it no properties
        // element is written.
        Properties p = getProperties();

        if (p != null && !p.isEmpty()) {
            out.print("\t\t<properties>\r\n");

            // Properties is a Hashtable, so entries come out in hash order and two saves of the
            // same set can list them differently.
            for (Map.Entry e : p.entrySet()) {
                out.print("\t\t\t<entry key=\"");
                // Both key and value end up inside double-quoted attributes, which is why the
                // value goes through escaping or encoding first.
                out.print(propertyKey(e));
                out.print("\" value=\"");
                out.print(propertyValue(e));
                out.print("\"/>\r\n");
            }

            out.print("\t\t</properties>\r\n");
        }
    }

    /**
     * Returns the property key as stored in XML, with the key prefix replaced by "KEY_".
     */
    private String propertyKey(Map.Entry e) {
        String key = (String)e.getKey();

        // A key made of the prefix followed by "abc" is written as "KEY_abc"; keys without the
        // prefix are written unchanged.
        if (key.startsWith(FirmwareDevice.keyPrefix)) {
            return "KEY_" + key.substring(FirmwareDevice.keyPrefix.length());
        } else {
            return key;
        }
    }

    /**
     * Returns the property value as stored in XML; the password list is encoded.
     */
    private String propertyValue(Map.Entry e) {
        String key = (String)e.getKey();
        String value = (String)e.getValue();

        String newValue;

        // The password list is encoded and not passed through escapeXml; every other value is
        // escaped so that quotes or ampersands cannot end the attribute early.
        if (key.equals("system-password-list")) {
            newValue = Capabilities.encodePassword(value);
        } else {
            newValue = XmlUtil.escapeXml(value);
        }

        return newValue;
    }

    /**
     * Read the properties.
     *
     * @param de Device configuration element
     * @throws IOException on I/O error
     */
    public void readProperties(Element de) throws IOException {
        // Every entry element under the device element is gathered into one Properties set and
        // handed to applyProperties in a single call, even when none were found.
        Properties p = new Properties();

        if (p != null) {
            NodeList nl = de.getElementsByTagName("entry");

            for (int j = 0; j < nl.getLength(); ++j) {
                Element e = (Element)nl.item(j);
                String key = e.getAttribute("key");
                String value = e.getAttribute("value");
                
                // The filter sees the value as stored in the file, before the password list is
                // decoded; a duplicate key keeps the last accepted entry.
                if (acceptProperty(key, value)) {
                    p.setProperty(key, decodeProperty(key, value));
                }
            }

            // In the base class applyProperties goes to writeProperties(p, true), which throws
            // UnsupportedOperationException, so a subclass that loads properties must override one
            // of them.
            applyProperties(p);
        }
    }

    /**
     * Returns <code>true</code> if the property read from a config file should be applied.
     */
    protected boolean acceptProperty(String key, String value) {
        // Default hook: accepts every entry. Subclasses override it to drop keys they cannot
        // apply.
        return true;
    }

    /**
     * Returns the property value after decoding; the password list is decoded.
     */
    private String decodeProperty(String key, String value) {
        // Only the password list is reversed here, matching propertyValue; other values are used
        // as getAttribute returns them.
        String newValue = value;

        if (key.equals("system-password-list")) {
            newValue = Capabilities.decodePassword(value);
        }

        return newValue;
    }

    /**
     * Apply the properties to the device.
     *
     * @param p Properties to apply
     * @throws IOException on I/O error
     */
    protected void applyProperties(Properties p) throws IOException {
        // Passes true for permanently, so values loaded from a config file are written with the
        // persistent flag.
        writeProperties(p, true);
    }

    //////////////////////////////////////////////////////////////////////
    //
    // firmware version handling
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Returns the firmware version; versions below 0x1000 are divided by 16.
     */
    public int getMajorVersion() {
        // Undoes the times-16 normalisation for display: 0x830 gives 0x83, while 0x2107 is
        // returned unchanged.
        if (version < 0x1000) {
            return version / 16;
        } else {
            return version;
        }
    }

    public int getVersion() {
        // Returns the stored version without the divide, for example 0x830 and not 0x83.
        return version;
    }

    /** Text shown after the firmware version in the device info (none by default). */
    public String getVersionSuffix() {
        return "";
    }

    /** Name of the hardware for messages; the hex hardware code unless a subclass knows it. */
    public String getHardwareName() {
        // In the base class getHardwareType returns 0, so this gives "0x0".
        return "0x" + Integer.toHexString(getHardwareType());
    }

    /** Poll period, in ms, of the status request between passes of the poll set. */
    public int getPollInterval() {
        return 10;
    }

    /** Commits the pending changes on the device. */
    public void commit() {
        // Order matters: startSession locks the directory address and sends operation 8, then
        // commitTransaction sends operation 78 and always closes the session.
        startSession();
        commitTransaction();
    }

    /** Ends the open session with a commit (op 78) of what it wrote. */
    public void commitTransaction() {
        try {
            // closeSession is in finally, so the address lock taken by startSession is released
            // even when the commit exchange throws.
            commitPage();
        } finally {
            closeSession();
        }
    }

    /** Commits the connections (the step ActionTask runs after an import). */
    public void execute() {
        // Delegates to commit, so an import's execute step runs a full session open, commit and
        // close.
        commit();
    }

    /** Sets a parameter's value locally, without sending it. */
    public void setValue(int id, double value) {
        // Unknown ids are ignored. The value is encoded through the parameter's range and stored
        // as raw, but nothing is sent; push sends it.
        Parameter p = device.getParameter(id);
        if (p != null) {
            p.setRawValue(p.info.range.encodeValue(value));
        }
    }

    /** Reads the parameter's value from the device. */
    @SneakyThrows
    public void pull(int id) {
        // @SneakyThrows lets refreshParameter's checked exceptions pass through without being
        // declared.
        device.refreshParameter(id);
    }

    /** Sends the parameter's value to the device. */
    @SneakyThrows
    public void push(int id) {
        device.sendParameter(id);
    }

    /**
     * Puts the writable device (non-FBE) parameters back to their defaults; the flags (network,
     * comms settings) have no parameters of their own here.
     */
    public void setSystemDefaults(boolean network, boolean comms) {
        // Parameter ids come back as Integer objects. Function-block and read-only parameters are
        // skipped, and the network and comms flags are not used here.
        for (Object o : device.getParameterMap().getParameterIds()) {
            Parameter p = device.getParameter(((Integer) o).intValue());
            if (p != null && !p.isFbe() && p.isWritable()) {
                p.setValue(p.getDefaultValue());
            }
        }
    }

    /**
     * Firmware version as a string.
     */
    public String getVersionString() {
        // Uses the major version in upper case, so 0x8a0 gives "0x8A" and 0x2107 gives "0x2107".
        return "0x" + Integer.toHexString(getMajorVersion()).toUpperCase();
    }

    /**
     * Format a 32-bit firmware version: upper 16 bits major version,
     * 4 bits release type, 12 bits revision.
     *
     * @param version 32-bit firmware version
     */
    public static String versionToString(int version) {
        // Worked example: 0x2107200A gives major 0x2107, release 2 and revision 0xA, so the text
        // is "0x2107-RC-10"; the revision is printed in decimal.
        int major = (version & 0xffff0000) >>> 16;
        int release = (version & 0xF000) >>> 12;
        int rev = version & 0xFFF;
        
        // Release types 0 and 1 print only the major part, so 0x21071005 gives "0x2107".
        if (release != 0 && release != 1) {
            return "0x" + Integer.toHexString(major).toUpperCase() + releaseTypeName(release) + rev;
        } else {
            return "0x" + Integer.toHexString(major).toUpperCase();
        }
    }

    private static String releaseTypeName(int type) {
        // Type codes above 5 map to "-UNKNOWN-" and do not throw.
        switch (type) {
            case 0: return "-release-";
            case 1: return "-release-";
            case 2: return "-RC-";
            case 3: return "-test-";
            case 4: return "-debug-";
            case 5: return "-jtag-debug-";
            default: return "-UNKNOWN-";
        }
    }

    //////////////////////////////////////////////////////////////////////
    //
    // generic properties
    //
    //////////////////////////////////////////////////////////////////////

    public int getDeviceId() {
        // Generic getters and setters throw in the base class; a subclass overrides the ones its
        // device supports.
        throw new UnsupportedOperationException();
    }

    public InetAddress getAddress() {
        return null;
    }

    public NetworkConfig getSettings() {
        return null;
    }

    public String getName() {
        throw new UnsupportedOperationException();
    }

    public void setName(String name) throws IOException {
        throw new UnsupportedOperationException();
    }

    public String getPassword() {
        throw new UnsupportedOperationException();
    }

    public void setPassword(String password, boolean permanently) throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean hasAccessPassword() {
        return false;
    }

    public Properties getProperties() {
        return null;
    }

    public void writeProperties(Properties p, boolean permanently) throws IOException {
        throw new UnsupportedOperationException();
    }

    public void writeImage(byte[] b) {
        throw new UnsupportedOperationException();
    }

    public boolean supportsBlockTransfer() {
        return false;
    }

    public int getAuxIcon() {
        return 0;
    }

    public void setAuxIcon(int id) {
        throw new UnsupportedOperationException();
    }

    public boolean supportsGroups() {
        return false;
    }

    public String getGroup() {
        throw new UnsupportedOperationException();
    }

    public void setGroup(String name) throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean hasPanel() {
        return false;
    }

    public String getPanelName() {
        throw new UnsupportedOperationException();
    }

    public void setPanelName(String panelName) {
        throw new UnsupportedOperationException();
    }

    /** Whether the panel name is still blank, as on a new device (Device$Factory.addDevice names it). */
    public boolean hasDefaultName() {
        // The && short-circuits, so getPanelName, which throws in the base class, is called only
        // when hasPanel is true; a null or empty panel name both count as default.
        return hasPanel() && (getPanelName() == null || getPanelName().length() == 0);
    }

    public String getPanelKey() {
        throw new UnsupportedOperationException();
    }

    public void setPanelKey(String panelKey) {
        throw new UnsupportedOperationException();
    }

    public boolean supportsPdoMapping() {
        return false;
    }

    public int getAuxState() {
        return 0;
    }

    public int getHardwareType() {
        return 0;
    }

    /**
     * Returns an incoming connection, or <code>null</code> if the slot is empty.
     *
     * @param i index of incoming connection to get
     */
    protected Link getIncomingLink(int i) {
        // Base class has no incoming slots, so the connection collectors below find nothing until
        // a subclass overrides this.
        return null;
    }

    /**
     * Returns an outgoing connection, or <code>null</code> if the slot is empty.
     *
     * @param i index of outgoing connection to get
     */
    protected Route getOutgoingRoute(int i) {
        // Base class has no outgoing slots; subclasses return null for each empty slot.
        return null;
    }

    /**
     * Returns the index of the outgoing connection to the given address and port, or -1.
     */
    protected int findOutgoingIndex(InetAddress addressSource, int portSource) {
        // -1 means no match, which makes findOutgoingConnection return null.
        return -1;
    }

    /**
     * Number of outgoing connection slots, limited by the device.
     */
    public int getPageCount() {
        // Computed once per instance as min(firmware maximum, device revision); for example a
        // maximum of 16 and a revision of 8 give 8, and a later change to the revision is not
        // seen.
        if (cachedMaxPages == -1) {
            cachedMaxPages = Math.min(getMaxPageCount(), device.getRevision());
        }

        return cachedMaxPages;
    }

    public int getMaxPageCount() {
        return 0;
    }

    public void addOutgoingConnection(int parameter, int period, int port, InetAddress addr) {
        throw new UnsupportedOperationException();
    }

    public void clearOutgoingConnection(int i) {
        throw new UnsupportedOperationException();
    }

    public void setOutgoingConnectionPeriod(int i, int milli) {
        throw new UnsupportedOperationException();
    }

    /**
     * Number of incoming connection slots, limited by the device.
     */
    public int getParamCount() {
        if (cachedMaxParams == -1) {
            // Same caching as getPageCount but bounded by the device family code; with the base
            // maximum of 0 the loops over incoming slots never run.
            cachedMaxParams = Math.min(getMaxParamCount(), device.getFamilyCode());
        }

        return cachedMaxParams;
    }

    public int getMaxParamCount() {
        return 0;
    }

    public int addIncomingConnection(int index, int point) {
        throw new UnsupportedOperationException();
    }

    public void clearIncomingConnection(int index) {
        throw new UnsupportedOperationException();
    }

    public void clearAllConnections(boolean permanently) {
        throw new UnsupportedOperationException();
    }

    public void refreshConnections(BlockContainer container) {
        // The container argument is not used; every connection is cleared permanently, which
        // throws in the base class.
        clearAllConnections(true);
    }

    /**
     * Add all incoming and outgoing connections to a list.
     *
     * @param connections Target connection list
     */
    public void collectConnections(List connections) {
        // Incoming slots are collected first, keeping slot index i, then outgoing slots; the
        // outgoing period is multiplied by the device's default scale, so a stored period of 5
        // with scale 10 is reported as 50.
        for (int i = 0; i < getParamCount(); ++i) {
            Link c = getIncomingLink(i);
            
            if (c != null) {
                connections.add(new DestinationConnection(device, i, c.code));
            }
        }

        for (int i = 0; i < getPageCount(); ++i) {
            Route c = getOutgoingRoute(i);

            if (c != null) {
                connections.add(new IpSourceConnection(
                    device, i, c.parameter, c.period * device.getDefaultScale(), c.port, c.address
                    ));
            }
        }
    }

    /**
     * Collect the incoming connections with the given code.
     *
     * @param destination Code to match
     * @param connections Target connection list
     */
    public void collectIncomingConnections(int destination, List connections) {
        // Keeps only incoming slots whose code equals the destination, each with its original slot
        // index.
        for (int i = 0; i < getParamCount(); ++i) {
            Link c = getIncomingLink(i);

            if (c != null && c.code == destination) {
                connections.add(new DestinationConnection(device, i, c.code));
            }
        }
    }

    /**
     * Collect the outgoing connections from the given parameter.
     *
     * @param parameter Parameter to match
     * @param connections Target connection list
     */
    public void collectOutgoingConnections(int parameter, List connections) {
        // Keeps only outgoing routes that send the given parameter, with the period scaled the
        // same way as in collectConnections.
        for (int i = 0; i < getPageCount(); ++i) {
            Route c = getOutgoingRoute(i);

            if (c != null && c.parameter == parameter) {
                connections.add(new IpSourceConnection(
                    device, i, c.parameter, c.period * device.getDefaultScale(), c.port, c.address
                    ));
            }
        }
    }

    /**
     * Get the incoming connection at an index.
     *
     * @param index Index of connection to get
     */
    public DestinationConnection getIncomingConnection(int index) {
        // No range check is made here; out-of-range handling is left to the subclass's
        // getIncomingLink.
        Link c = getIncomingLink(index);

        if (c != null) {
            return new DestinationConnection(device, index, c.code);
        } else {
            return null;
        }
    }

    /**
     * Get the outgoing connection to an address and port.
     *
     * @param addrRemote Remote address
     * @param portRemote Remote port
     */
    public IpSourceConnection findOutgoingConnection(InetAddress addrRemote, int portRemote) {
        // Returns only the slot that findOutgoingIndex picks; use collectOutgoingMatching to get
        // every route to the same address and port.
        int i = findOutgoingIndex(addrRemote, portRemote);

        if (i >= 0) {
            Route c = getOutgoingRoute(i);

            if (c != null) {
                return new IpSourceConnection(
                    device, i, c.parameter, c.period * device.getDefaultScale(), c.port, c.address
                    );
            }
        }

        return null;
    }

    /**
     * Collect all outgoing connections to an address and port.
     *
     * @param addrRemote Remote address
     * @param portRemote Remote port
     * @param connections Target connection list
     */
    public void collectOutgoingMatching(InetAddress addrRemote, int portRemote, List connections) {
        for (int i = 0; i < getPageCount(); ++i) {
            Route c = getOutgoingRoute(i);

            // addrRemote must not be null because equals is called on it; a route whose address is
            // null simply does not match.
            if (c != null && addrRemote.equals(c.address) && portRemote == c.port) {
                connections.add(new IpSourceConnection(
                    device, i, c.parameter, c.period * device.getDefaultScale(), c.port, c.address
                    ));
            }
        }
    }

    //----------------------------------------------------------------------
    //
    // Firmware traits
    //
    //----------------------------------------------------------------------

    public int getTimeoutSeconds() {
        return 10;
    }

    public boolean isTransactional() {
        return false;
    }

    public boolean supportsPersistence() {
        return false;
    }

    public boolean supportsFirmwareUpdate() {
        return false;
    }

    public String getPlatformCode() {
        return "Unknown";
    }

    /**
     * The protocol code: -4 for the 1000, -5 for the 2000 and -7 for the 2100 firmware, 0 for
     * others; FunctionBlock takes it as the sheet block's type.
     */
    public int getProtocolCode() {
        return 0;
    }

    /**
     * Returns <code>true</code> if the specified firmware version is multicast-capable.
     *
     * @param fw Firmware version to check
     */
    public static boolean isMulticastCapable(int fw) {
        // 8448 is the first entry of IDS_EXTENDED, so every extended version and above counts as
        // multicast-capable, while legacy and standard versions do not.
        return (fw >= 8448);
    }

    public boolean isBatteryBacked() {
        return false;
    }

    public boolean supportsClockSetting() {
        // Delegates, so a subclass that reports the RTC flag also gets clock setting unless it
        // overrides this method too.
        return supportsRtcFlag();
    }

    public boolean supportsRtcFlag() {
        return false;
    }

    public long getClock() {
        throw new UnsupportedOperationException();
    }

    public void setClock(long clock) {
        throw new UnsupportedOperationException();
    }

    public boolean isFirmwareLocked() {
        return false;
    }

    /** The page option that allows value 2 at offset 9 of block types 303 and 304 (FunctionBlock). */
    public boolean isEnabled() {
        throw new UnsupportedOperationException("page option is not available: no part says which firmware setting it is");
    }

    /** Whether the link to the device is protected (encrypted); a firmware that has it says so. */
    public boolean isProtected() {
        return false;
    }

    /** The protected link's security flags (bit 2: not established). */
    public int getSecurityFlags() {
        return 0;
    }

    public boolean supportsTimezone() {
        return false;
    }

    // Features a firmware may offer; a subclass that has one says so.

    public boolean hasLegacyLink() {
        return false;
    }

    public boolean hasRemoteAccess() {
        return false;
    }

    public boolean hasExtendedPanel() {
        return false;
    }

    public boolean hasLog() {
        return false;
    }

    public boolean hasDisplayOrientation() {
        return false;
    }

    public boolean supportsLedSignal() {
        return false;
    }

    /** Flashes the device's signal LED for the given seconds (where supportsLedSignal). */
    public void signalLed(int seconds) {
        throw new UnsupportedOperationException();
    }

    public boolean supportsXio() {
        return false;
    }

    public boolean supportsSafeMode() {
        return false;
    }

    public boolean supportsLocalHost() {
        return false;
    }

    public boolean supportsMarshaledPoll() {
        return false;
    }

    public boolean isConfigEditable() {
        return false;
    }

    /** Whether getStatusFlags reports the device's status bits. */
    public boolean hasStatusFlags() {
        return false;
    }

    public int getStatusFlags() {
        return 0;
    }

    public String getTimezone() {
        throw new UnsupportedOperationException();
    }

    public void setTimezone(String timezone) throws UnsupportedEncodingException {
        throw new UnsupportedOperationException();
    }

    public boolean isReady() {
        return false;
    }

    public String getEventLog() throws UnsupportedEncodingException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void clearLog() {
        throw new UnsupportedOperationException();
    }

    /** Sets the display orientation: 0, 1, 2 or 3, in the order of the SET_DISPLAY_ORIENTATION_n strings. */
    public void setDisplayOrientation(int orientation) {
        throw new UnsupportedOperationException();
    }

    public void enterSafeMode() throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void writeXioFirmware(InputStream in, ProgressListener progress, boolean showingDialog) {
        throw new UnsupportedOperationException();
    }

    public void programRadioFirmware(InputStream in, ProgressListener progress, boolean showingDialog) {
        throw new UnsupportedOperationException();
    }

    /** Writes 0 to every parameter from first to last, inclusive. */
    public void zeroParameters(int first, int last) {
        // The loop includes both ends, and first greater than last writes nothing; each zero is
        // written by its own device call.
        for (int id = first; id <= last; id++) {
            device.zeroParam(id);
        }
    }

    public void setCapabilities(byte[] text) {
        throw new UnsupportedOperationException();
    }

    public int getProgramSize() {
        return 0;
    }

    public BlockContainer getProgram() {
        return null;
    }

    public ProgramStep getProgramStep(int index) {
        return null;
    }

    public void writeProgram(List steps) {
        throw new UnsupportedOperationException();
    }

    public void saveConfiguration() throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void saveConfigurationIfNeeded() throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    //////////////////////////////////////////////////////////////////////
    //
    // program listing
    //
    //////////////////////////////////////////////////////////////////////

    public void resetDevice() {}

    public void reset() {}

    /**
     * Iterator over the program steps.
     */
    public ProgramIterable iterateProgram() {
        // A new iterable is made on each call, so every walk below starts again from the first
        // program step.
        return new ProgramIterable(this);
    }

    /** Macros are groups of function blocks, so a firmware with a program takes them. */
    public boolean supportsMacros() {
        // The base getProgram returns null, so macros are off until a subclass supplies a program.
        return getProgram() != null;
    }

    public ArrayList findBlocks(int startAddr, boolean macroOnly) {
        // Passes find as false, so the matching macro's own block is not included.
        return findBlocks(startAddr, macroOnly, false);
    }

    /**
     * Collect the data blocks of the program at the given start address (0 for the main program).
     *
     * @param startAddr Starting address to match
     * @param macroOnly If the data views are included for the main program
     * @param find If the block of the matching macro itself is included
     */
    public ArrayList findBlocks(int startAddr, boolean macroOnly, boolean find) {
        // Walks the whole program once, tracking macro nesting with a stack and a depth counter:
        // data blocks are collected only while depth is 0, meaning the steps sit directly in the
        // listing being asked for.
        final ArrayList blocks = new ArrayList();

        if (macroOnly && startAddr == 0) {
            // Data views are added only for the main program (startAddr 0) and only when macroOnly
            // is set.
            blocks.addAll(device.getDataViews());
        }

        // depth 0 means the steps belong to the listing being collected
        int depth = (startAddr == 0 ? 0 : Integer.MIN_VALUE + 1);

        // sentinel entry so the stack is never empty
        Stack stack = new Stack();
        stack.push(new MacroStackEntry());

        int position = 0;

        for (ProgramStep step : (Iterable<ProgramStep>) iterateProgram()) {
            // This test runs before the macro handling below, so a macro step at depth 0 adds its
            // own block and then raises the depth for its contents.
            if (depth == 0 && step.isExecute()) {
                try {
                    // A block that cannot be built is logged and skipped, so the result can be
                    // shorter than the number of execute steps.
                    blocks.add(step.getDataBlock(getProgram()));
                } catch (Exception ex) {
                    Toolbox.logException(ex);
                }
            }

            if (step.isMacro()) {
                // Each macro pushes an entry holding its position, so the loop below can pop it at
                // the step where it ends.
                stack.push(new MacroStackEntry(position, step));
                ++depth;

                // The start address is the macro's execute address plus 8192; for example a macro
                // whose execute address is 100 matches startAddr 8292, and its inner steps are
                // then at depth 0.
                if (step.getExecuteAddress() + 8192 == startAddr) {
                    depth = 0;

                    // With find set, the matching macro's own block is added as well; it was not
                    // added above because depth was still negative at that point.
                    if (find) {
                        try {
                            blocks.add(step.getDataBlock(getProgram()));
                        } catch (Exception ex) {
                            Toolbox.logException(ex);
                        }
                    }
                }
            }

            // pop the macros that end at this step
            while (position == ((MacroStackEntry)stack.peek()).getExitIndex()) {
                // Several macros can end at the same step, so the loop keeps popping until the top
                // entry's exit index differs from the current position.
                stack.pop();
                --depth;
                // Leaving the matching macro sends depth below 0, and it is reset far negative by
                // the stack size. Trace: start at MIN+1, outer macro gives MIN+2, matching inner
                // macro gives MIN+3 and then 0; the inner exit gives -1, reset to MIN+2 with two
                // entries left; the outer exit gives MIN+1.
                if (depth < 0) depth = Integer.MIN_VALUE + stack.size();
            }

            // Position counts every step, nested ones included, which is the same numbering that
            // the stack entries' exit indices are compared against.
            ++position;
        }

        return blocks;
    }

    /**
     * Collect the steps of the program at the given start address (0 for the main program).
     *
     * @param startAddr starting address to match
     * @see #findBlocks
     */
    public ArrayList getBlockContents(int startAddr) {
        // Uses the same depth and stack walk as findBlocks but collects every ProgramStep at depth
        // 0, not only execute steps, and adds neither data views nor data blocks.
        final ArrayList blocks = new ArrayList();

        int depth = (startAddr == 0 ? 0 : Integer.MIN_VALUE + 1);

        // sentinel entry so the stack is never empty
        Stack stack = new Stack();
        stack.push(new MacroStackEntry());

        int position = 0;

        for (ProgramStep step : (Iterable<ProgramStep>) iterateProgram()) {
            if (depth == 0) {
                // The step is added before the macro check, so the matching macro step itself is
                // left out because depth becomes 0 only after it.
                blocks.add(step);
            }
            if (step.isMacro()) {
                stack.push(new MacroStackEntry(position, step));
                ++depth;

                if (step.getExecuteAddress() + 8192 == startAddr) {
                    depth = 0;
                }
            }

            // pop the macros that end at this step
            while (position == ((MacroStackEntry)stack.peek()).getExitIndex()) {
                stack.pop();
                --depth;
                if (depth < 0) depth = Integer.MIN_VALUE + stack.size();
            }

            ++position;
        }

        return blocks;
    }

    public ArrayList getBlockItems(int startAddr) {
        // Leaves the macro header step out of the result.
        return getBlockItems(startAddr, false);
    }

    /**
     * The program steps of an SFD page filter: every step for no filter (0), else the steps of the
     * macro at that start address.
     */
    public List getStepsOnPage(int filter) {
        // A non-zero filter returns the getExecuteSize steps that follow the matching macro; 0
        // returns every step in program order.
        if (filter != 0) {
            return getBlockItems(filter);
        }
        ArrayList steps = new ArrayList();
        for (ProgramStep step : (Iterable<ProgramStep>) iterateProgram()) {
            steps.add(step);
        }
        return steps;
    }

    /**
     * Collect the steps following the macro at the given start address.
     *
     * @param startAddr Starting address to match
     * @param includeHeader If the macro step itself is included
     * @see #findBlocks
     */
    public ArrayList getBlockItems(int startAddr, boolean includeHeader) {
        final ArrayList items = new ArrayList();

        int itemCount = 0;

        // Unlike getBlockContents this ignores nesting: it just takes the next getExecuteSize
        // steps in order, whatever their depth.
        for (ProgramStep step : (Iterable<ProgramStep>) iterateProgram()) {
            // This check comes before the macro test, so the header does not use up the count;
            // with an execute size of 3 the three steps after the header are returned.
            if (itemCount > 0) {
                items.add(step);
                --itemCount;
            }

            if (step.isMacro()) {
                // A second matching macro inside the range resets the count, so collection runs on
                // from that point.
                if (step.getExecuteAddress() + 8192 == startAddr) {
                    itemCount = step.getExecuteSize();
                    if (includeHeader) items.add(step);
                }
            }
        }

        return items;
    }

    //////////////////////////////////////////////////////////////////////
    //
    // device operations
    //
    //////////////////////////////////////////////////////////////////////

    public UserData getUserData() {
        return null;
    }

    public byte[] getUserAreaBytes() {
        return null;
    }

    public void uploadImage(byte[] image) throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    public int getMemorySize() {
        return 0;
    }

    public int requestStatus() throws IOException {
        return 0;
    }

    public boolean supportsPersistentMemory() {
        return false;
    }

    public int requestValues(List ids) throws IOException {
        throw new UnsupportedOperationException();
    }

    public boolean isUpdaterRunning() {
        return false;
    }

    public String getUpdaterStatus() {
        return "not supported for this firmware class";
    }

    public void resetLock() {
        throw new UnsupportedOperationException();
    }

    public boolean isSpecialLayout() {
        return false;
    }

    public boolean supportsExtendedMode() {
        return false;
    }

    public boolean supportsVerify() {
        return false;
    }

    /** Whether the bundled firmware loads on this device without the compatibility warning. */
    public boolean isCompatible() {
        return true;
    }

    public boolean isCompatibleImage(byte[] image) {
        return false;
    }

    public void loadRecoveryFirmware(InputStream in, ProgressListener progress, boolean validateFirmware,
                                     boolean overrideChecks) {
        throw new UnsupportedOperationException();
    }

    public void enterBootloader() throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void exitBootloader() throws IOException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    public void flashBundledFirmware() {
        throw new UnsupportedOperationException();
    }

    public boolean supportsFirmwareRecovery() {
        return false;
    }

    public void loadFirmwareFromStream(InputStream in, ProgressListener progress, boolean override) {
        throw new UnsupportedOperationException();
    }

    public boolean needsRadioUpdate() {
        return false;
    }

    public InputStream getRadioFirmwareStream() {
        return null;
    }

    public void programFirmware(InputStream in, ProgressListener progress, boolean override) {
        throw new UnsupportedOperationException();
    }

    public boolean isBootloaderOutdated() {
        return false;
    }

    public InputStream getFirmwareStream() {
        return null;
    }

    public void writeFirmwareImage(InputStream in, ProgressListener progress, boolean override) {
        throw new UnsupportedOperationException();
    }

    public String getManufacturingInfo() throws UnsupportedEncodingException {
        throw new UnsupportedOperationException();
    }

    public void writeManufacturingData(
        int result, int passNumber, int hardwareRevision, XioType type, String operator, boolean testedOverTCPIP
        ) {
        throw new UnsupportedOperationException();
    }

    public int getSerialNumber() {
        throw new UnsupportedOperationException();
    }

    public void writeCalibration(byte[] bs, boolean write, FactoryLogger log) {
        throw new UnsupportedOperationException();
    }

    public boolean hasEnvironmentalData() {
        return false;
    }

    /**
     * Returns <code>true</code> if the firmware is at least the latest known version.
     */
    public boolean isFirmwareUpToDate() {
        // Compares the major version, so 0x830 is checked as 0x83 against the latest version
        // Toolbox reports for this firmware.
        return getMajorVersion() >= Toolbox.getLatestFirmwareVersion(this);
    }

    public String getFirmwareVersionStatus() {
        try {
            // Any failure, for example from the version lookup or the string table, gives an empty
            // status instead of an exception.
            return isFirmwareUpToDate() ? Toolbox.getString("FW_VERS_UP_TO_DATE") : Toolbox.getString("FW_VERS_OUT_OF_DATE");
        } catch (Exception e) {
            return "";
        }
    }

    public String readStatusReport() throws IOException {
        return "";
    }

    public String getStatusSummary() {
        return "";
    }

    /** The program object-capacity report; a firmware with an object store overrides it. */
    public String getObjectUsageReport() {
        return "";
    }

    /**
     * Send a connection change event to a parameter and its peer.
     */
    protected void notifyParameterOfConnectionChange(int key) {
        // The same event code 21 goes to the parameter and, if set, to its peer; an unknown key is
        // only logged at fine level.
        Parameter p = device.getParameter(key);

        if (p != null) {
            p.fireEvent(new DeviceEvent(this, 21));
            if (p.peer != null) {
                p.peer.fireEvent(new DeviceEvent(this, 21));
            }
        } else {
            Toolbox.logFine("Firmware.notifyParameterOfConnectionChange(): unable to find parameter " + key + " in " + device);
        }
    }

    public boolean supportsReleaseSlot() {
        return false;
    }

    public void releaseSlot(int virtualSlot) {
        // Sends operation 30 whether or not supportsReleaseSlot is true.
        sendReleaseSlot(virtualSlot);
    }

    public boolean isOutgoingAccessible() {
        return false;
    }

    public void onSlotChanged(int type) {
    }

    public boolean hasBackingStore() {
        return false;
    }

    public boolean isPersistent() {
        return false;
    }

    public File getBackingStore() {
        return null;
    }

    public void setBackingStore(File f) throws FirmwareException, IOException {
        throw new UnsupportedOperationException();
    }

    public boolean isModified() {
        return false;
    }

    public boolean showEditor() throws FirmwareException, UnsupportedFlavorException, IOException, 
                                       IllegalAccessException, InstantiationException, InterruptedException,
                                       NoSuchMethodException, InvocationTargetException, URISyntaxException,
                                       InvalidKeyException, NoSuchAlgorithmException, ParseException,
                                       BackingStoreException, InvalidPreferencesFormatException, BadPaddingException,
                                       IllegalBlockSizeException, NoSuchPaddingException, BadLocationException,
                                       ParserConfigurationException, TransformerException, SAXException {
        // The base class opens no editor and reports true.
        return true;
    }

    public void syncState() {}

    public String getObjectDump(boolean shortReport) throws UnsupportedEncodingException, InterruptedException {
        return "Object Data is not supported in this device";
    }

    public void requestStatusMessages(boolean start, boolean query) {
        throw new UnsupportedOperationException();
    }

    /**
     * Re-apply the current value of a parameter that is notifying.
     *
     * @param key Key for parameter that changed
     */
    protected void notifyParameterOfChange(int key) {
        // Only parameters that are notifying are touched; setting the value to itself goes through
        // setValue again without changing the value.
        Parameter p = device.getParameter(key);

        if (p != null && p.isNotifying()) {
            p.setValue(p.getValue());
        }
    }

    public boolean supportsDiagnostics() {
        return false;
    }

    public boolean supportsExtendedInfo() {
        return false;
    }

    public void syncWithDevice() {}

    public void onMenuBuild(JMenu menu) {}

    public boolean supportsFirmwareUpdate2() {
        return false;
    }

    /**
     * Returns the max block size sent to the device in bytes.
     */
    public int getMaxBlockSize() {
        // 512 bytes unless a subclass allows larger blocks.
        return 512;
    }

    /**
     * Copy connections from another device.
     */
    public void copyConnectionsFrom(Firmware new_firmware_device) {
        // Slot counts are read from the source firmware, so the copy spans the source's slots; the
        // target's add methods decide what is accepted.
        for (int i = 0; i < new_firmware_device.getParamCount(); ++i) {
            Link c = new_firmware_device.getIncomingLink(i);

            if (c != null) {
                // Incoming connections keep their slot index from the source.
                addIncomingConnection(i, c.code);
            }
        }

        for (int i = 0; i < new_firmware_device.getPageCount(); ++i) {
            Route c = new_firmware_device.getOutgoingRoute(i);

            if (c != null) {
                // Outgoing routes pass the period in raw device units, not multiplied by
                // getDefaultScale as the collectors do, and the target chooses the slot.
                addOutgoingConnection(c.parameter, c.period, c.port, c.address);
            }
        }
    }

    /**
     * Read until the buffer is full or EOF is reached.
     *
     * @param in source input stream
     * @param buffer target buffer
     * @return number read, may be less than buffer length if EOF is reached.
     * @throws IOException on I/O error
     */
    public static int readFully(InputStream in, byte[] buffer) throws IOException {
        // Example: a 10-byte buffer filled by reads of 4 and then 6 bytes returns 10; reaching end
        // of stream after 4 returns 4.
        int total = 0;
        int count;

        // total < length is tested first, so an empty or full buffer returns without calling read
        // again.
        while (total < buffer.length && (count = in.read(buffer, total, buffer.length - total)) != -1) {
            total += count;
        }

        return total;
    }

    public void setSerialNumberInstance(int guidr, int reg_0202_old) {
        throw new UnsupportedOperationException();
    }

    /*
     * Messaging.
     */

    /**
     * Poll the device status and verify the checksum.
     */
    protected byte[] pollStatus() {
        // The 16-byte request carries operation 4 and expects a reply with operation 5; the reply
        // is checked before it is returned.
        byte[] poll = new byte[16];
        poll[3] = -126;
        poll[4] = 4;

        byte[] ret = sendAndReceive(poll);
        checkPollChecksum(ret);

        return ret;
    }

    /**
     * Verify the two trailing checksum bytes of a poll response.
     *
     * @param data Data returned by the poll command
     */
    @SneakyThrows
    protected void checkPollChecksum(byte[] data) {
        // Worked example: an 8-byte reply with bytes 4 and 5 equal to 1 and 2 gives sum 3 and sum2
        // 3 (added at odd index 5), so bytes 6 and 7 must both be 3.
        int sum = 0;
        int sum2 = 0;

        for (int i = 4; i < data.length - 2; ++i) {
            sum += data[i] & 0xff;
            // sum2 adds the running sum once at every odd index, so changing the order of bytes
            // changes the second check byte even when the first one still matches.
            if ((i & 1) == 1) sum2 += sum;
        }

        if ((sum & 0xff) != (data[data.length - 2] & 0xff) || (sum2 & 0xff) != (data[data.length - 1] & 0xff)) {
            throw new Exception(Toolbox.getString("ERR_BAD_POLL_CHECKSUM"));
        }
    }

    protected void releaseSession() {
        // Operation 6 ends the session; the directory address is unlocked after the exchange
        // returns, and an exception from it skips the unlock.
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 6;
        sendAndReceive(a);

        Directory.unlockAddress(this);
    }

    protected void startSession() {
        // The address is locked before the start command and unlocked again if the start fails.
        Directory.lockAddress(this);

        // Operation 8 opens the session, and sendAndReceive waits for the reply with operation 9.
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 8;
        try {
            sendAndReceive(a);
        } catch (Throwable t) {
            Directory.unlockAddress(this);
            throw t;
        }
    }

    protected void closeSession() {
        // Operation 10 closes the session opened by startSession; commitTransaction relies on this
        // to unlock.
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 10;
        try {
            sendAndReceive(a);
        } finally {
            // The unlock happens after the close exchange, whether or not it succeeds.
            Directory.unlockAddress(this);
        }
    }

    protected byte[] getTransactionLock() {
        // Base class has no transaction lock.
        return null;
    }

    /** dwM7-D test set command (1 setup, 2 mode, 255 teardown); 0 or a negative error code. */
    public int sendTestSetCommand(int command, int options) throws IOException {
        throw new IOException("dwM7-D test set command is not available: no part gives its packet");
    }

    /**
     * Asynchronous form of readDeviceValue: the packet goes through Device.sendViaPort and the
     * reply, with operation 17, is picked out by isStatusReply.
     */
    protected int requestDeviceValue(int port, PacketReceiver bleReceiver) throws IOException {
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 16;
        a[5] = Device.highByte(port);
        a[6] = Device.lowByte(port);

        return Device.sendViaPort(a, device, bleReceiver);
    }

    protected boolean isStatusReply(byte[] ba) {
        // Checks only header bytes 3 and 4, so the array must be at least 5 bytes long.
        return ba[3] == -126 && ba[4] == 17; 
    }

    protected int readDeviceValue(int key) {
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 16;
        a[5] = Device.highByte(key);
        a[6] = Device.lowByte(key);

        // Synchronous form using the same operation 16; the reply byte at 5 is returned as 0 to
        // 255.
        byte[] b = sendAndReceive(a);
        return b[5] & 0xff;
    }

    protected void writeDeviceValue(int addr, int value) {
        byte[] a = new byte[16];
        a[3] = -126;
        // Only the low byte of value is sent; for example 0x1FF is written as 0xFF.
        a[4] = 18;
        a[5] = Device.highByte(addr);
        a[6] = Device.lowByte(addr);
        a[7] = (byte)value;

        sendAndReceive(a);
    }

    protected void writePair(int addr, int value) {
        byte[] a = new byte[16];
        a[3] = -126;
        // Address and value are one byte each; writeDualValue uses the same operation 22 with
        // two-byte little-endian fields.
        a[4] = 22;
        a[5] = (byte)addr;
        a[6] = (byte)value;

        sendAndReceive(a);
    }

    protected int readWord(int addr) {
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 24;
        a[5] = Device.highByte(addr);
        a[6] = Device.lowByte(addr);

        byte[] b = sendAndReceive(a);
        // The word is taken from reply bytes 5 and 6 through Device.combineBytes.
        return Device.combineBytes(b[5], b[6]);
    }

    protected int requestConfig(PacketReceiver bleReceiver) throws IOException {
        // Operation 32 sent asynchronously; the reply with operation 33 is recognised by
        // isConfigReply, and readBytes sends the same operation synchronously.
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 32;

        return Device.sendViaPort(a, device, bleReceiver);
    }

    protected boolean isConfigReply(byte[] ba) {
        return ba[3] == -126 && ba[4] == 33; 
    }

    protected byte[] readValues(int[] parameters) {
        // Packet size is 6 plus two bytes per id; for example ids 0x0102 and 0x0304 give a[5]=2
        // followed by bytes 01 02 03 04. The count is one byte, so more than 255 ids wraps.
        byte[] a = new byte[2 * parameters.length + 6];
        a[3] = -126;
        a[4] = 104;
        a[5] = (byte)parameters.length;

        int index = 6;

        for (int i = 0; i < parameters.length; ++i) {
            a[index++] = (byte)(parameters[i] >>> 8);
            a[index++] = (byte)parameters[i];
        }

        return sendAndReceive(a);
    }

    /**
     * Read the values of the given parameters with one marshaled poll.
     */
    @SneakyThrows
    protected ArrayList readParameters(int[] addresses) {
        ArrayList parameterValues = new ArrayList();

        // One marshaled poll is sent for all the addresses and each slot is then parsed; slots
        // that fail to parse are skipped without error.
        byte[] response = readValues(addresses);

        for (int i = 0; i < addresses.length; ++i) {
            ParameterValue v = parseParameterValue(response, i);

            if (v != null) {
                // Throws when a parsed value does not belong to the address asked for at that
                // slot.
                if (v.parameter.id != addresses[i]) {
                    throw new Exception("id mismatch in marshaled poll");
                }
                parameterValues.add(v);
            }
        }

        return parameterValues;
    }

    protected int requestValues(PacketReceiver responseListener, List parameters) throws IOException {
        // Builds the same operation-104 packet as readValues, from a list of Integer addresses,
        // but sends it asynchronously; the reply with operation 105 is matched by isPollReply.
        int count = parameters.size();
        byte[] a = new byte[2 * count + 6];
        a[3] = -126;
        a[4] = 104;
        a[5] = (byte)count;

        int index = 6;

        for (Integer item : (List<Integer>) parameters) {
            int address = item;
            a[index++] = (byte)(address >>> 8);
            a[index++] = (byte)address;
        }

        return Device.sendViaPort(a, device, responseListener);
    }

    protected boolean isPollReply(byte[] ba) {
        return ba[3] == -126 && ba[4] == 105; 
    }

    protected byte[] extractBytes(byte[] ba, int length) {
        byte[] b = new byte[length];
        // Copies from offset 5, just after the header; length must not run past the end of ba.
        System.arraycopy(ba, 5, b, 0, length);

        return b;
    }

    protected int readByteAt(byte[] ba, int i) {
        // Payload index i is ba[i + 5]; a reply too short for it gives 0, for example i = 2 needs
        // at least 8 bytes.
        if (ba.length >= i + 6) {
            return ba[i + 5] & 0xff;
        } else {
            return 0;
        }
    }

    protected int readFlagByte(byte[] ba) {
        // Returns the byte at offset 13 as 0 to 255, or 0 for a shorter reply.
        if (ba.length > 13) {
            return ba[13] & 0xff;
        } else {
            return 0;
        }
    }

    protected ParameterValue parseParameterValue(byte[] ba, int index) {
        ParameterValue parameterValue = null;

        // Each 4-byte entry holds a parameter id in its first two bytes and data in its last two,
        // starting at offset 14 plus 4 times index; an id of 0 or an unknown parameter gives null.
        if (ba.length > index * 4 + 17) {
            int parameterId = Device.combineBytes(ba[4 * index + 14], ba[4 * index + 15]);

            if (parameterId != 0) {
                Parameter parameter = this.device.getParameter(parameterId);

                if (parameter != null) {
                    // The word count comes from the device's program size, so every parameter on
                    // the device is parsed with the same size.
                    int size = parameter.device.program.getSize();

                    if (ba.length > index * 4 + size + 15) {
                        byte[] data = new byte[size];

                        for (int i = 0; i < size / 2; ++i) {
                            int byteParameterId = Device.combineBytes(ba[4 * index + 4 * i + 14], ba[4 * index + 4 * i + 15]);

                            // Each following entry must carry the next id, parameterId + i; any
                            // gap rejects the whole value and is printed only when debug is on.
                            if (byteParameterId != parameterId + i) {
                                if (Capabilities.isDebugEnabled()) {
                                    System.out.println("Unexpected ID in marshaled poll response: expected " + (parameterId + i) + " but received " + byteParameterId);
                                }
                                return null;
                            }

                            // words arrive in reverse order
                            int p = size / 2 - (i + 1);
                            // Worked example, size 4 at index 0: ids must be at 14-15 and 18-19,
                            // data[0..1] comes from entry p=1 at 20-21, and data[2..3] from entry
                            // p=0 at 16-17.
                            data[2 * i] = ba[4 * index + 4 * p + 16];
                            data[2 * i + 1] = ba[4 * index + 4 * p + 17];
                        }

                        parameterValue = new ParameterValue(parameter, data);
                    }
                }
            }
        }

        return parameterValue;
    }

    protected byte[] readBytes(int amount) {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 32;

        // Synchronous operation 32, the same code as requestConfig; the first amount payload bytes
        // are returned.
        byte[] b = sendAndReceive(a);
        byte[] c = new byte[amount];
        System.arraycopy(b, 5, c, 0, amount);

        return c;
    }

    protected byte[] readCountedBytes(int addr) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 112;
        a[5] = (byte)addr;

        byte[] b = sendAndReceive(a);

        // The count uses the low four bits of b[5] and all of b[6]; for example 0x31, 0x04 gives
        // 0x104 = 260, and 262 bytes are returned, including the two count bytes.
        int count = ((b[5] & 0x0f) << 8) | (b[6] & 0xff);
        byte[] c = new byte[count + 2];
        System.arraycopy(b, 5, c, 0, c.length);
        return c;
    }

    protected void writeBlob(int addr, byte[] data) {
        // Only the low byte of addr is sent; the data length goes big-endian in bytes 6 and 7,
        // followed by the data.
        byte[] a = new byte[data.length + 8];
        a[3] = -126;
        a[4] = 114;
        a[5] = (byte)addr;
        a[6] = (byte)(data.length >> 8);
        a[7] = (byte)data.length;
        System.arraycopy(data, 0, a, 8, data.length);

        sendAndReceive(a);
    }

    protected void finishSession() {
        byte[] a = new byte[16];
        a[3] = -126;
        a[4] = 120;
        // Operation 120 ends the session; the unlock comes after a successful exchange, as in
        // releaseSession.
        sendAndReceive(a);

        Directory.unlockAddress(this);
    }

    protected void writeString(String text) throws UnsupportedEncodingException {
        // The text is sent as UTF-8 with no length field, so the packet length marks its end;
        // operation 126 is the same code readMultipleRegisters uses.
        byte[] string_data = text.getBytes("UTF-8");
        byte[] a = new byte[5 + string_data.length];
        a[3] = -126;
        a[4] = 126;

        System.arraycopy(string_data, 0, a, 5, string_data.length);
        sendAndReceive(a);
    }

    public byte[] readMemory(int address, int length) {
        byte[] a = new byte[7];
        a[3] = -126;
        // Operation -122 means sendAndReceive expects -121 in the reply; address and length are
        // truncated to one byte each.
        a[4] = -122;
        a[5] = (byte)address;
        a[6] = (byte)length;

        byte[] b = sendAndReceive(a);

        // The returned length comes from reply bytes 5 and 6, high byte first, and the data starts
        // at byte 7, not at the requested length.
        byte[] c = new byte[((b[5] & 0xff) << 8) | (b[6] & 0xff)];
        System.arraycopy(b, 7, c, 0, c.length);
        return c;
    }

    protected byte[] readRange(int page, int address, int length) {
        byte[] a = new byte[8];
        a[3] = -126;
        a[4] = 34;
        a[5] = (byte)page;
        a[6] = (byte)address;
        a[7] = (byte)length;

        byte[] b = sendAndReceive(a);

        // length + 1 bytes are copied from offset 5, one more than the requested length.
        byte[] c = new byte[length + 1];
        System.arraycopy(b, 5, c, 0, length + 1);
        return c;
    }

    protected int writeRange(int page, int address, byte[] data) {
        byte[] a = new byte[data.length + 8];
        a[3] = -126;
        a[4] = 36;
        a[5] = (byte)page;
        a[6] = (byte)address;
        a[7] = (byte)data.length;
        System.arraycopy(data, 0, a, 8, data.length);

        // The status byte from reply offset 5 is returned as 0 to 255.
        return sendAndReceive(a)[5] & 0xff;
    }

    protected void resetCounters() {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 38;
        sendAndReceive(a);
    }

    protected long getDeviceTime() {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 40;

        // Decoding is left to the subclass's readTimestamp from reply offset 5; the base version
        // returns 0.
        return readTimestamp(sendAndReceive(a), 5);
    }

    protected void writeTime(long time) {
        // The packet length follows the subclass's encodeTimestamp output.
        byte[] data = encodeTimestamp(time);
        byte[] a = new byte[data.length + 5];
        a[3] = -126;
        a[4] = 42;
        System.arraycopy(data, 0, a, 5, data.length);

        sendAndReceive(a);
    }

    protected byte[] readExtraPage(int addr) {
        byte[] a = new byte[7];
        a[3] = -126;
        a[4] = 48;
        a[5] = Device.highByte(addr);
        a[6] = Device.lowByte(addr);

        byte[] b = sendAndReceive(a);
        // Exactly 264 bytes are copied from offset 5; the reply must be at least 269 bytes long.
        byte[] c = new byte[264];
        System.arraycopy(b, 5, c, 0, 264);

        return c;
    }

    protected void writeConnection(
        int index, int type, int period, int changeCondition, InetAddress addr
        ) {
        // Layout: index, type high and low, period, change condition, then the address copied from
        // offset 10, leaving room for four bytes in the 14-byte packet.
        byte[] a = new byte[14];
        a[3] = -126;
        a[4] = 52;
        a[5] = (byte)index;
        a[6] = Device.highByte(type);
        a[7] = Device.lowByte(type);
        a[8] = (byte)period;
        a[9] = (byte)changeCondition;
        Device.copyAddressInto(addr, a, 10);

        sendAndReceive(a);
    }

    protected void writeConnectionSlot(int index, int slot) {
        // The slot goes high byte first, through Device.highByte and Device.lowByte.
        byte[] a = new byte[8];
        a[3] = -126;
        a[4] = 54;
        a[5] = (byte)index;
        a[6] = Device.highByte(slot);
        a[7] = Device.lowByte(slot);

        sendAndReceive(a);
    }

    protected byte readBlock320(byte[] b) {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 56;

        byte[] c = sendAndReceive(a);
        // 320 data bytes start at offset 5, and the status byte after them is at 5 + 320 = 325.
        System.arraycopy(c, 5, b, 0, 320);

        return c[325];
    }

    protected void readSector512(int index, byte[] b) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 58;
        a[5] = (byte)index;

        // The sector lands at index * 512 in b, so b must hold (index + 1) * 512 bytes.
        System.arraycopy(sendAndReceive(a), 5, b, index * 512, 512);
    }

    protected void readHeader160(byte[] b) {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 60;

        System.arraycopy(sendAndReceive(a), 5, b, 0, 160);
    }

    protected byte readBlock256(byte[] b) {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 62;

        byte[] c = sendAndReceive(a);
        System.arraycopy(c, 5, b, 0, 256);

        // Status follows the 256 data bytes, at 5 + 256.
        return c[261]; // status
    }

    protected byte readSectorStatus(int index, byte[] b) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 64;
        a[5] = (byte)index;

        byte[] c = sendAndReceive(a);
        // Like readSector512, but the status byte after the data, at 5 + 512 = 517, is returned.
        System.arraycopy(c, 5, b, index * 512, 512);

        return c[517]; // status
    }

    protected byte readPage256(int addr, byte[] b) {
        byte[] a = new byte[7];
        a[3] = -126;
        a[4] = 66;
        // The page number goes low byte first here, the reverse of the helpers that use
        // Device.highByte.
        a[5] = (byte)addr;
        a[6] = (byte)(addr >>> 8);

        byte[] c = sendAndReceive(a);
        // Worked example: page 3 fills b[768..1023], so b must cover the whole page range being
        // read.
        System.arraycopy(c, 5, b, addr * 256, 256);

        return c[261]; // status
    }

    protected void writeBlock256(byte[] data) {
        // 261 bytes are 5 header bytes plus the first 256 bytes of data.
        byte[] a = new byte[261];
        a[3] = -126;
        a[4] = 70;
        System.arraycopy(data, 0, a, 5, 256);

        sendAndReceive(a);
    }

    protected void writeSector512(int index, byte[] data) {
        byte[] a = new byte[518];
        a[3] = -126;
        a[4] = 72;
        a[5] = (byte)index;
        // 518 bytes are 6 header bytes plus the 512-byte sector taken from data at index * 512.
        System.arraycopy(data, index * 512, a, 6, 512);

        sendAndReceive(a);
    }

    protected void writePage256(int addr, byte[] data) {
        byte[] a = new byte[263];
        a[3] = -126;
        a[4] = 74;
        a[5] = (byte)addr;
        a[6] = (byte)(addr >>> 8);
        // 263 bytes are 7 header bytes plus 256 bytes taken from data at addr * 256, with the page
        // number sent low byte first.
        System.arraycopy(data, addr * 256, a, 7, 256);

        sendAndReceive(a);
    }

    protected void writeHeader(byte[] data) {
        byte[] a = new byte[13];
        a[3] = -126;
        a[4] = 76;
        // Only the first 8 bytes of data are sent.
        System.arraycopy(data, 0, a, 5, 8);

        sendAndReceive(a);
    }

    protected void commitPage() {
        byte[] a = new byte[5];
        a[3] = -126;
        // Operation 78 commits the pending writes; commitTransaction sends it inside a session.
        a[4] = 78;

        sendAndReceive(a);
    }

    protected void clearPage() {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 80;

        sendAndReceive(a);
    }

    protected void writeAuxBlock(byte[] data) {
        byte[] a = new byte[data.length + 5];
        a[3] = -126;
        a[4] = 82;
        System.arraycopy(data, 0, a, 5, data.length);

        sendAndReceive(a);
    }

    protected void writeFlag(int flag) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 110;
        // Sends the flag as one byte.
        a[5] = (byte)flag;

        sendAndReceive(a);
    }

    protected byte[] sendQuery(byte ident) {
        // A null data array sends only the query id.
        return sendQuery(ident, (byte[])null);
    }

    /**
     * Send a query with optional parameters and return the response payload.
     *
     * @param ident Query ID
     * @param data Optional parameters, may be <code>null</code>
     */
    protected byte[] sendQuery(byte ident, byte[] data) {
        // Packet size is 6 plus the data length; the id sits at 5 and the data from 6, so ident 21
        // with two data bytes makes an 8-byte packet.
        byte[] a = new byte[6 + (data == null ? 0 : data.length)];
        a[3] = -126;
        a[4] = 108;
        a[5] = ident;

        if (data != null) {
            System.arraycopy(data, 0, a, 6, data.length);
        }

        byte[] b = sendAndReceive(a);

        // logTraffic prints only when firmware-load logging is switched on in the preferences.
        logTraffic(a, b);

        // payload follows the 5-byte header
        byte[] c = new byte[b.length - 5];
        // The payload length is the reply length minus the 5-byte header.
        System.arraycopy(b, 5, c, 0, c.length);

        return c;
    }

    /**
     * Same as {@link #sendQuery(byte)} except takes a complete data block.
     */
    protected byte[] sendQueryBytes(byte[] data) {
        // data[0] takes the place of the query id at offset 5, and this path is not logged.
        assert data != null;

        byte[] a = new byte[5 + data.length];
        a[3] = -126;
        a[4] = 108;
        System.arraycopy(data, 0, a, 5, data.length);

        byte[] b = sendAndReceive(a);

        // payload follows the 5-byte header
        byte[] c = new byte[b.length - 5];
        System.arraycopy(b, 5, c, 0, c.length);

        return c;
    }

    protected void writeSlot(int slotIndex) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 84;
        // Slot index is one byte; operation 84.
        a[5] = (byte)slotIndex;

        sendAndReceive(a);
    }

    protected void resetSlots() {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 90;

        sendAndReceive(a);
    }

    protected void setSlot(int slotIndex) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 96;
        // Operation 96 with a one-byte slot index; clearSlots and resetSlots take no arguments.
        a[5] = (byte)slotIndex;

        sendAndReceive(a);
    }

    protected void clearSlots() {
        byte[] a = new byte[5];
        a[3] = -126;
        a[4] = 98;

        sendAndReceive(a);
    }

    protected int readRegister(int addr, int amt) {
        byte[] a = new byte[10];
        a[3] = -126;
        a[4] = 28;
        a[5] = (byte)addr;
        // amt goes little-endian in bytes 6 to 9, while addr is only one byte.
        a[6] = (byte)amt;
        a[7] = (byte)(amt >>> 8);
        a[8] = (byte)(amt >>> 16);
        a[9] = (byte)(amt >>> 24);

        byte[] b = sendAndReceive(a);
        // The result is read little-endian from bytes 5 to 8; for example 01 00 00 00 gives 1.
        return ((b[8] & 0xff) << 24) | ((b[7] & 0xff) << 16) | ((b[6] & 0xff) << 8) | (b[5] & 0xff);
    }

    @SneakyThrows
    public int[] readMultipleRegisters(int[] registers) {
        // Each register number goes big-endian in four bytes after a one-byte count, so more than
        // 255 registers wraps the count.
        byte[] a = new byte[4 * registers.length + 6];
        a[3] = -126;
        a[4] = 126;
        a[5] = (byte)registers.length;

        for (int i = 0; i < registers.length; ++i) {
            a[4 * i + 6] = (byte)(registers[i] >>> 24);
            a[4 * i + 7] = (byte)(registers[i] >>> 16);
            a[4 * i + 8] = (byte)(registers[i] >>> 8);
            a[4 * i + 9] = (byte)registers[i];
        }

        byte[] b = sendAndReceive(a);
        // The reply's count byte must equal the request's, otherwise the exception is thrown.
        if (b[5] != a[5]) throw new Exception("directDebug count mismatch " + b[5]);

        // Values are read big-endian, 4 bytes each from offset 6, the same layout as the request.
        int[] c = new int[b[5] & 0xff];
        for (int i = 0; i < c.length; ++i) {
            c[i] = ((b[4 * i + 6] & 0xff) << 24) | ((b[4 * i + 7] & 0xff) << 16) | ((b[4 * i + 8] & 0xff) << 8) | (b[4 * i + 9] & 0xff);
        }

        return c;
    }

    /** Reads the first count status registers (0 .. count-1). */
    public int[] readRegisters(int count) {
        int[] registers = new int[count];
        // Example: count 3 asks for registers 0, 1 and 2 in one packet.
        for (int i = 0; i < count; ++i) registers[i] = i;
        return readMultipleRegisters(registers);
    }

    protected void readSectorFast(int index, byte[] b) {
        byte[] a = new byte[6];
        a[3] = -126;
        a[4] = 100;
        a[5] = (byte)index;

        // Operation 100 fills b at index * 512, the same as readSector512.
        System.arraycopy(sendAndReceive(a), 5, b, index * 512, 512);
    }

    protected void writeSectorFast(int index, byte[] data) {
        byte[] a = new byte[518];
        a[3] = -126;
        a[4] = 116;
        a[5] = (byte)index;
        final int bytesLeft = data.length - (index * 512);
        // Worked example: 1300 bytes of data at index 2 leave 1300 - 1024 = 276 bytes, so 276 are
        // copied and the other 236 bytes stay zero.
        final int bytesToCopy = (bytesLeft > 512 ? 512 : bytesLeft);
        System.arraycopy(data, index * 512, a, 6, bytesToCopy);

        sendAndReceive(a);
    }

    protected void setBank(int value) {
        byte[] a = new byte[7];
        a[3] = -126;
        a[4] = 118;
        // The bank number goes big-endian over two bytes.
        a[5] = (byte)(value >> 8);
        a[6] = (byte)value;

        sendAndReceive(a);
    }

    public byte[] readBank(int bank) {
        byte[] a = new byte[7];
        a[3] = -126;
        a[4] = 106;
        a[5] = (byte)(bank >> 8);
        a[6] = (byte)bank;
        byte[] b = sendAndReceive(a);

        byte[] c = new byte[512];
        // 512 bytes from offset 5 are returned.
        System.arraycopy(b, 5, c, 0, 512);
        return c;
    }

    protected void setOutput(int i) {
        byte[] a = new byte[6];
        a[3] = -126;
        // Operation 70 with a one-byte argument; writeBlock256 sends the same operation code with
        // 256 data bytes.
        a[4] = 70;
        a[5] = (byte)i;

        sendAndReceive(a);
    }

    protected void sendReleaseSlot(int slotIndex) {
        byte[] a = new byte[6];
        a[3] = -126;
        // Operation 30, called by releaseSlot.
        a[4] = 30;
        a[5] = (byte)slotIndex;

        sendAndReceive(a);
    }

    public void writeDualValue(int key, int itemKey, int ob) {
        byte[] a = new byte[10];
        a[3] = -126;
        a[4] = 22;

        // Both keys go low byte first, then the one-byte ob value; this uses the same operation as
        // writePair.
        a[5] = (byte)key;
        a[6] = (byte)(key >>> 8);

        a[7] = (byte)itemKey;
        a[8] = (byte)(itemKey >>> 8);
        a[9] = (byte)ob;

        sendAndReceive(a);
    }

    /**
     * Get the firmware version of a device over multicast.
     *
     * @param oldSerial the serial
     * @return firmware version
     */
    static int queryFirmwareVersion(int oldSerial) {
        // The operation sits at offset 8 for multicast; sendMulticast writes the serial into bytes
        // 3 to 6 and expects operation 3 in the reply.
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 2;

        byte[] b = sendMulticast(a, oldSerial);
        // The version is read from reply bytes 5 and 6 and then normalised by the callers.
        return Device.combineBytes(b[5], b[6]);
    }

    static void multicastCommand6(int oldSerial) {
        // Operations 6, 8 and 10 here use the same codes that releaseSession, startSession and
        // closeSession send at offset 4 over unicast.
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 6;

        sendMulticast(a, oldSerial);
    }

    static void multicastCommand8(int oldSerial) {
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 8;

        sendMulticast(a, oldSerial);
    }

    static void multicastCommand10(int oldSerial) {
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 10;

        sendMulticast(a, oldSerial);
    }

    static byte multicastReadRegister(int oldSerial, int reg) {
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 20;
        a[9] = (byte)reg;

        // Returns the raw signed byte; callers need & 0xff to get 0 to 255.
        return sendMulticast(a, oldSerial)[5];
    }

    static void multicastWriteRegister(int oldSerial, int reg, int value) {
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 22;
        a[9] = (byte)reg;
        // Register and value are one byte each.
        a[10] = (byte)value;

        sendMulticast(a, oldSerial);
    }

    static byte[] multicastReadBlock(int oldSerial, int addr, int length, int type) {
        byte[] a = new byte[16];
        a[7] = -126;
        a[8] = 34;
        a[9] = (byte)addr;
        a[10] = (byte)length;
        a[11] = (byte)type;

        byte[] b = sendMulticast(a, oldSerial);

        // The reply is copied for type bytes, not length bytes.
        byte[] c = new byte[type];
        System.arraycopy(b, 5, c, 0, type);

        return c;
    }

    static int multicastWriteBlock(int oldSerial, int addr, int length, byte[] data) {
        byte[] a = new byte[data.length + 12];
        a[7] = -126;
        a[8] = 36;
        a[9] = (byte)addr;
        a[10] = (byte)length;
        // The data length is sent as one byte, so data over 255 bytes wraps the field.
        a[11] = (byte)data.length;

        System.arraycopy(data, 0, a, 12, data.length);

        return sendMulticast(a, oldSerial)[5] & 0xff;
    }

    static void multicastReadPage(int oldSerial, byte[] b) {
        byte[] a = new byte[9];
        a[7] = -126;
        a[8] = 60;

        // 160 bytes from offset 5 go into b.
        System.arraycopy(sendMulticast(a, oldSerial), 5, b, 0, 160);
    }

    static void multicastWritePage(int oldSerial, byte[] data) {
        byte[] a = new byte[137];
        a[7] = -126;
        a[8] = 68;
        // 137 bytes are 9 header bytes plus the first 128 bytes of data.
        System.arraycopy(data, 0, a, 9, 128);

        sendMulticast(a, oldSerial);
    }

    static byte[] multicastReadTable(int oldSerial) {
        byte[] a = new byte[9];
        a[7] = -126;
        a[8] = 112;

        byte[] b = sendMulticast(a, oldSerial);

        // Unlike readCountedBytes, all 16 bits of the count are used here; for example 0x01, 0x04
        // gives 260, and 262 bytes are returned.
        int count = ((b[5] & 0xff) << 8) | (b[6] & 0xff);
        byte[] c = new byte[count + 2];
        System.arraycopy(b, 5, c, 0, c.length);

        return c;
    }

    static void multicastWriteTable(int oldSerial, int remainingTime, byte[] data) {
        byte[] a = new byte[data.length + 12];
        a[7] = -126;
        a[8] = 114;
        // remainingTime is one byte and the data length is big-endian over two bytes.
        a[9] = (byte)remainingTime;
        a[10] = (byte)(data.length >> 8);
        a[11] = (byte)data.length;
        System.arraycopy(data, 0, a, 12, data.length);

        sendMulticast(a, oldSerial);
    }

    static void multicastWriteSerial(int oldSerial, int newSerial) {
        byte[] a = new byte[12];
        a[7] = -126;
        a[8] = 86;
        // The new serial goes low byte first, unlike the header serial; for example 0x123456 gives
        // 0x56, 0x34, 0x12.
        a[9] = (byte)newSerial;
        a[10] = (byte)(newSerial >>> 8);
        a[11] = (byte)(newSerial >>> 16);

        sendMulticast(a, oldSerial);
    }

    /**
     * Send a packet to the device and wait for the matching response, retrying on
     * timeouts and transient errors.
     *
     * @param a Packet to send
     * @return Packet response
     */
    @SneakyThrows
    protected byte[] sendAndReceive(byte[] a) {
        // Separate budgets: 25 for busy codes 0x80 and 0x91, 2 for setup failure 0x81,
        // COMMS_RETRIES for timeouts, 3 for load errors 0x92 to 0x94 and 3 for lock codes 0x82 and
        // 0x83.
        int packets = 25;
        int busyRetries = 2;
        int tries = COMMS_RETRIES;
        int progTries = 3;
        int lockTries = 3;
        byte[] b;

        for (;;) {
            // transact returns null on timeout. A good reply carries the request's operation plus
            // one at byte 4; for example startSession sends 8 and needs 9.
            b = device.transact(a);

            if (b == null) {
                // timeout
                if (--tries == 0) {
                    // With the default of 5, the fifth timeout throws, so there are up to four
                    // resends after the first attempt.
                    throw new Exception(
                        Toolbox.currentTimestamp() + " " + device.address + ": comms timed out on " + Device.hexDump(a)
                        );
                }
                Toolbox.logFine(
                    Toolbox.currentTimestamp() + " " + device.address + ": comms timeout, retrying " +
                        Device.hexDump(a)
                    );
            } else if (b[4] == a[4] + 1) {
                // OK
                return b;
            } else if (b[4] == (byte)0x80) {
                // busy
                if (--packets == 0) {
                    // Busy replies 0x80 and 0x91 draw on the same counter of 25.
                    throw new Exception(device.address + " busy retries exhausted on " + Device.hexDump(a));
                }
                Toolbox.logFine(device.address + ": busy, retrying");
                // A 50 ms pause before resending after a busy reply.
                Thread.sleep(50);
            } else if (b[4] == (byte)0x81) {
                // setup failed
                if (--busyRetries == 0) {
                    // Only two setup failures are allowed, with a 200 ms pause between them.
                    throw new Exception(device.address + " setup busy for " + Device.hexDump(a));
                }
                Toolbox.logFine(device.address + ": setup fail, retrying");
                Thread.sleep(200);
            } else if (b[4] == (byte)0x91) {
                // firmware busy, shares the busy retry count
                if (--packets == 0) {
                    // Unlike 0x80, this code resends at once, with no pause and no log line.
                    throw new Exception(device.address + " firmware busy retries exhausted " + Device.hexDump(a));
                }
            } else if (b[4] == (byte)0x92) {
                // firmware data error
                if (--progTries == 0) {
                    // Codes 0x92, 0x93 and 0x94 share the counter of 3, so any mix of three of
                    // them throws.
                    throw new Exception(
                        device.address + " firmware data error retries exhausted on " + Device.hexDump(a)
                        );
                }
                Toolbox.logFine(device.address + ": firmware data error, retrying");
            } else if (b[4] == (byte)0x93) {
                // firmware programming error
                if (--progTries == 0) {
                    throw new Exception(
                        device.address + " firmware programming error retries exhausted on " + Device.hexDump(a)
                        );
                }
                Toolbox.logFine(device.address + ": firmware programming error, retrying");
            } else if (b[4] == (byte)0x94) {
                // firmware lock error
                if (--progTries == 0) {
                    throw new Exception(device.address + " firmware lock error retries exhausted on " + Device.hexDump(a));
                }
                Toolbox.logFine(device.address + ": firmware lock error, retrying");
            } else if (b[4] == (byte)0x95) {
                // firmware load not supported
                throw new Exception(device.address + " load firmware capability error");
            } else if (b[4] == (byte)0x82) {
                // unable to obtain device interface lock
                if (--lockTries == 0) {
                    // Lock codes share their counter of 3, and only they throw
                    // DeviceLockException, which carries the reply and the device.
                    throw new DeviceLockException(b, device);
                }
                Toolbox.logFine(device.address + ": unable to obtain lock, retrying");
            } else if (b[4] == (byte)0x83) {
                // lock not held
                if (--lockTries == 0) {
                    throw new DeviceLockException(b, device);
                }
                Toolbox.logFine(device.address + ": no lock, retrying");
            } else {
                // Any other code leaves the loop and ends in one of the two exceptions below.
                break;
            }
        }

        // 0x90 gets its own message; every other unexpected code reports both packets as hex.
        if (b[4] == (byte)0x90) {
            throw new Exception(
                device.address + ": operation failed because device is in the wrong mode (or operation is not supported)" 
                );
        }
        throw new Exception(
            device.address + ": interface unexpected response " + Device.hexDump(b) + " for " + Device.hexDump(a)
            );
    }

    /**
     * Send a multicast packet addressed by serial number and wait for the matching response.
     *
     * @param a Packet to send
     * @param oldSerial the serial
     * @return Packet response
     */
    @SneakyThrows
    protected static byte[] sendMulticast(byte[] a, int oldSerial) {
        // Budgets: 25 for busy, 2 for setup failure and MULTICAST_RETRIES for timeouts; lock codes
        // are not retried here.
        int packets = 25;
        int busyRetries = 2;
        int tries = MULTICAST_RETRIES;
        byte[] b;

        // The serial is written here, so callers leave bytes 3 to 6 at zero; it is sent high byte
        // first in 24 bits.
        a[3] = 1;
        a[4] = (byte)(oldSerial >>> 16);
        a[5] = (byte)(oldSerial >>> 8);
        a[6] = (byte)oldSerial;

        for (;;) {
            // The send goes through Device.defaultModel because these devices have no Device
            // instance of their own.
            b = Device.defaultModel.transact(a);

            if (b == null) {
                // timeout
                if (--tries == 0) {
                    throw new Exception("multicast comms timed out on " + Device.hexDump(a));
                }
                Toolbox.logFine("multicast comms timeout, retrying");
            } else if (b[4] == a[8] + 1) {
                // OK
                return b;
            } else if (b[4] == (byte)0x80) {
                // busy
                if (--packets == 0) {
                    throw new Exception("multicast busy timed out on " + Device.hexDump(a));
                }
                Toolbox.logFine("multicast busy, retrying");
                Thread.sleep(50);
            } else if (b[4] == (byte)0x81) {
                // setup failed
                if (--busyRetries == 0) {
                    throw new Exception("multicast setup busy for " + Device.hexDump(a));
                }
                Toolbox.logFine("multicast setup fail, retrying");
                Thread.sleep(200);
            } else {
                break;
            }
        }

        // Lock failures throw at once with a plain Exception, unlike sendAndReceive, which retries
        // them.
        if (b[4] == (byte)0x82) {
            throw new Exception("multicast unable to get interface lock for " + Device.hexDump(a));
        }
        if (b[4] == (byte)0x83) {
            throw new Exception("multicast does not hold interface lock for " + Device.hexDump(a));
        }
        throw new Exception("multicast interface unexpected response " + Device.hexDump(b) + " for " + Device.hexDump(a));
    }

    //////////////////////////////////////////////////////////////////////
    //
    // date handling
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * Reads a timestamp from a byte array. The format depends on the subclass.
     *
     * @param data Timestamp data
     * @param offset Offset of timestamp
     * @return Timestamp
     */
    public long readTimestamp(byte[] data, int offset) {
        // The base class returns 0; getDeviceTime relies on a subclass override.
        return 0L;
    }

    /**
     * Turns a time into the device's byte format. The format depends on the subclass.
     */
    public byte[] encodeTimestamp(long utcTime) {
        // The base class returns null, so writeTime needs a subclass that encodes timestamps.
        return null;
    }

    /**
     * Returns <code>true</code> if the time is after the earliest plausible device clock value.
     */
    public boolean isValidTime(long time) {
        // Values at or below the constant are rejected; time is in milliseconds since the epoch.
        boolean ok = time > 1075593600000L; // 2004-02-01 00:00 UTC
        // Out-of-range values are printed only when RTC transaction reporting is on.
        if (Capabilities.reportsRtcTransactions() & !ok)
            System 
            .out.println(device + " RTC not in calendar range : " + time);
        return ok;
    }

    /**
     * Format a timestamp with the default date/time format.
     */
    public String formatTimestamp(long time) {
        // Uses the default locale's date and time style and the JVM's default time zone.
        return DateFormat.getDateTimeInstance().format(new Date(time));
    }

    /**
     * Text description for a firmware load function code.
     */
    public String describeFunction(int fn) {
        switch (fn) {
        // Codes 0 to 3 are named and anything else is "unknown".
        case 0:
            return "set standard mode";

        case 1:
            return "enter firmware load mode";

        case 2:
            return "write data block";

        case 3:
            return "exit firmware load mode";

        default:
            return "unknown";
        }
    }

    /**
     * Text description for a firmware load response code.
     */
    public String describeResponse(byte[] b, int offset) {
        // The response byte is read unsigned, so 0x90 is shown as "unknown: 0x90".
        int response = b[offset] & 0xff;

        switch (response) {
        case 1:
            return "OK";

        case 17:
            return "unknown function";

        case 18:
            return "busy";

        case 19:
            return "wrong mode";

        case 20:
            return "invalid length";

        case 21:
            {
                StringBuffer ret = new StringBuffer();
                ret.append("comms error: 0x");

                // Worked example: error 0x60 gives "comms error: 0x60 overrun framing"; bits below
                // 0x20 appear only in the hex.
                int error = b[offset + 1] & 0xff;
                ret.append(Integer.toHexString(error));

                if ((error & 0x20) != 0) ret.append(" overrun");
                if ((error & 0x40) != 0) ret.append(" framing");
                if ((error & 0x80) != 0) ret.append(" parity");

                return ret.toString();
            }

        default:
            return "unknown: 0x" + Integer.toHexString(response);
        }
    }

    /**
     * Text description for NV errors.
     */
    public String describeNvError(byte nvError) {
        if (nvError == (byte)0) {
            return "OK";
        } else if (nvError < (byte)0x1e) {
            StringBuffer ret = new StringBuffer();
            ret.append("NV error: 0x");
            ret.append(Integer.toHexString(nvError));
            if ((nvError & 2) != 0) {
                ret.append(" page buffer active loading");
            }
            if ((nvError & 4) != 0) {
                ret.append(" invalid command or keyword");
            }
            if ((nvError & 8) != 0) {
                ret.append(" programming of locked area");
            }
            if ((nvError & 0x10) != 0) {
                ret.append(" programming or erase error");
            }
            return ret.toString();
        } else {
            switch (nvError) {
            case 34:
                return "bad page"; //$NON-NLS-1$

            case 35:
                return "bad checksum"; //$NON-NLS-1$

            case 36:
                return "bad lock state"; //$NON-NLS-1$

            case 37:
                return "busy"; //$NON-NLS-1$

            case 48:
                return "application error"; //$NON-NLS-1$

            default:
                return "unknown: 0x" + Integer.toHexString(nvError); //$NON-NLS-1$
            }
        }
    }

    /**
     * Print a firmware load command and its response when load logging is enabled.
     *
     * @param command command bytes
     * @param response response bytes
     */
    private void logTraffic(byte[] command, byte[] response) {
        // Nothing is built or printed unless the log-load-device-firmware preference is on.
        if (Firmware.LOG_LOAD_DEVICE_FIRMWARE) {
            StringBuffer sb = new StringBuffer();
            int size = 0;

            // command[5] is the query id that sendQuery placed in the packet; ids with no case add
            // only the hex dumps.
            switch (command[5]) {
            case 16:
                sb.append("ENTER :");
                sb.append(describeResponse(response, 5));
                size = 6;
                break;

            case 17:
                sb.append("READ_G:");
                sb.append(describeResponse(response, 5));
                size = 79;
                break;

            case 18:
                // For id 18 the sub-command is at packet offset 8, which is data[2] of the
                // sendQuery call.
                describeCommand(command[8], sb);
                sb.append(describeResponse(response, 5));
                size = 6;
                break;

            case 19:
                sb.append("KILL  :");
                sb.append(describeResponse(response, 5));
                size = 6;
                break;

            case 20:
                sb.append("EXIT  :");
                sb.append(describeResponse(response, 5));
                size = 6;
                break;

            case 21:
                sb.append("QUERY :");
                sb.append(describeResponse(response, 5));
                size = 12;
                break;

            case 22:
                sb.append("CLEAR :");
                sb.append(describeResponse(response, 5));
                size = 6;
                break;

            default:
                break;
            }

            sb.append("\t ( ");
            sb.append(Device.hexDump(command));
            sb.append(" -> ");
            // size is chosen per id and left at 0 for ids not listed.
            sb.append(Device.hexDump(response, size));
            sb.append(')');

            System.out.println(sb);
        }
    }

    /**
     * Append the name of a firmware load sub-command.
     *
     * @param command sub-command code
     * @param sb target buffer
     */
    private void describeCommand(byte command, StringBuffer sb) {
        // Named sub-commands get a fixed-width label; any other value is written in hex.
        switch (command) {
        case 16:
            sb.append("ERASE :");
            break;

        case 18:
            sb.append("LOCK  :");
            break;

        case 20:
            sb.append("APP   :");
            break;

        case 22:
            sb.append("BOOT  :");
            break;

        case 24:
            sb.append("DATA  :");
            break;

        case 32:
            sb.append("READ_X:");
            break;

        default:
            sb.append("Unknown 0x");
            sb.append(Device.formatHexByte(command));
        break;
        }
    }

    /*
     * Constants
     */

    /**
     * Number of times to retry when the device doesn't respond.
     */
    public static final int COMMS_RETRIES = Toolbox.prefs.getInt("comms-retries", 5);

    /**
     * Number of times to retry on a multicast timeout.
     */
    public static final int MULTICAST_RETRIES = Toolbox.prefs.getInt("multicast-retries", 10);

    /**
     * If <code>true</code>, log firmware load traffic.
     */
    private static final boolean LOG_LOAD_DEVICE_FIRMWARE = Toolbox.prefs.getBoolean("log-load-device-firmware", false);

    public static final UnknownProgram DEFAULT_INSTANCE = new UnknownProgram();

    /**
     * The array index is the mode's value, which radioModeValue relies on.
     */
    public static final String[] RADIO_MODE_NAMES = {
        "Off",
        "Bluetooth LE",
    };

    /**
     * Predefined 32-bit subnet mask values.
     */
    public static final SerialNumber[] SUBNET_MASKS = {
        new SerialNumber(0x00000000),
        new SerialNumber(0xFF000000),
        new SerialNumber(0xFFFF0000),
        new SerialNumber(0xFFFFFF00),
        new SerialNumber(0x80000000),
        new SerialNumber(0xC0000000),
        new SerialNumber(0xE0000000),
        new SerialNumber(0xF0000000),
        new SerialNumber(0xF8000000),
        new SerialNumber(0xFC000000),
        new SerialNumber(0xFE000000),
        new SerialNumber(0xFF800000),
        new SerialNumber(0xFFC00000),
        new SerialNumber(0xFFE00000),
        new SerialNumber(0xFFF00000),
        new SerialNumber(0xFFF80000),
        new SerialNumber(0xFFFC0000),
        new SerialNumber(0xFFFE0000),
        new SerialNumber(0xFFFF8000),
        new SerialNumber(0xFFFFC000),
        new SerialNumber(0xFFFFE000),
        new SerialNumber(0xFFFFF000),
        new SerialNumber(0xFFFFF800),
        new SerialNumber(0xFFFFFC00),
        new SerialNumber(0xFFFFFE00),
        new SerialNumber(0xFFFFFF80),
        new SerialNumber(0xFFFFFFC0),
        new SerialNumber(0xFFFFFFE0),
        new SerialNumber(0xFFFFFFF0),
        new SerialNumber(0xFFFFFFF8),
    };

    /**
     * Returns 1 if the value is the second radio mode name, otherwise 0.
     */
    public static final byte radioModeValue(Object value) {
        // Only an exact match of entry 1 gives 1; null or any other value gives 0.
        if (RADIO_MODE_NAMES[1].equals(value)) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns the entry whose text equals the given name, or the first entry.
     */
    public static SerialNumber findSubnetMask(String name) {
        // Entries are matched by their toString text; when none matches, the first entry is
        // returned instead of null.
        for (SerialNumber entry : SUBNET_MASKS) {
            if (entry.toString().equals(name)) {
                return entry;
            }
        }
        return SUBNET_MASKS[0];
    }
}
