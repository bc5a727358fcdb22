/*
 * Orders devices by firmware group with the default locale's collator; a device without firmware
 * compares equal to any other device.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

final class DeviceNameComparator implements Comparator {

   public int compare(final Object a, final Object b) {
      Firmware f1 = ((Device) a).getFirmware2();
      Firmware f2 = ((Device) b).getFirmware2();
      if (f1 == null || f2 == null) {
         return 0;
      } else {
         String sn1 = f1.getGroup();
         String sn2 = f2.getGroup();
         return Collator.getInstance().compare(sn1, sn2);
      }
   }
}
