package com.briririx.savvy.ui;

import java.util.Comparator;

/**
 * Orders devices by ascending serial number, so equal serials sort together and the duplicate pass
 * can find them.
 */
final class DeviceSerialComparator implements Comparator {

  /**
   * We assume the objects are only instances of class <code>DiscoveredDevice</code>. A
   * <code>ClassCastException</code> will be thrown otherwise.
   */
  public int compare(Object o1, Object o2) {
    DiscoveredDevice info1 = (DiscoveredDevice) o1;
    DiscoveredDevice info2 = (DiscoveredDevice) o2;

    // Uses comparisons, not subtraction, so extreme serial values cannot overflow.
    if (info1.serialNumber < info2.serialNumber) {
      return -1;

    } else if (info2.serialNumber < info1.serialNumber) {
      return 1;

    } else {
      return 0;
    }
  }
}
