package com.briririx.savvy.model;

/**
 * Firmware data link for a 2100 device.
 */
public class Firmware2100 extends Firmware2000Device
{

  //////////////////////////////////////////////////////////////////
  // Constructors
  //////////////////////////////////////////////////////////////////

  /**
   * Creates a Firmware2100 for a Device.
   * @param device owns this driver
   * @param version firmware version
   */
  protected Firmware2100(Device device, int version) throws InterruptedException
  {
    // The constructor may block, and it passes InterruptedException through to the caller.
    super(device, version);
  }

  /**
   * Returns a string representation of this data link.
   * @return "Firmware2100 " followed by the device.
   */
  @Override
  public String toString()
  {
    return "Firmware2100 " + device;
  }

}
