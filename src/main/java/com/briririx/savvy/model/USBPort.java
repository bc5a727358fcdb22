/*
 * Moves frames between the application and a native USB library on one daemon thread. The static
 * initializer loads the library and creates the single instance, whose constructor starts the
 * thread. run keeps opening the port; once it is open, readLoop splits each received block into
 * frames with a 12-byte header, and parseFrame hands each body to the receiver or agent that
 * EthernetDaemon holds for its key. The static send methods build the same header, write an
 * EthernetDaemon key into the first three body bytes where needed, and transmit through the
 * instance, doing nothing if the library failed to load.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class USBPort extends Thread
{

    /**
     * Stays null when the library cannot be loaded; each send method checks it before
     * transmitting.
     */
    private static USBPort instance = null;

    static {
        try {
            System.loadLibrary("dwUSB");
            instance = new USBPort();
        } catch (UnsatisfiedLinkError e) {
            if (Capabilities.isDebugEnabled())
                e.printStackTrace();
            Toolbox.logFine(Toolbox.getString("WARN_USB_LIB") + libraryFileName());
        } catch (Exception e) {
            Toolbox.showMessage(Toolbox.getString("USB_INIT_EXCEPTION") + e.getMessage());
        }
    }

    public static void initialize() {
        // do nothing - loading the library in the static initializer is the initialisation
    }

    private static String libraryFileName()
    {
        return System.mapLibraryName("dwUSB");
    }

    private USBPort() {
        try {
            this.setName("USB Daemon");
            this.setPriority(NORM_PRIORITY);
            // As a daemon the thread does not keep the JVM alive; it starts in the constructor, so
            // it runs as soon as the class is initialized.
            this.setDaemon(true);
            this.start();
        } catch (Exception ex) {
            Toolbox.showError(ex);
        }
    }

    public native int open();

    public native boolean isOpen();

    public native int test();

    public synchronized native int transmit(byte[] header, byte[] message);

    public native int receive(byte[] buffer);

    public native void close();


    @Override
    public void run() {
        // result starts at 0, so a port that is already open when the loop first runs goes
        // straight to readLoop.
        int result = 0;

        while (true) {

            try {
                if (!isOpen()) {
                    result = open();

                    if (Capabilities.isDebugEnabled() || Capabilities.hasEcommerceCapability()) {
                        if (result == 0) {
                            Toolbox.logFine("Opened USB port successfully");
                        } else if (result != -4) {
                            Toolbox.logFine("Open USB port failed with result " + result);
                        }
                    }
                }

                if (result == 0)
                    readLoop();
                else
                    Thread.sleep(2000);
            }
            catch (UsbPortException ex) {
                // Short headers, a wrong type or magic and negative receive lengths close the
                // port, so the next pass calls open again.
                Toolbox.logException(ex);
                close();
                try {
                    Thread.sleep(2000);
                } catch (Exception ex2) { }
            }
            catch (Exception ex) {
                // Other failures, such as a short body, a missing receiver or a bad sub-header,
                // leave the port open; if isOpen still reports true, readLoop restarts with a new
                // buffer and the rest of the last block is dropped.
                Toolbox.logException(ex);
                try {
                    Thread.sleep(2000);
                } catch (Exception ex2) { }
            }
        }
    }

    private void readLoop() throws Exception
    {
        byte[] rbuf = new byte[65000];
        while (true)
        {
            int len = receive(rbuf);
            if (len < 0)
            {
                throw new UsbPortException(this, Toolbox.getString("USB_ERROR") + len + ")");
            }
            // One receive may return several frames back to back; parseFrame returns the offset of
            // the next frame, and the inner loop ends when that offset reaches len.
            int off = 0;
            while (off < len)
                off = parseFrame(rbuf, off, len);
        }
    }

    private int parseFrame(byte[] rbuf, int off, int len) throws Exception
    {
        if (off + 12 > len)
            throw new UsbPortException(this, Toolbox.getString("USB_ERR_HDR") + (len - off) + " < 12");

        // Header fields are little-endian: bytes 0-1 hold the type, 2-3 the body length and 4-7
        // the magic, and 8-11 an address read by the agent branch; for bytes 40 01 the length is
        // 0x0140 = 320.
        int    type  = ((rbuf[off + 1] & 0xFF) << 8) | (rbuf[off] & 0xFF);
        int    blen  = ((rbuf[off + 3] & 0xFF) << 8) | (rbuf[off + 2] & 0xFF);
        int    magic = ((rbuf[off + 7] & 0xFF) << 24)  | ((rbuf[off + 6] & 0xFF) << 16) |
                        ((rbuf[off + 5] & 0xFF) << 8)  | (rbuf[off + 4] & 0xFF);

        if (type != 0x0101)
            throw new UsbPortException(this, Toolbox.getString("USB_ERR_TYPE") + Integer.toHexString(type) + ")");
        if (magic != 0x6A8421B9)
            throw new UsbPortException(this, Toolbox.getString("USB_ERR_MAGIC") + Integer.toHexString(magic) + ")");
        off += 12;

        // The body may not run past the received data; this case throws a plain Exception, not
        // UsbPortException.
        if (off + blen > len)
            throw new Exception(Toolbox.getString("USB_ERR_BODY") + (len - off) + " < " + blen);

        // The first three body bytes form a big-endian key, the same layout the send methods write
        // into a[0..2].
        int           key = ((rbuf[off]     & 0xFF) << 16) |
                            ((rbuf[off + 1] & 0xFF) << 8)  |
                            (rbuf[off + 2] & 0xFF);
        byte[]        b   = new byte[blen];

        System.arraycopy(rbuf, off, b, 0, b.length);

        // Keys below 0x10000 go to takeReceiver, which gets the body without its sub-headers;
        // larger keys go to getAgent with the whole body and the header address. For example key
        // 0x00ABCD goes to a receiver and 0x010000 goes to an agent.
        if (key < 0x10000)
        {
            PacketReceiver m = EthernetDaemon.takeReceiver(key);
            if (m == null)
                throw new Exception(Toolbox.getString("USB_ERR_NULL_RCVR") + Device.hexDump(b));
            m.receive(key, skipPrefix(b));
        }
        else
        {
            PacketAgent a = EthernetDaemon.getAgent(key);
            if (a == null)
                throw new Exception(Toolbox.getString("USB_ERR_NULL_AGENT") + Device.hexDump(b));
            // off - 4 points at header bytes 8-11, because off was already moved past the 12-byte
            // header.
            a.receive(new IpDeviceAddress(Device.bytesToIpAt(rbuf, (off - 4))), 0, b);
        }
        return (off + b.length);
    }

    /**
    * Removes the sub-headers that follow the three-byte key until
    * byte 3 holds a value of 0x80 or more.
    */

    private static byte[] skipPrefix(byte[] buffer)
    {
        int end = buffer.length;
        while (true)
        {
            if (end < 4)
                throw new IllegalArgumentException("USB frame body too short: " + end);
            // Each pass removes skip bytes after the key and shifts the rest down; the stale tail
            // is cut off on return.
            if ((buffer[3] & 0x0FF) >= 0x80)
                break;
            // Example: a 20-byte body with byte 3 = 4 gets skip 8, so bytes 11-19 move to 3-11 and
            // end becomes 12; the loop then checks the new byte 3.
            int skip = 4;
            switch (buffer[3])
            {
                case 3:
                case 4:
                case 5:
                   skip += 4;
            }
            if (skip + 3 > end)
                throw new IllegalArgumentException("USB frame sub-header exceeds body: " + end);
            System.arraycopy(buffer, skip + 3, buffer, 3, buffer.length - (skip + 3));
            end -= skip;
        }
        return end == buffer.length ? buffer : Arrays.copyOf(buffer, end);
    }

     static void sendToAddress(byte[] a, DeviceAddress ad)
    {
        byte[] header = new byte[12];
        header[0] = 0x02;

        // The length goes into two bytes, low byte first; a 300-byte body gives 0x2C and then
        // 0x01.
        header[2] = (byte) a.length;
        header[3] = (byte)(a.length >> 8);

        header[4] = (byte) 0xB9;
        header[5] = 0x21;
        header[6] = (byte) 0x84;
        header[7] = 0x6A;

        Device.copyAddressInto(ad.getInetAddress(),header,8);
        if (instance != null)
            instance.transmit(header, a);
    }

    static void sendToReceiver(byte[] a, PacketAgent rk)
    {
        byte[] header = new byte[12];
        header[0] = 0x01;

        header[2] = (byte) a.length;
        header[3] = (byte)(a.length >> 8);

        header[4] = (byte) 0xB9;
        header[5] = 0x21;
        header[6] = (byte) 0x84;
        header[7] = 0x6A;

       // registerAgent is called on every send and its key overwrites the first three body bytes,
       // so callers must reserve them; only the low 24 bits of the key are sent.
       int key = EthernetDaemon.registerAgent(rk);
       a[0] = (byte)(key >>> 16);
       a[1] = (byte)(key >>> 8);
       a[2] = (byte)key;

       if (instance != null)
            instance.transmit(header, a);
    }

    static void sendToReceiverAt(byte[] a, PacketAgent rk, InetAddress ia)
    {
        byte[] header = new byte[12];
        header[0] = 0x02;

        header[2] = (byte) a.length;
        header[3] = (byte)(a.length >> 8);

        header[4] = (byte) 0xB9;
        header[5] = 0x21;
        header[6] = (byte) 0x84;
        header[7] = 0x6A;

        Device.copyAddressInto(ia, header, 8);
        int key = EthernetDaemon.registerAgent(rk);
        a[0] = (byte)(key >>> 16);
        a[1] = (byte)(key >>> 8);
        a[2] = (byte)key;

        if (instance != null)
            instance.transmit(header, a);
    }


     /**
      * Header bytes 8-11 carry the default multicast address, 224.0.0.189, in place of a device
      * address.
      */
     static void sendToMulticast(byte[] a, PacketAgent rk)
    {
        byte[] header = new byte[12];
        header[0] = 0x02;

        header[2] = (byte) a.length;
        header[3] = (byte)(a.length >> 8);

        header[4] = (byte) 0xB9;
        header[5] = 0x21;
        header[6] = (byte) 0x84;
        header[7] = 0x6A;

        header[8] = (byte) 0xE0;
        header[9] = 0;
        header[10] = 0;
        header[11] = (byte) 0xBD;

        int key = EthernetDaemon.registerAgent(rk);
       a[0] = (byte)(key >>> 16);
       a[1] = (byte)(key >>> 8);
       a[2] = (byte)key;

       if (instance != null)
            instance.transmit(header, a);
    }

    public static DeviceAddress parseAddress(String e) throws UnknownHostException
    {
        return new UsbDeviceAddress(InetAddress.getByName(e.substring(4)));
    }

    public static String passThrough(String str)
    {
        return str;
    }


    public static boolean hasSerialNumber(int vendorId)
    {
        try
        {
            // system_profiler SPUSBDataType is a macOS command. The scanner reads its output while
            // the process runs, so a full output pipe does not hold up waitFor, and join makes
            // sure all output has been read before hasSerial is asked.
            Process p = new ProcessBuilder("system_profiler", "SPUSBDataType").start();

            SerialNumberScanner scanner = new SerialNumberScanner();
            scanner.startReading(p.getInputStream());

            int result = p.waitFor();
            scanner.join();
            if (result != 0)
                throw new Exception("USB isSerialNumberPresent error " + result);

            return scanner.hasSerial(vendorId);
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so callers need no throws clause;
        // the cast is erased, so the original throwable is thrown, and the RuntimeException return
        // type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }


}
