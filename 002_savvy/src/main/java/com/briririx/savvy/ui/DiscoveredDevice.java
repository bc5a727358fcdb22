/*
 * Turns one UDP reply to a discovery request into a device record: the sender's address, a serial
 * number, and a core address, netmask and router. The layout is chosen by the type byte at index
 * 4. Three layouts are accepted and any other type throws. The model and firmware version stay
 * unset until the caller fills them in after construction. The address text field is assigned from
 * outside and is read by getNewAddress.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FirmwareDevice;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;

import javax.swing.JTextField;

import lombok.SneakyThrows;

/**
 * A device found during network discovery.
 * 
 */
class DiscoveredDevice {

  /**
   * The reply's sender address packed into an int; it is used for display and as the device's
   * current address.
   */
  final int ipAddress;
  private final int coreAddress, netmask, router;
  final int serialNumber;
  final NetworkInterface networkInterface;

  /**
   * These stay null and -1 until set from outside, and toString leaves them out in that state.
   */
  DeviceType model = null;
  int firmwareVersion = -1;

  // ===== running-time ui elements =====
  // where the user interface part of the hosting dialog lives
  JTextField addressField = null;

  // ===== constants =====
  public static final Comparator serialComparator = new DeviceSerialComparator();

  // ===== DiscoveredDevice ===============================================

  @SneakyThrows
  DiscoveredDevice(DatagramPacket response, NetworkInterface networkInterface) {

    // This comes from the packet's sender, not its payload, so it is the address the reply really
    // came from.
    this.ipAddress = Device.toIntAddress(response.getAddress());

    byte[] buffer = response.getData();
    int length = response.getLength();

    // Each branch must assign every final field; the last branch throws instead.
    if (buffer[4] == (byte) 0x23) {
      // Index 19 is the highest byte this branch reads, so 20 bytes are required.
      checkLength(buffer, length, 20);

      // parse directly from the 0x23 response packet
      this.coreAddress = (buffer[8] & 0xFF) << 24 | (buffer[9] & 0xFF) << 16
          | (buffer[10] & 0xFF) << 8 | (buffer[11] & 0xFF);
      // Each address is four bytes, most significant first: bytes 0xC0, 0xA8, 0x01, 0x02 give
      // 0xC0A80102, the packed form of 192.168.1.2.
      this.netmask = (buffer[12] & 0xFF) << 24 | (buffer[13] & 0xFF) << 16
          | (buffer[14] & 0xFF) << 8 | (buffer[15] & 0xFF);
      this.router = (buffer[16] & 0xFF) << 24 | (buffer[17] & 0xFF) << 16
          | (buffer[18] & 0xFF) << 8 | (buffer[19] & 0xFF);

      // serial from the response packet
      this.serialNumber = (buffer[5] & 0xFF) << 16 | (buffer[6] & 0xFF) << 8 | (buffer[7] & 0xFF);

    } else if (buffer[4] == (byte) 0x3D) {
      // This layout reads up to index 80, and its serial at bytes 25 to 27 is stored low byte
      // first, so bytes 0x03, 0x02, 0x01 give 0x010203.
      checkLength(buffer, length, 81);

      // parse as a 0x3D response packet
      this.coreAddress = (buffer[69] & 0xFF) << 24 | (buffer[70] & 0xFF) << 16
          | (buffer[71] & 0xFF) << 8 | (buffer[72] & 0xFF);
      this.netmask = (buffer[73] & 0xFF) << 24 | (buffer[74] & 0xFF) << 16
          | (buffer[75] & 0xFF) << 8 | (buffer[76] & 0xFF);
      this.router = (buffer[77] & 0xFF) << 24 | (buffer[78] & 0xFF) << 16
          | (buffer[79] & 0xFF) << 8 | (buffer[80] & 0xFF);

      // serial from the response packet, least significant byte first
      this.serialNumber = (buffer[27] & 0xFF) << 16 | (buffer[26] & 0xFF) << 8
          | (buffer[25] & 0xFF);

    } else if (buffer[4] == (byte) 0x71) {

      // parse as a 0x71 response carrying gzipped XML properties
      Properties properties = new Properties();
      // Bytes 5 and 6 hold the compressed length, high byte first, and the gzip data starts at
      // byte 7; for 0x01, 0x2C that is 300 bytes, so at least 307 must have arrived.
      int compressedSize = (buffer[5] & 0xFF) << 8 | (buffer[6] & 0xFF);
      checkLength(buffer, length, 7 + compressedSize);
      // A malformed gzip or XML stream throws out of the constructor; @SneakyThrows lets that
      // checked exception pass without a throws clause.
      properties.loadFromXML(new GZIPInputStream(new ByteArrayInputStream(buffer, 7,
          compressedSize)));

      this.coreAddress = Device.addressToInt(FirmwareDevice.parseAddress(properties, "core.address"));
      this.netmask = Device.addressToInt(FirmwareDevice.parseAddress(properties, "core.netmask"));
      this.router = Device.addressToInt(FirmwareDevice.parseAddress(properties, "core.router"));

      // The serial arrives as text under system.serial and Device.parseSerial turns it into the
      // int.
      this.serialNumber = Device.parseSerial(properties.getProperty("system.serial"));

    } else {
      // The caller catches this, logs the message and skips the reply.
      throw new Exception("Unexpected response: " + Device.bytesToString(buffer));
    }

    this.networkInterface = networkInterface;
  }

  /**
   * Fails when the received length is below what the layout needs, or when the backing array
   * itself is shorter, since the branches index the array directly.
   */
  private static void checkLength(byte[] buffer, int length, int required) throws Exception {
    if (length < required || required > buffer.length) {
      throw new Exception("Truncated response: " + Device.bytesToString(buffer));
    }
  }

  /**
   * Builds the log line from serial, address and interface name, then adds model and firmware only
   * once known; firmware 0x12A prints as 0x12a, while -1 is left out.
   */
  public String toString() {
    StringBuffer text = new StringBuffer();

    text.append(Device.serialToString(serialNumber));
    text.append("  ");
    text.append(Device.addressToString(ipAddress));
    text.append(" on ");
    text.append(networkInterface.getName());

    if (model != null) {
      text.append(" is a ");
      text.append(model);
    }
    if (firmwareVersion > 0) {
      text.append(" with firmware 0x");
      text.append(Integer.toHexString(firmwareVersion));
    }
    return text.toString();
  }

  public String getAddressText() {
    return Device.addressToString(ipAddress);
  }

  /**
   * Returns the address entered for this device, or null if there is no address field yet.
   */
  public InetAddress getNewAddress() {
    // The field exists only after the UI attaches it, and until then there is no new address.
    if (addressField == null) {
      // no UI elements yet
      return null;
    } else {
      // Surrounding spaces are trimmed before the text is converted.
      return Device.stringToAddress(addressField.getText().trim());
    }
  }

  /**
   * Returns the address the device answered from.
   */
  public InetAddress getCurrentAddress() throws UnknownHostException {

    // the address the device currently has
    return Device.intToAddress(ipAddress);
  }
}
