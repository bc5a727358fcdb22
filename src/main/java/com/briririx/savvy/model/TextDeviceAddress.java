package com.briririx.savvy.model;

/**
 * Device address held as plain text; describe gives the raw text, toString its display form.
 */
public class TextDeviceAddress extends DeviceAddress {
   private String address;

   public TextDeviceAddress(String address) {
      this.address = address;
   }

   @Override
   public String toString() {
      return toDisplayString(address);
   }

   @Override
   public String describe() {
      return address;
   }

   /**
    * Never polled.
    */
   @Override
   public boolean isEncrypted() {
      return false;
   }
}
