/*
 * Runs one daemon thread over a native USB library, which the static initializer loads together
 * with the only instance. The thread keeps trying to open the port. Once it is open, the thread
 * reads buffers of back-to-back frames, each with a 12-byte header, and routes each payload by a
 * 24-bit socket id to a Receiver or an Agent looked up in NetworkHub. The static send methods
 * build the matching header, stamp the socket id into the first three data bytes where needed, and
 * call the synchronized native transmit. If the library failed to load, instance is null and sends
 * are dropped.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class USBPort extends Thread
{
  /**
   * This stays null when the native library cannot be loaded, and every send method checks it.
   */
  private static USBPort instance = null;

  static
  {
    try
    {
      System.loadLibrary("dwUSB");
      // Creating the instance starts the daemon thread, so receiving begins as soon as the class
      // is initialised.
      instance = new USBPort();
    }
    catch (UnsatisfiedLinkError e)
    {
      if (Environment.isDebug()) e.printStackTrace();
      Toolbox.logDebug(Toolbox.getString("WARN_USB_LIB") + libraryFileName());
    }
    catch (Exception e)
    {
      Toolbox.showMessage(Toolbox.getString("USB_INIT_EXCEPTION") + e.getMessage());
    }
  }

  private static String libraryFileName()
  {
    return System.mapLibraryName("dwUSB");
  }

  public static void initialize() {} // Prime the static block

  public native int open();
	public native boolean isOpen();
  public native int test();
  /**
   * Synchronized, so calls from different threads run one at a time.
   */
  public native synchronized int transmit(byte[] header, byte[] data);
  public native int receive(byte[] buffer);
  public native void close();

  private USBPort()
  {
    try
    {
      setName("USB Daemon");
      setPriority(NORM_PRIORITY);
      setDaemon(true);
      start();
    }
    catch (Exception e)
    {
      Toolbox.showErrorDialog(e);
    }
  }

  @Override
  public void run()
  {
    // This value is kept across passes, so when the port is already open the previous open result
    // decides whether receiveLoop is entered.
    int status = 0;
    while(true)
    {
      try
      {
        if (!isOpen())
        {
	        status = open();
  	      if (Environment.isDebug() || Environment.isTrace())
    	    {
	          if (status == 0)
      	    {
        	    Toolbox.logDebug("Opened USB port successfully");
	          }
	          else if (status != -4)
  	        {
    	        Toolbox.logDebug("Open USB port failed with result " + status);
      		  }
        	}
        }

	      if (status == 0)
    	  {
	      	receiveLoop();
      	}
      	else
      	{
          Thread.sleep(2000); // Avoid spinning if no USB port found
	      }
      }
      catch (UsbProtocolException e)
      {
      	Toolbox.logException(e);
      	close();

      	try {Thread.sleep(2000);} catch (Exception e2) {} //Avoid spinning on repeated errors
      }
      catch (Exception e)
      {
        Toolbox.logException(e);

      	try {Thread.sleep(2000);} catch (Exception e2) {} //Avoid spinning on repeated errors
      }
    }
  }

  private void receiveLoop() throws UsbProtocolException
  {
    int total = 0;
    // One buffer is reused for every receive, and a single call may deliver several frames that
    // are parsed back to back.
    byte[] buffer = new byte[65000];
    while (true)
    {
      total = receive(buffer);  // See if there's a message to receive.
      if (total < 0)
      	throw new UsbProtocolException(this, Toolbox.getString("USB_ERROR") + total + ")");

      int cur = 0;
      while (cur < total)
      {
      	// Each call returns the offset just past the frame it consumed, and a thrown failure
      	// abandons the rest of the buffer.
      	cur = parseFrame(buffer, cur, total);
      }
    }
  }

  private int parseFrame(byte[] buf, int start, int limit)
  {
    try
    {
    int cur = start;

    // Verify that we have a full header.
    if (cur + 12 > limit)
      throw new UsbProtocolException(this, Toolbox.getString("USB_ERR_HDR") + (limit - cur) + " < 12");

    // Extract the header information.
    int type = ((int)buf[cur] & 0xff) | (((int)buf[cur + 1] & 0xff) << 8);
    // Bytes 0-1 form a little-endian type, and 257 means both bytes are 0x01.
    if (type != 257)
      throw new UsbProtocolException(this, Toolbox.getString("USB_ERR_TYPE") + Integer.toHexString(type) + ")");

    // Bytes 2-3 give the payload length, little-endian, so at most 65535. Bytes 8-11 are not
    // checked and are later read as the agent's host address.
    int len = ((int)buf[cur + 2] & 0xff) | (((int)buf[cur + 3] & 0xff) << 8);
    int sig = ((int)buf[cur + 4] & 0xff) | (((int)buf[cur + 5] & 0xff) << 8) | (((int)buf[cur + 6] & 0xff) << 16) | (((int)buf[cur + 7] & 0xff) << 24);
    // Bytes 4-7 are read little-endian, so the bytes B9 21 84 6A that the send methods write give
    // 0x6A8421B9, which is 1787044281.
    if (sig != 1787044281)
      throw new UsbProtocolException(this, Toolbox.getString("USB_ERR_MAGIC") + Integer.toHexString(sig) + ")");

		cur += 12;

    // Verify we have a full payload of data.
    if (cur + len > limit)
      throw new Exception(Toolbox.getString("USB_ERR_BODY") + (limit - cur) + " < " + len);

    // Extract the socket handle
    int socket = ((int)buf[cur] & 0xff) << 16 | ((int)buf[cur+1] & 0xff) << 8 | ((int)buf[cur + 2] & 0xff);
		// The payload is copied out, so handlers get their own array apart from the reused receive
		// buffer.
		byte[] message = new byte[len];
		System.arraycopy(buf, cur, message, 0, message.length);

		// The socket id sits big-endian in the first three payload bytes. For example 00 00 05
		// gives 5, a receiver, while 01 00 00 gives 65536, an agent.
		if (socket < 65536) //  Message for a receiver
		{
			Receiver recv = NetworkHub.takeReceiver(socket);
			if (recv == null)
			{
				throw new Exception(Toolbox.getString("USB_ERR_NULL_RCVR") + Device.describeBytes(message));
			}
			// Receivers get the payload with its encapsulation layers removed, while agents below
			// get the raw copy.
			recv.onFrame(socket, unwrapPayload(message));
		}
		else  //  Agent communication
		{
			Agent agent = NetworkHub.getAgent(socket);
			if (agent == null)
			{
				throw new Exception(Toolbox.getString("USB_ERR_NULL_AGENT") + Device.describeBytes(message));
			}
			// cur - 4 points back at header bytes 8-11, which are wrapped in a HostAddress.
			agent.onFrame(new HostAddress(Device.describeBytesAt(buf, cur-4)), 0, message);
		}
    int total = cur + len;
    return total;
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
	}

  private static byte[] unwrapPayload(byte[] message)
  {
  	// Resolve the payload encapsulation
  	if (message.length < 4)
  		throw new IllegalArgumentException("USB payload too short: " + message.length);

  	int length = message.length;
  	// Layers are peeled while byte 3 is below 0x80. Each layer is 4 bytes, or 8 when byte 3 is 3,
  	// 4 or 5, and is removed by shifting the rest down to offset 3, which keeps the socket id in
  	// bytes 0-2. For example, with 20 bytes and byte 3 equal to 0x04, bytes 11-19 move to 3-11 and
  	// length drops to 12. The array keeps its size, and only length tracks the content left.
  	while ((message[3] & 0xff) < 0x80 )
		{
			int header = 4;
			switch (message[3])
			{
				case 0x03:
				case 0x04:
				case 0x05:
					header = 8;
					break;
				default:
					break;
			}
			if (length < 4 + header)
				throw new IllegalArgumentException("USB payload encapsulation exceeds frame: " + length);
			System.arraycopy(message, 3 + header, message, 3, length - (3 + header));
			length -= header;
		}
  	return message;
	}

	// Send a message to the specified device address
  static void sendToDevice(byte[] data, DeviceAddress address)
  {
    byte[] header = new byte[12];
    header[0] = 02;
    header[1] = 00;
    // The length goes little-endian into bytes 2-3, so 300 becomes 0x2C, 0x01, and bits above
    // 65535 are lost.
    header[2] = (byte)data.length;
    header[3] = (byte)(data.length >> 8);
    header[4] = (byte)0xB9;
    header[5] = (byte)0x21;
    header[6] = (byte)0x84;
    header[7] = (byte)0x6A;
    Device.putAddress(address.getValue(), header, 8);

    if (instance != null)
  		instance.transmit(header, data);
  }

	// Send a message as a receiver.
  static void sendToReceiver(byte[] data, DiscoveryRequester socket)
  {
    byte[] header = new byte[12];
    // This header uses type 1 and leaves bytes 8-11 zero, while the other send methods use type 2
    // headers.
    header[0] = 01;
    header[1] = 00;
    header[2] = (byte)data.length;
    header[3] = (byte)(data.length >> 8);
    header[4] = (byte)0xB9;
    header[5] = (byte)0x21;
    header[6] = (byte)0x84;
    header[7] = (byte)0x6A;
    int socketID = NetworkHub.idOf(socket);
    // Overwrites the caller's first three data bytes with the socket id, big-endian, so data must
    // reserve them; id 70000 is written as 0x01, 0x11, 0x70.
    data[0] = (byte)(socketID >>> 16);
    data[1] = (byte)(socketID >>> 8);
    data[2] = (byte)(socketID >>> 0);

  	if (instance != null)
  		instance.transmit(header, data);
  }

	// Send a message to the given host address
  static void sendToHost(byte[] data, DiscoveryRequester socket, InetAddress address)
  {
    byte[] header = new byte[12];
    header[0] = 02;
    header[1] = 00;
    header[2] = (byte)data.length;
    header[3] = (byte)(data.length >> 8);
    header[4] = (byte)0xB9;
    header[5] = (byte)0x21;
    header[6] = (byte)0x84;
    header[7] = (byte)0x6A;
    Device.putAddress(address, header, 8);

    int socketID = NetworkHub.idOf(socket);
    data[0] = (byte)(socketID >>> 16);
    data[1] = (byte)(socketID >>> 8);
    data[2] = (byte)(socketID >>> 0);

  	if (instance != null)
  		instance.transmit(header, data);
  }

	// Send a message with a fixed address in the header.
  static void sendTagged(byte[] data, DiscoveryRequester socket)
  {
    byte[] header = new byte[12];
    header[0] = 02;
    header[1] = 00;
    header[2] = (byte)data.length;
    header[3] = (byte)(data.length >> 8);
    header[4] = (byte)0xB9;
    header[5] = (byte)0x21;
    header[6] = (byte)0x84;
    header[7] = (byte)0x6A;
    // Bytes 8-11 hold fixed values here instead of an address.
    header[8] = (byte)0xE0;
    header[9] = (byte)0x00;
    header[10] = (byte)0x00;
    header[11] = (byte)0xBD;

		int socketID = NetworkHub.idOf(socket);
    data[0] = (byte)(socketID >>> 16);
    data[1] = (byte)(socketID >>> 8);
    data[2] = (byte)(socketID >>> 0);

  	if (instance != null)
  		instance.transmit(header, data);
  }

  // Parse the host address following a four-character prefix.
  public static DeviceAddress parseAddress(String addrStr) throws UnknownHostException
  {
    // Exactly the first four characters are dropped before resolving. A shorter string throws
    // StringIndexOutOfBoundsException, and a host name may need a DNS lookup.
    return new HostAddress(InetAddress.getByName(addrStr.substring(4)));
  }

  public static String passThrough(String addrStr)
  {
    // Returns the address string unchanged.
    return addrStr;
  }

  /**
   *	Queries the system USB listing (system_profiler) and reports whether it shows the given number.
   *	Errors while querying are rethrown.
   */
  public static boolean hasSerialNumber(int vID)
  {
    try
    {
      // This needs the system_profiler command; if it cannot be started, start throws and the
      // exception is rethrown.
      Process p = new ProcessBuilder("system_profiler", "SPUSBDataType").start();
      UsbInfoReader reader = new UsbInfoReader();
      reader.readFrom(p.getInputStream());
      int code = p.waitFor();
      // The reader is joined after the process exits and only then queried, so the answer covers
      // the whole listing.
      reader.join();
      if (code == 0)
        return reader.hasSerialNumber(vID);
      else
      	throw new Exception("USB isSerialNumberPresent error " + code);
    }
    catch (Throwable thrown)
    {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The unchecked cast is erased, so the original throwable is thrown unchanged; the
    // RuntimeException return type only lets callers write throw sneakyThrow(...).
    throw (T) thrown;
  }
}
