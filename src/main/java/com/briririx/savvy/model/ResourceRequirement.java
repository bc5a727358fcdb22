package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

/**
 * A requirement that hardware and firmware capabilities must meet.
 */
public abstract class ResourceRequirement
{
  /**
   * @param label the resource requirement description label
   */
  ResourceRequirement(String label)
  {
    // label is a localization key, not display text; toString resolves it each time it is called.
    this.label = label;
  }

  /**
   * Resource key of the description label.
   */
  private final String label;

  /**
   * Gets the description of this resource.
   * @return the description
   */
  @Override
  public String toString()
  {
    return Toolbox.localize(label);
  }

  /**
   * Determines whether the specified capabilities are sufficient to meet this resource requirement
   * @param firmwareCapability the firmware capability value
   * @param hardwareCapability the hardware capability value
   * @return true if it does
   */
  public abstract boolean matches(int firmwareCapability, int hardwareCapability);

}
