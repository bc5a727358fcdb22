/*
 * Orders devices by their address taken as an unsigned 32-bit number; an address that fails to
 * convert counts as 0.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

final class UnsignedAddressComparator implements Comparator {

   public int compare(final Object a, final Object b) {
      long value1 = 0;
      long value2 = 0;
      try {
         // The mask drops the sign, so -1 becomes 4294967295 and sorts above 2147483647.
         value1 = 0xFFFFFFFFL & (long) Device.toIntAddress(((Device) a).getAddress().getInetAddress());
      } catch (Exception e) {}
      try {
         value2 = 0xFFFFFFFFL & (long) Device.toIntAddress(((Device) b).getAddress().getInetAddress());
      } catch (Exception e) {}
      if (value1 < value2) return -1;
      if (value2 < value1) return 1;
      return 0;
   }
}
