package com.briririx.savvy.model;

/**
 * A bit mask that also has a list per mode of values that
 * are not allowed in that mode.
 */
public class ListedBitMask extends BitMask {

   private final int[] list0;
   private final int[] list1;
   private final int[] list2;
   private final int[] list3;

   /**
    * Sole constructor.
    *
    * @param list0 specifies disallowed values in mode 0
    * @param list1 specifies disallowed values in mode 1
    * @param list2 specifies disallowed values in mode 2
    * @param list3 specifies disallowed values in mode 3
    */
   public ListedBitMask(
      int associated,
      int bits,
      int[] list0,
      int[] list1,
      int[] list2,
      int[] list3
   ) {
      super(associated, bits);
      this.list0 = list0;
      this.list1 = list1;
      this.list2 = list2;
      this.list3 = list3;
   }

   /*
    * Rejects the values listed for the given mode.
    *
    * @see BitMask#isAllowed(double, double)
    */
   @Override
   public boolean isAllowed(double i, double value) {
      // The value and mode are truncated to int. A mode outside 0-3 allows every value.
      int v = (int)value;
      int[] list;
      switch ((int)i) {
         case 0: list = list0; break;
         case 1: list = list1; break;
         case 2: list = list2; break;
         case 3: list = list3; break;
         default: return true;
      }
      // A null list means that no value is disallowed in that mode.
      if (list != null)
         for (int j=0; j<list.length; j++)
            if (v == list[j])
               return false;
      return true;
   }

}
