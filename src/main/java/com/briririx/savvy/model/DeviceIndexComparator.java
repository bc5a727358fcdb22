/*
 * Orders devices by their firmware's device id, ascending; a device with no firmware compares
 * equal to any other device.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

final class DeviceIndexComparator implements Comparator {

   public int compare(final Object a, final Object b) {
      Firmware f1 = ((Device) a).getFirmware2();
      Firmware f2 = ((Device) b).getFirmware2();
      if (f1 == null || f2 == null) {
         return 0;
      } else {
         int i1 = f1.getDeviceId();
         int i2 = f2.getDeviceId();
         // Uses comparisons instead of subtraction, so ids far apart cannot overflow the result.
         if (i1 < i2) return -1;
         if (i2 < i1) return 1;
         return 0;
      }
   }
}
