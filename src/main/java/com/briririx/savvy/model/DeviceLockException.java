/*
 * Wraps a lock-failure reply packet from a device as a checked exception with a readable message.
 * Both constructors take the status code from packet byte 4, and a packet of 17 bytes or more also
 * supplies a presented socket (bytes 5 to 10) and a holder socket (bytes 11 to 16). getMessage
 * joins the device address, a phrase chosen by the code, and both socket descriptions. clearLock
 * passes the stored address to Firmware.setAddress.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.io.IOException;

public class DeviceLockException extends Exception {
  private int code;
  private Device device = null;
  private DeviceAddress address = null;
  private byte[] presentedAddress = null;
  private byte[] heldBy = null;

  public DeviceLockException(byte[] packet, Device device) {
    code = packet[4];
    this.device = device;
    if (device != null) {
      address = device.address;
    }
    if (packet.length >= 17) {
      presentedAddress = new byte[6];
      System.arraycopy(packet, 5, presentedAddress, 0, presentedAddress.length);
      heldBy = new byte[6];
      System.arraycopy(packet, 11, heldBy, 0, presentedAddress.length);
    } else if (device != null) {
      Firmware f = device.getFirmware2();
      if (f != null) {
        try {
          heldBy = f.getTransactionLock();
        } catch (Exception e) {
          Toolbox.logException(e);
        }
      }
    }
  }


  /**
   * There is no firmware fallback here, so a short packet leaves heldBy null and the message
   * reports that lock data could not be read.
   */
  public DeviceLockException(byte[] packet, DeviceAddress address) {
    code = packet[4];
    this.address = address;
    if (packet.length >= 17) {
      presentedAddress = new byte[6];
      System.arraycopy(packet, 5, presentedAddress, 0, presentedAddress.length);
      heldBy = new byte[6];
      System.arraycopy(packet, 11, heldBy, 0, presentedAddress.length);
    }
  }


  @Override
  public String getMessage() {
    String msg = describeDevice();
    if (code == -126) {
      return msg + ": unable to get interface lock" + describeHolder() + describePresented();
    } else if (code == -125) {
      return msg + ": does not hold interface lock" + describeHolder() + describePresented();
    } else {
      return msg + ": unknown code " + code + describeHolder() + describePresented();
    }
  }

  public String describeDevice() {
    return (address != null ? address.toString() : "<null device>");
  }


  /**
   * Each address byte is masked with 0xff so that it prints unsigned; for example, byte -64 prints
   * as 192. The last two bytes are joined by Device.combineBytes.
   */
  public String describeHolder() {
    if (heldBy == null) {
      return ("\n(unable to read lock data from device)");
    }
    return ("\n(held by socket " +
            (heldBy[0] & 0xff) + "." +
            (heldBy[1] & 0xff) + "." +
            (heldBy[2] & 0xff) + "." +
            (heldBy[3] & 0xff) + ":" +
            Device.combineBytes(heldBy[4], heldBy[5]) +
            ")");
  }


  public String describePresented() {
    if (presentedAddress == null) {
      return ("");
    }
    return ("\n(presented socket was " +
            (presentedAddress[0] & 0xff) + "." +
            (presentedAddress[1] & 0xff) + "." +
            (presentedAddress[2] & 0xff) + "." +
            (presentedAddress[3] & 0xff) + ":" +
            Device.combineBytes(presentedAddress[4], presentedAddress[5]) +
            ")");
  }


  public void clearLock() throws IOException {
    Firmware.setAddress(address);
  }
}
