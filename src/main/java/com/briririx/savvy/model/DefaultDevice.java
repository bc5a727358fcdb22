package com.briririx.savvy.model;

/**
 * Place-holder Device object with a default address and an unknown
 * device type.
 */
final class DefaultDevice extends Device {

  /** Constructs a default device. */
  DefaultDevice() {
    // Uses the multicast address as the default device's address.
    super(new IpDeviceAddress(EthernetDaemon.multicastAddress), DeviceType.UNKNOWN);
  }

}
