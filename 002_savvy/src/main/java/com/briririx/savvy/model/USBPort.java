package com.briririx.savvy.model;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.OperatingSystem;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Passes packets to and from a USB port through the native dwUSB library.
 * <p>
 * This class also provides static <code>sendTo</code> methods that
 * construct USB packet headers and send packets over the USB connection.
 * </p>
 */
public class USBPort extends Thread {

  /** The singleton <code>USBPort</code>. Not configurable or reseatable. */
  private static USBPort instance = null;

  /**
   * Attaches to the native library if possible. If not, no packets are sent
   * or received via USB.
   */
  static {
    // Loading the library before construction means the daemon thread starts only when native
    // calls can link.
    USBPort usb;
    try {
      System.loadLibrary("dwUSB");
      usb = new USBPort();
    } catch (UnsatisfiedLinkError ule) {
      if (AppSettings.isDebug()) {
        ule.printStackTrace();
      }
      usb = null;
      Toolbox.logMessage(Toolbox.translate("WARN_USB_LIB") + libraryFileName());
    } catch (Exception e) {
      Toolbox.logError((Object) (Toolbox.translate("USB_INIT_EXCEPTION") + e.getMessage()));
      usb = null;
    }
    // A null instance makes every send method skip transmission silently.
    instance = usb;
  }

  /** Causes the USB port to load and initialize. */
  public static void ensureLoaded() {
  }

  /**
   * Returns the filename expected for the native USB library binary, for
   * the operating system we're running on.
   * 
   * @return the filename
   */
  private static String libraryFileName() {
    if (OperatingSystem.isMacOs())
      return "libdwusb.jnilib";
    if (OperatingSystem.isWindows())
      return "dwusb.dll";
    return " [unsupported operating system: " + OperatingSystem.describeSystem() + "]";
  }

  /**
   * Starting the thread here means the single instance begins reading as soon as the class loads.
   */
  private USBPort() {
    try {
      setName("USB Daemon");
      setPriority(NORM_PRIORITY);
      // Don't prevent the VM from exiting
      setDaemon(true);
      start();
    } catch (Exception e) {
      Toolbox.logException(e);
    }
  }

  /**
   * Closes the USB port before this object is garbage-collected.
   */
  @Override
  protected void finalize() {
    if (AppSettings.isDebug()) {
      Toolbox.logMessage("Closing USB port");
    }
    close();
  }

  /**
   * Tells the USB port to open.
   * 
   * @return 0 if port is now open, an error code otherwise
   */
  public native int open();

  /**
   * Tells whether the USB port has successfully opened.
   * 
   * @return true if port is currently open
   */
  public native boolean isOpen();

  /**
   * Tests the USB port.
   * 
   * @return the result code of the test
   */
  public native int test();

  /**
   * Transmits a packet synchronously over the USB port
   * 
   * @param usbHeader a 12-byte USB header
   * @param data
   *          the payload of the packet
   * @return the result code of the USB transmit
   */
  public synchronized native int transmit(byte[] usbHeader, byte[] data);

  /**
   * Receives one or more packets from the USB port into the buffer.
   * 
   * @param buffer
   *          a buffer for read packets
   * @return the number of bytes read, or a negative error code
   */
  public native int receive(byte[] buffer);

  /** Closes the USB port. */
  public native void close();
  
  /**
   * Repeatedly tries to open the USB port, retrying every two seconds.
   * Once open, reads packets from the USB port indefinitely, handing each
   * to the receiver or agent registered with the <code>EthernetDaemon</code>.
   * On a USB error the port is closed and opened again.
   */
  @Override
  public void run() {
    // Holds the last open result; nonzero makes the loop sleep instead of reading.
    int retVal = 0;
    while (true) {
      try {
        
        /*
         * try to make sure the USB is up and open
         */
        if (!isOpen()) {
          retVal = open();
          if (AppSettings.isDebug()) {
            if (retVal == 0)
              Toolbox.logMessage("Opened USB port successfully");
            else {
              // Result -4 is left out of the debug log.
              if (retVal != -4)
                Toolbox.logMessage("Open USB port failed with result " + retVal);
            }
          }
        }
        
        /*
         * read from the USB
         */
        if (retVal == 0) {
          readPackets();
        } else {
          // Retries the open every two seconds while the port is closed.
          Thread.sleep(2000);
        }
      } catch (UsbException usbError) {
        // Closing on a USB error makes the next pass reopen the port.
        close();
        Toolbox.logError(usbError);
      } catch (Exception e) {
        Toolbox.logError(e);
      }
    }
  }

  /** Does the actual work of reading packets from the USB. */
  private void readPackets() throws Exception {
    // The buffer is reused for each receive; frames are parsed only up to bytesRead.
    byte[] buffer = new byte[65000];
    int bytesRead = receive(buffer);
    // Reads until receive returns a negative code, which is then thrown as a USB error.
    while (bytesRead >= 0) {
      int index = 0;
      // Each parseFrame call returns the index just past the frame it consumed.
      while (index < bytesRead) {
        index = parseFrame(buffer, index, bytesRead);
      }

      bytesRead = receive(buffer);
    }
    throw new UsbException(this, Toolbox.translate("USB_ERROR") + bytesRead + ")");
  }

  /**
   * Frame layout: 2-byte type, 2-byte body length and 4-byte magic, all little-endian, then a
   * 4-byte address, then the body.
   */
  private int parseFrame(byte[] buffer, int index, int bytesRead) throws Exception {
      
      // get USB packet header
      if (index + 12 > bytesRead)
        throw new UsbException(this, Toolbox.translate("USB_ERR_HDR") + (bytesRead - index) + " < " + 12);
      // Bytes 01 01 give type 0x0101; any other type throws.
      int type = (0xff & buffer[index++]) | (0xff & buffer[index++]) << 8; // message type
      if (type != 0x0101)
        throw new UsbException(this, Toolbox.translate("USB_ERR_TYPE") + Integer.toHexString(type) + ")");
      int length = (0xff & buffer[index++]) | (0xff & buffer[index++]) << 8; // body length
      int rHeader = (0xff & buffer[index++]) | (0xff & buffer[index++]) << 8 | (0xff & buffer[index++]) << 16
          | (0xff & buffer[index++]) << 24; // magic number
      // Little-endian bytes B9 21 84 6A read as 0x6a8421b9, matching the bytes the send methods
      // write.
      if (rHeader != 0x6a8421b9)
        throw new UsbException(this, Toolbox.translate("USB_ERR_MAGIC") + Integer.toHexString(rHeader) + ")");
      index += 4; // skip the client address; agent packets read it again below
          
      // verify body - if there's not enough in the buffer for a full
      // frame, throw; the rest of the buffer is discarded.
      if (index + length > bytesRead)
        throw new Exception(Toolbox.translate("USB_ERR_BODY") + (bytesRead - index) + " < " + length);

      // by this point we have all the data in hand;
      // parse it and pass it on to its receiver or agent.
      int id = (0xff & buffer[index]) << 16 | (0xff & buffer[index + 1]) << 8 | (0xff & buffer[index + 2]);
      byte[] data = new byte[length];
      System.arraycopy(buffer, index, data, 0, data.length);
      // The first three body bytes form a 24-bit id; ids below 0x10000 go to a one-shot receiver,
      // others to a registered agent.
      if (id < 0x10000) {
        PacketReceiver pr = EthernetDaemon.takeReceiver(id);
        if (pr != null) {
          pr.receive(id, EthernetDaemon.stripHeader(data));
        } else {
          throw new Exception(Toolbox.translate("USB_ERR_NULL_RCVR") + Device.describeBytes(data));
        }
      } else {
        PacketAgent agent = EthernetDaemon.getAgent(id);
        if (agent != null) {
          // The address sits in the four bytes just before the body.
          DeviceAddress addr = new IpDeviceAddress(Device.addressFromBytesAt(buffer, index - 4));
          agent.receive(addr, 0, data);
        } else {
          throw new Exception(Toolbox.translate("USB_ERR_NULL_AGENT") + Device.describeBytes(data));
        }
      }
      // Example: a 20-byte body at index 12 returns 32, the start of the next frame.
      return index + length;
  }

  /**
   * Sends a packet out over the USB port.
   * 
   * @param data
   *          a byte buffer containing the packet
   * @param addr
   *          the address of the device
   */
  static void sendToAddress(byte[] data, DeviceAddress addr) {
    // Header byte 0 is 0x2 for packets that carry a destination address in bytes 8 to 11.
    byte[] USBheader = new byte[12];
    USBheader[0] = (byte) 0x2;
    USBheader[1] = (byte) 0x0;
    // Length is written little-endian in 16 bits, so bodies over 65535 bytes are truncated in the
    // header.
    USBheader[2] = (byte) (data.length);
    USBheader[3] = (byte) (data.length >> 8);
    USBheader[4] = (byte) 0xB9;
    USBheader[5] = (byte) 0x21;
    USBheader[6] = (byte) 0x84;
    USBheader[7] = (byte) 0x6A;
    Device.copyAddressInto(addr.getAddress(), USBheader, 8);
    if (instance != null) {
      instance.transmit(USBheader, data);
    }
  }

  /**
   * Sends a packet out over the USB port, writing the USB id of the
   * <code>Discoverer</code> into the first three bytes of the packet.
   * 
   * @param data
   *          a byte buffer containing the packet with room for 3 info bytes
   * @param agent
   *          the <code>Discoverer</code> composing the packet
   */
  static void sendToAgent(byte[] data, Discoverer agent) {
    byte[] USBheader = new byte[12];
    // Type 0x1 leaves header bytes 8 to 11 as zero.
    USBheader[0] = (byte) 0x1;
    USBheader[1] = (byte) 0x0;
    USBheader[2] = (byte) (data.length);
    USBheader[3] = (byte) (data.length >> 8);
    USBheader[4] = (byte) 0xB9;
    USBheader[5] = (byte) 0x21;
    USBheader[6] = (byte) 0x84;
    USBheader[7] = (byte) 0x6A;
    int usbId = EthernetDaemon.agentIdOf(agent);
    // The agent id is written big-endian into the first three data bytes, overwriting whatever is
    // there.
    data[0] = (byte) (usbId >>> 16);
    data[1] = (byte) (usbId >>> 8);
    data[2] = (byte) usbId;
    if (instance != null) {
      instance.transmit(USBheader, data);
    }
  }

  /**
   * Sends a packet out over the USB port to the given address, writing the
   * USB id of the <code>Discoverer</code> into the first three bytes of the
   * packet.
   * 
   * @param data
   *          a byte buffer containing the packet with room for 3 info bytes
   * @param agent
   *          the <code>Discoverer</code> composing the packet
   * @param addr
   *          the destination address
   */
  static void sendToAgentAt(byte[] data, Discoverer agent, InetAddress addr) {
    byte[] USBheader = new byte[12];
    USBheader[0] = (byte) 0x2;
    USBheader[1] = (byte) 0x0;
    USBheader[2] = (byte) (data.length);
    USBheader[3] = (byte) (data.length >> 8);
    USBheader[4] = (byte) 0xB9;
    USBheader[5] = (byte) 0x21;
    USBheader[6] = (byte) 0x84;
    USBheader[7] = (byte) 0x6A;
    Device.copyAddressInto(addr, USBheader, 8);
    int usbId = EthernetDaemon.agentIdOf(agent);
    data[0] = (byte) (usbId >>> 16);
    data[1] = (byte) (usbId >>> 8);
    data[2] = (byte) usbId;
    if (instance != null) {
      instance.transmit(USBheader, data);
    }
  }

  /**
   * Sends a packet out over the USB port to the fixed address 224.0.0.189,
   * writing the USB id of the <code>Discoverer</code> into the first three
   * bytes of the packet.
   * 
   * @param data
   *          a byte buffer containing the packet with room for 3 info bytes
   * @param agent
   *          the <code>Discoverer</code> composing the packet
   */
  static void sendToAgentWithFlag(byte[] data, Discoverer agent) {
    byte[] USBheader = new byte[12];
    USBheader[0] = (byte) 0x2;
    USBheader[1] = (byte) 0x0;
    USBheader[2] = (byte) (data.length);
    USBheader[3] = (byte) (data.length >> 8);
    USBheader[4] = (byte) 0xB9;
    USBheader[5] = (byte) 0x21;
    USBheader[6] = (byte) 0x84;
    USBheader[7] = (byte) 0x6A;
    // Bytes E0 00 00 BD are the address 224.0.0.189.
    USBheader[8] = (byte) 0xE0;
    USBheader[9] = (byte) 0x00;
    USBheader[10] = (byte) 0x00;
    USBheader[11] = (byte) 0xBD;
    int usbId = EthernetDaemon.agentIdOf(agent);
    data[0] = (byte) (usbId >>> 16);
    data[1] = (byte) (usbId >>> 8);
    data[2] = (byte) usbId;
    if (instance != null) {
      instance.transmit(USBheader, data);
    }
  }

  /**
   * Parses a USB address string into an address.
   * 
   * @param s
   *          a four-character prefix followed by a host name or IP address
   * @return an address
   */
  public static DeviceAddress parseAddress(String s) throws UnknownHostException {
    // Drops the first four characters whatever they are, so s must be at least four long.
    String portString = s.substring("usb/".length());
    return (new IpDeviceAddress(InetAddress.getByName(portString)));
  }
  
  public static String identity(String s) {
    return s;
  }

}
