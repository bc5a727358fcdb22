/*
 * Checked exception carrying a message and the USBPort it concerns.
 */
package com.briririx.savvy.model;

public class UsbPortException extends Exception
{
  final USBPort port;

  public UsbPortException (USBPort port, String message)
  {
    super (message);
    this.port = port;
  }

}
