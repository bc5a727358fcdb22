package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
* Software version of a device: a numeric code and a display label.
*/

public class Device$SoftwareVersion {

   /**
    * Both constants use code -1, so the code alone cannot tell unknown from unresolved; only the
    * labels differ.
    */
   public static final Device$SoftwareVersion UNKNOWN =
         new Device$SoftwareVersion(-1, "?");
   public static final Device$SoftwareVersion UNRESOLVED =
         new Device$SoftwareVersion(
               -1, Toolbox.getString("UNRESOLVED_DEVICE"));
   /**
    * Matches every device; Device.isVersionSupported accepts it without a version list.
    */
   public static final Device$SoftwareVersion ANY =
         new Device$SoftwareVersion(-1, "*");

   protected int code;
   /**
    * The label is public and mutable, and toString returns it as is.
    */
   public String label;


   protected Device$SoftwareVersion(int aCode, String aLabel) {
      code = aCode;
      label = aLabel;
   }


   public String toString () {
      return label;
   }


   public int getCode () {
      return code;
   }


}
