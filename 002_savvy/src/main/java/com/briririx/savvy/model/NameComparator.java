/*
 * Orders devices by display name with the default locale's collator; an argument that is not a
 * Device throws ClassCastException.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

final class NameComparator implements Comparator {

   public int compare(final Object a, final Object b) {
      return Collator.getInstance().compare(((Device) a).getDisplayName(), ((Device) b).getDisplayName());
   }
}
