package com.briririx.savvy.model;

import Serialio.SerialConfig;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import lombok.SneakyThrows;

/**
 * A serial port shared by the serial device addresses and debug sessions that open it, with the
 * helpers for "$" (serial) address strings and Modbus RTU framing.
 * Ports are the device files named by the "savvy.serialPorts" setting (comma separated) and the
 * USB / ACM serial devices found under /dev.
 */
public class SerialPortChannel {

    /** Drives reached over a serial line share ports in this group. */
    public static final SerialPortGroup DEFAULT_GROUP = new SerialPortGroup("drives");
    /** Modbus RTU sniffers and debuggers. */
    public static final SerialPortGroup MODBUS_GROUP = new SerialPortGroup("modbus");
    /** Raw serial monitors. */
    public static final SerialPortGroup MONITOR_GROUP = new SerialPortGroup("monitor");

    public static final BaudRate DEFAULT_BAUD_RATE = BaudRate.B9600;
    public static final DataBits DEFAULT_DATA_BITS = DataBits.EIGHT;
    public static final StopBits DEFAULT_STOP_BITS = StopBits.ONE;
    public static final Parity MODBUS_PARITY = Parity.EVEN;
    public static final Parity MONITOR_PARITY = Parity.NONE;

    /** Address string prefixes and the address classes that parse them. */
    private static final String[] PREFIXES = { "E", "ODE2", "ODP", "ODP2", "ODV2", "YF7", "JL", "PL" };
    private static final Class[] ADDRESS_CLASSES = { SerialModbusAddress.class, SerialModbusAddress.Ode2.class,
        SerialOdpAddress.class, SerialOdp2Address.class, ODV2SerialAddress.class, YaskawaF7SerialAddress.class,
        SerialJlAddress.class, SerialModbusAddress.Pl.class };

    /** The baud rates, looked up by their rate in bits per second. */
    static final CodedName[] CODED_NAMES = BaudRate.ALL;

    private static final Map<String, SerialPortChannel> ports = new LinkedHashMap<>();

    public final String portName;

    private final Set<Object> owners = new HashSet<>();
    private SerialPortGroup group = null;
    private SerialConfig config = null;
    private volatile RandomAccessFile file = null;
    private Thread reader = null;
    /** Guards the receive buffer; callers may hold the port's own lock across a request and its reply. */
    private final Object bufferLock = new Object();
    private final byte[] buffer = new byte[8192];
    private int head = 0;
    private int count = 0;
    private int timeout = 300;

    private SerialPortChannel(String portName) {
        this.portName = portName;
    }

    /**
     * Lists the ports present that are free or held by the given group; null lists every port.
     */
    public static synchronized SerialPortChannel[] listPorts(SerialPortGroup group) {
        ArrayList<String> names = new ArrayList<>();
        String extra = System.getProperty("savvy.serialPorts");
        if (extra != null) {
            for (String name : extra.split(",")) {
                if (name.trim().length() > 0) names.add(name.trim());
            }
        }
        String[] dev = new File("/dev").list();
        if (dev != null) {
            java.util.Arrays.sort(dev);
            for (String name : dev) {
                if (name.startsWith("ttyUSB") || name.startsWith("ttyACM") || name.startsWith("cu.usb"))
                    names.add("/dev/" + name);
            }
        }
        ArrayList<SerialPortChannel> result = new ArrayList<>();
        for (String name : names) {
            if (!new File(name).exists()) continue;
            SerialPortChannel port = ports.computeIfAbsent(name, SerialPortChannel::new);
            if (group == null || port.group == null || port.group == group) result.add(port);
        }
        return result.toArray(new SerialPortChannel[0]);
    }

    /** Returns a port found by an earlier listPorts, or null. */
    public static synchronized SerialPortChannel findByName(String name) {
        return ports.get(name);
    }

    /**
     * Opens the port with the given settings for the owner, or adds the owner to those sharing it.
     * Reads then wait up to timeout ms.
     */
    @SneakyThrows
    public synchronized void open(Object owner, SerialConfig cfg, SerialPortGroup newGroup, int timeout) {
        if (group != null && group != newGroup)
            throw new IOException(portName + " is in use by " + group);
        if (file == null) {
            file = new RandomAccessFile(portName, "rw");
            applySettings(cfg);
            head = count = 0;
            final RandomAccessFile in = file;
            reader = new Thread(() -> readLoop(in), portName + " reader");
            reader.setDaemon(true);
            reader.start();
        }
        group = newGroup;
        config = cfg;
        this.timeout = timeout;
        owners.add(owner);
    }

    /** The owner stops using the port; the last one closes it. */
    public synchronized void close(Object owner) {
        owners.remove(owner);
        if (owners.isEmpty() && file != null) {
            try {
                file.close();
            } catch (IOException e) {
                // already gone
            }
            file = null;
            reader = null;
            group = null;
            synchronized (bufferLock) {
                bufferLock.notifyAll();
            }
        }
    }

    /** Sets the line with stty where there is one; a pseudo terminal ignores the settings. */
    private void applySettings(SerialConfig cfg) {
        String parity = cfg.getParity() == 0 ? "-parenb" : cfg.getParity() == 1 ? "parenb parodd" : "parenb -parodd";
        String cmd = "stty -F " + portName + " " + cfg.getBitRate() + " cs" + (cfg.getDataBits() + 5) + " "
            + parity + (cfg.getStopBits() == 0 ? " -cstopb" : " cstopb") + (cfg.getHandshake() == 0 ? " -crtscts" : " crtscts")
            + " raw -echo";
        try {
            new ProcessBuilder(cmd.split(" ")).redirectErrorStream(true).start().waitFor();
        } catch (IOException | InterruptedException e) {
            // no stty: the line keeps its settings
        }
    }

    private void readLoop(RandomAccessFile in) {
        byte[] chunk = new byte[256];
        try {
            while (true) {
                int n = in.read(chunk);
                if (n < 0) break;
                synchronized (bufferLock) {
                    for (int i = 0; i < n && count < buffer.length; i++) {
                        buffer[(head + count) % buffer.length] = chunk[i];
                        count++;
                    }
                    bufferLock.notifyAll();
                }
            }
        } catch (IOException e) {
            // port closed
        }
    }

    private synchronized void checkOpen() throws IOException {
        if (file == null) throw new IOException(portName + " is not open");
    }

    private int take(byte[] b, int off, int len) {
        int n = Math.min(len, count);
        for (int i = 0; i < n; i++) {
            b[off + i] = buffer[head];
            head = (head + 1) % buffer.length;
        }
        count -= n;
        return n;
    }

    /**
     * Reads len bytes into b at off, waiting up to the open timeout; returns how many arrived,
     * 0 on a timeout.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        checkOpen();
        long end = System.currentTimeMillis() + timeout;
        int got = 0;
        synchronized (bufferLock) {
            while (got < len) {
                got += take(b, off + got, len - got);
                long left = end - System.currentTimeMillis();
                if (got >= len || left <= 0 || file == null) break;
                try {
                    bufferLock.wait(left);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        return got;
    }

    /** Reads one byte, or returns -1 on a timeout. */
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    /** Returns the number of bytes received and not yet read. */
    public int available() throws IOException {
        checkOpen();
        synchronized (bufferLock) {
            return count;
        }
    }

    /** Reads the bytes already received, up to b.length, without waiting. */
    public int readAvailable(byte[] b) throws IOException {
        checkOpen();
        synchronized (bufferLock) {
            return take(b, 0, b.length);
        }
    }

    public void write(byte[] b) throws IOException {
        RandomAccessFile out;
        synchronized (this) {
            checkOpen();
            out = file;
        }
        out.write(b);
    }

    /** Drops the bytes received and not yet read. */
    public void flushInput() {
        synchronized (bufferLock) {
            head = count = 0;
        }
    }

    /** The index in BaudRate.ALL of the rate the port is set to. */
    public synchronized int getBaudRateIndex() {
        if (config == null) return DEFAULT_BAUD_RATE.index;
        CodedName rate = CodedName.findByCode(config.getBitRate());
        return rate == null ? DEFAULT_BAUD_RATE.index : ((BaudRate) rate).index;
    }

    /** The index in Parity.ALL of the parity the port is set to. */
    public synchronized int getParityIndex() {
        for (Parity p : Parity.ALL) {
            if (config != null && p.value == config.getParity()) return p.index;
        }
        return Parity.NONE.index;
    }

    /** The number of addresses and sessions sharing the port. */
    public synchronized int getChannelCount() {
        return Math.max(1, owners.size());
    }

    @Override
    public String toString() {
        return portName;
    }

    /********************************************************************
     * Modbus RTU framing
     ********************************************************************/

    private static int crc(byte[] b, int len) {
        int crc = 0xffff;
        for (int i = 0; i < len; i++) {
            crc ^= b[i] & 0xff;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
            }
        }
        return crc;
    }

    /** Puts the CRC of the rest of the frame in its last two bytes, low byte first. */
    public static void addCrc(byte[] frame) {
        int crc = crc(frame, frame.length - 2);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
    }

    public static boolean checkCrc(byte[] frame) {
        return checkCrc(frame, frame.length);
    }

    /** Checks the CRC in the last two of the first len bytes. */
    public static boolean checkCrc(byte[] frame, int len) {
        if (len < 3) return false;
        int crc = crc(frame, len - 2);
        return frame[len - 2] == (byte) crc && frame[len - 1] == (byte) (crc >> 8);
    }

    /** Raises a communication error on the device's serial line. */
    public static void reportError(Device d, SerialPortChannel port, String message) throws IOException {
        throw new IOException(d.getDisplayName() + " on " + port + ": " + message);
    }

    /********************************************************************
     * "$" address strings: $PREFIX|port|...[|backing file URI]
     ********************************************************************/

    /** Reads the optional backing file token (a file URI), or returns null. */
    @SneakyThrows
    public static File parseFile(StringTokenizer st) {
        if (!st.hasMoreTokens()) return null;
        return new File(new URI(st.nextToken()));
    }

    private static int indexOfPrefix(String address) {
        StringTokenizer st = new StringTokenizer(address.substring(1), "|");
        String prefix = st.hasMoreTokens() ? st.nextToken() : "";
        for (int i = 0; i < PREFIXES.length; i++) {
            if (PREFIXES[i].equals(prefix)) return i;
        }
        throw new IllegalArgumentException("unknown serial address: " + address);
    }

    @SneakyThrows
    private static Object call(Class c, String name, Class argType, Object arg) {
        Method m = c.getDeclaredMethod(name, argType);
        m.setAccessible(true);
        try {
            return m.invoke(null, arg);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static StringTokenizer fields(String address) {
        StringTokenizer st = new StringTokenizer(address, "|");
        st.nextToken();
        return st;
    }

    /** Parses a "$" address string into the address class that its prefix names. */
    public static DeviceAddress parse(String address) {
        Class c = ADDRESS_CLASSES[indexOfPrefix(address)];
        return (DeviceAddress) call(c, "parseAddress", StringTokenizer.class, fields(address));
    }

    /** A short description of a "$" address string, such as "ODP @ 5". */
    public static String displayName(String address) {
        Class c = ADDRESS_CLASSES[indexOfPrefix(address)];
        return (String) call(c, "describeSpec", StringTokenizer.class, fields(address));
    }

    /** Asks the user for a serial address of a drive of the given type; null when cancelled. */
    public static DeviceAddress promptForAddress(DeviceType type, Component parent) {
        // The device types in the order of ADDRESS_CLASSES.
        DeviceType[] types = { DeviceType.DRIVE_E, DeviceType.ODE2, DeviceType.ODP,
            DeviceType.ODP2, DeviceType.ODV2, DeviceType.YASKAWA_F7, DeviceType.DRIVE_JLX, DeviceType.DRIVE_PL };
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type)
                return (DeviceAddress) call(ADDRESS_CLASSES[i], "promptForAddress", Component.class, parent);
        }
        throw new IllegalArgumentException("no serial connection for " + type);
    }
}
