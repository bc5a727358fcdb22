package com.briririx.savvy.model;

/**
 * Represents a set of mode bits that controls the visibility
 * of a parameter in each of the modes 0-3.
 */
public class BitMask {

   /**
    * The index associated with this mask.
    */
   public final int index;

   /**
    * One bit per mode: bit 0 for mode 0, up to bit 3 for mode 3.
    */
   private final int bits;

   /**
    * Sole constructor.
    */
   public BitMask(int associated, int bits) {
      this.index = associated;
      this.bits = bits;
   }

   /**
    * Returns true if the i'th bit is set, or if i is not 0-3.
    */
   public boolean isBitSet(double i) {
      // The mode is truncated to an int, so 1.9 is read as mode 1. Negative or out-of-range modes
      // count as visible.
      switch ((int)i) {
         case 0: return (1&bits)!=0;
         case 1: return (2&bits)!=0;
         case 2: return (4&bits)!=0;
         case 3: return (8&bits)!=0;
         default: return true;
      }
   }

   /**
    * Returns true if the value should be allowed in the given mode.
    * This implementation allows every value.
    *
    * @param i the mode
    * @param value the value that might be assigned to the parameter controlled by this mask
    */
   public boolean isAllowed(double i, double value) {
      return true;
   }

}
