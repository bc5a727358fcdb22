package com.briririx.savvy.model;

/**
 * Represents a device's serial number, which gets converted to a string in
 * big-endian notation.
 */

public class SerialNumber {

  private final int value;

  SerialNumber(int value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // The int is widened to long before formatting, so a negative value is passed as a negative
    // long, not as its unsigned 32-bit value.
    return Device.formatIpBigEndian((long) this.value);
  }
}
