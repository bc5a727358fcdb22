/*
 * Filter that accepts only devices whose isModelDevice returns true.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;

public class ModelDeviceFilter extends DeviceFilter {
  @Override
  public boolean accepts(Device d) {
    return d.isModelDevice();
  }
}
