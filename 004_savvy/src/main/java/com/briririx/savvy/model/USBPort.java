package com.briririx.savvy.model;

import com.briririx.savvy.DebugFlags;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

/**
 * This class is used for sending and receiving commands over the USB port via native code whose
 * implementation is in dwUSB.dylib (OS X), dwUSB.dll (Windows), etc.
 */
public class USBPort extends Thread {
  /**
   * Null when the native library failed to load. Every send method then drops its packet without
   * an error.
   */
  static private USBPort instance;

  static {
    USBPort theInstance = null;
    try {
      System.loadLibrary("dwUSB");
      // The constructor starts the reader thread, so reading begins as soon as this class is
      // initialised.
      theInstance = new USBPort();
    }
    catch (UnsatisfiedLinkError e) {
      if (DebugFlags.isDebug()) {
        e.printStackTrace();
      }
      Toolbox.log(Toolbox.getString("WARN_USB_LIB") + getLibraryFileName());
    }

    catch (Exception e) {
      Toolbox.reportError(Toolbox.getString("USB_INIT_EXCEPTION") + e.getMessage());
    }

    instance = theInstance;
  }

  // calling this only makes sure the class, and so the native library, is loaded
  public static void ensureLoaded() {}

  public native int open();

  private static String getLibraryFileName() {
    return System.mapLibraryName("dwUSB");
  }

  public native boolean isOpen();

  private USBPort() {
    try {
      setName("USB Daemon");
      setPriority(Thread.NORM_PRIORITY);
      // A daemon thread, so the endless read loop never keeps the JVM from exiting.
      setDaemon(true);
      start();
    }

    catch (Exception e) {
      Toolbox.handleException(e);
    }
  }

  public native int test();

  /**
   * Synchronized, so concurrent senders pass header and body to the native side one call at a
   * time.
   */
  public synchronized native int transmit(byte[] packetHeader, byte[] packetBody);

  public native int receive(byte[] readBuffer);

  public native void close();

  /**
   * Opens the port when it is not open and reads packets from it. After a protocol error the port
   * is closed; after any error the loop pauses for two seconds before trying again.
   */
  @Override
  public void run() {
    // Keeps the last open() result. While the port stays open it is not reopened, so this stays 0.
    // A result of -4 is retried without logging.
    int result = 0;
    while (true) {
      try {
        while (true) {
          if (!isOpen()) {

            result = open();
            if (DebugFlags.isDebug() || DebugFlags.isVerbose()) {
              if (result == 0) {
                Toolbox.log("Opened USB port successfully");
              } else if (result != -4) {
                Toolbox.log("Open USB port failed with result " + result);
              }
            }
          }

          if (result == 0) {

            // Returns only by throwing. Header errors close the port. Body-length and
            // missing-receiver errors arrive as plain exceptions and leave it open.
            readPackets();
          } else {
            Thread.sleep(2000);
          }
        }
      }

      catch (ProtocolException ex) {
        Toolbox.reportException(ex);
        close();
        try {
          Thread.sleep(2000);
        } catch (Exception exx) {}
      }

      catch (Exception e) {
        Toolbox.reportException(e);
        try {
          Thread.sleep(2000);
        } catch (Exception exx) {}
      }
    }
  }

  /**
   * Receives a stream of packets. Each packet is preceded by a header containing a type
   * discriminator, packet length, and magic number. After invoking the native receive( ) method to
   * retrieve a buffer full of bytes, this method parses the buffer packet by packet.
   */
  private void readPackets() throws ProtocolException {
    int offset, result;
    // Reused for every receive. Each call must deliver whole packets, because a packet split
    // across two calls fails the header or body check.
    byte[] buffer = new byte[65000];
    while (true) {
      // Returns the number of bytes read, or a negative error code.
      result = receive(buffer);

      if (result < 0) {
        throw new ProtocolException(this, Toolbox.getString("USB_ERROR") + result + ")");
      }

      else {
        offset = 0;
        while (offset < result) {
          offset = parsePacket(buffer, offset, result);
        }
      }
    }
  }

  /**
   * The header is 12 bytes, low byte first: type (2), body length (2), magic (4), sender address
   * (4). Returns the offset just past the body.
   */
  @SneakyThrows
  private int parsePacket(byte[] buffer, int offset, int numRead) {
    int type, length, magic;
    byte[] packet;
    // make sure there are enough bytes left for a header
    if (offset + 12 > numRead) {
      throw new ProtocolException(this, Toolbox.getString("USB_ERR_HDR")
          + (numRead - offset) + " < 12");
    }

    // check header marker
    type = (buffer[offset] & 0xff) + ((buffer[offset + 1] & 0xff) << 8);

    // Matches only when both type bytes are 1.
    if (type != 257) {
      throw new ProtocolException(this, Toolbox.getString("USB_ERR_TYPE")
          + Integer.toHexString(type) + ")");
    }

    // get packet length
    length = (buffer[offset + 2] & 0xff) + ((buffer[offset + 3] & 0xff) << 8);

    // check packet marker
    magic = (buffer[offset + 4] & 0xff) + ((buffer[offset + 5] & 0xff) << 8)
        + ((buffer[offset + 6] & 0xff) << 16) + ((buffer[offset + 7] & 0xff) << 24);

    // The send methods write this same value as bytes b9 21 84 6a, low byte first.
    if (magic != 1787044281) {
      throw new ProtocolException(this, Toolbox.getString("USB_ERR_MAGIC")
          + Integer.toHexString(magic) + ")");
    }

    offset += 12;

    // make sure there are enough bytes left for a body
    if (offset + length > numRead) {
      throw new Exception(Toolbox.getString("USB_ERR_BODY") + (numRead - offset) + " < "
          + length);
    }

    else {
      // parse packet address
      int address = ((buffer[offset] & 0xff) << 16)
          + ((buffer[offset + 1] & 0xff) << 8) + (buffer[offset + 2] & 0xff);
      packet = new byte[length];
      System.arraycopy(buffer, offset, packet, 0, packet.length);

      // Body bytes 0-2 form a big-endian address. For example, 00 01 00 gives 256 and goes to a
      // packet receiver, while 01 00 00 gives 65536 and goes to an agent.
      if (address < 65536) {

        PacketReceiver packetReceiver = ReceiverRegistry
            .getReceiver(address);

        if (packetReceiver == null) {
          throw new Exception(Toolbox.getString("USB_ERR_NULL_RCVR")
              + Device.describe(packet));
        }

        else {
          // stripHeaderBytes edits and returns the copied array; buffer itself is untouched.
          packetReceiver.receive(address, stripHeaderBytes(packet));
        }
      }

      else {
        AgentReceiver agentReceiver = ReceiverRegistry
            .getAgent(address);

        if (agentReceiver == null) {
          throw new Exception(Toolbox.getString("USB_ERR_NULL_AGENT")
              + Device.describe(packet));
        }

        else {
          // the sender's address is in the last four bytes of the header
          DeviceAddress fromAddress = new NetDeviceAddress(Device.readAddress(buffer, offset
              - 4));
          agentReceiver.receive(fromAddress, 0, packet);
        }
      }

      // Moves past the body so the caller's loop starts at the next packet.
      offset += packet.length;
    }

    return offset;
  }

  /**
   * Removes blocks starting at index 3 until byte 3 has its high bit set. Type 3, 4 or 5 drops 8
   * bytes (indexes 3-10); any other type drops 4. The array keeps its length and the tail bytes
   * are left as they were.
   */
  private static byte[] stripHeaderBytes(byte[] packet) {
    int data1 = packet[3] & 0xff;
    while (data1 < 0x80) {
      // the number of bytes to remove depends on the type byte
      switch (packet[3]) {
        case 3:
        case 4:
        case 5: {
          data1 = 8;
          break;
        }
        default: {
          data1 = 4;
          break;
        }
      }
      System.arraycopy(packet, data1 + 3, packet, 3, packet.length - (data1 + 3));
      data1 = packet[3] & 0xff;
    }
    return packet;
  }

  static void sendToAddress(byte[] data, DeviceAddress dstAddr) {

    // Uses the layout parsePacket reads: type 2, with the destination address in bytes 8-11. The
    // length field holds only the low 16 bits of data.length.
    byte[] header = new byte[12];
    header[0] = 2;
    header[1] = 0;

    header[2] = (byte) (data.length);
    header[3] = (byte) (data.length >> 8);

    header[4] = (byte) 0xb9;
    header[5] = 0x21;
    header[6] = (byte) 0x84;
    header[7] = 0x6a;

    Device.writeAddress(dstAddr.getInetAddress(), header, 8);

    if (instance != null) {
      instance.transmit(header, data);
    }
  }

  /**
	 * Sends a packet to the specified route. Bytes 0-2 of the specified data packet are
	 * overwritten with the handle for the specified route.
	 * 
	 * @param data the data for the packet.
	 * @param dstRoute the route to send the data to.
	 */
  static void sendToRoute(byte[] data, RouteRecord dstRoute) {
    byte[] header = new byte[12];
    // Type 1; bytes 8-11 stay zero.
    header[0] = 1;
    header[1] = 0;

    header[2] = (byte) (data.length);
    header[3] = (byte) (data.length >> 8);

    header[4] = (byte) 0xb9;
    header[5] = 0x21;
    header[6] = (byte) 0x84;
    header[7] = 0x6a;

    int dstAddress = ReceiverRegistry.getHandle(dstRoute);
    // Overwrites the caller's array, so data must hold at least 3 bytes. The handle is written
    // big-endian, matching how parsePacket reads addresses.
    data[0] = (byte) (dstAddress >>> 16);
    data[1] = (byte) (dstAddress >>> 8);
    data[2] = (byte) dstAddress;
    if (instance != null) {
      instance.transmit(header, data);
    }
  }

  /**
	 * Sends a packet to the specified route at the specified IP address. Bytes 0-2 of the
	 * specified packet are overwritten with the handle for the specified route.
	 * 
	 * @param data the data for the packet.
	 * @param dstRoute the route to send the data to.
	 * @param dstIPAddr the IP address to send the data to.
	 */
  static void sendToRouteAt(byte[] data, RouteRecord dstRoute, InetAddress dstIPAddr) {
    byte[] header = new byte[12];
    header[0] = 2;
    header[1] = 0;

    header[2] = (byte) (data.length);
    header[3] = (byte) (data.length >> 8);

    header[4] = (byte) 0xb9;
    header[5] = 0x21;
    header[6] = (byte) 0x84;
    header[7] = 0x6a;

    Device.writeAddress(dstIPAddr, header, 8);

    int dstAddress = ReceiverRegistry.getHandle(dstRoute);
    data[0] = (byte) (dstAddress >>> 16);
    data[1] = (byte) (dstAddress >>> 8);
    data[2] = (byte) dstAddress;
    if (instance != null) {
      instance.transmit(header, data);
    }
  }

  /**
	 * Sends a packet to the specified route, with a fixed destination address in the header.
	 * Bytes 0-2 of the specified packet are overwritten with the handle for the specified route.
	 * 
	 * @param data the data for the packet.
	 * @param dstRoute the route to send the data to.
	 */
  static void sendDirect(byte[] data, RouteRecord dstRoute) {
    byte[] header = new byte[12];
    header[0] = 2;
    header[1] = 0;

    header[2] = (byte) (data.length);
    header[3] = (byte) (data.length >> 8);

    header[4] = (byte) 0xb9;
    header[5] = 0x21;
    header[6] = (byte) 0x84;
    header[7] = 0x6a;

    // A fixed destination takes the place of an address.
    header[8] = (byte) 0xe0;
    header[9] = 0x00;
    header[10] = 0x00;
    header[11] = (byte) 0xbd;

    int dstAddress = ReceiverRegistry.getHandle(dstRoute);
    data[0] = (byte) (dstAddress >>> 16);
    data[1] = (byte) (dstAddress >>> 8);
    data[2] = (byte) dstAddress;
    if (instance != null) {
      instance.transmit(header, data);
    }
  }

  public static DeviceAddress parseAddress(String ip) throws UnknownHostException {
    // The first four characters are skipped before the rest is resolved as a host name or literal
    // address.
    return new NetDeviceAddress(InetAddress.getByName(ip.substring(4)));
  }

  public static String identity(String address) {
    return address;
  }

  @SneakyThrows
  public static boolean isSerialNumberPresent(int serno) {
    // This runs a macOS tool, so starting the process throws where that tool is absent.
    Process process = new ProcessBuilder("system_profiler", "SPUSBDataType").start();
    ProfilerOutputReader reader = new ProfilerOutputReader();
    reader.read(process.getInputStream());
    int exitCode = process.waitFor();
    // Waits for the reader to finish before its result is used. A non-zero exit code is thrown as
    // an exception.
    reader.join();
    if (exitCode != 0) {
      throw new Exception("USB isSerialNumberPresent error " + exitCode);
    }
    return reader.hasSerialNumber(serno);
  }

}
