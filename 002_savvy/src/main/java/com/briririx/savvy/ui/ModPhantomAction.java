/*
 * Menu item whose label and action depend on device.isPhantom. For a phantom it opens a
 * PhantomUpgradeDialog; for any other device it asks the device's program to upgrade the firmware,
 * with the frame as parent.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;

public class ModPhantomAction extends DMenuItem
{
  private Device device;
  private JFrame frame;

  public ModPhantomAction (Device device, JFrame frame, boolean enabled)
  {
    super (Toolbox.getString (
        device.isPhantom () ? "MENU_MOD_PHANTOM" : "MENU_UPGRADE_DEV"),
        frame);

    this.device = device;
    this.frame = frame;

    // The caller's flag can only be forced to false here, for a phantom whose firmware is not
    // ready; it is never forced to true.
    if (device.isPhantom () && ! device.isFirmwareReady ())
      enabled = false;
    setEnabled (enabled);
  }
  
  @Override
  void performAction () throws IllegalAccessException,
                               InstantiationException, NoSuchMethodException,
                               InvocationTargetException
  {
    if (device.isPhantom ())
      new PhantomUpgradeDialog (frame, device);
    else
      device.getProgram ().upgradeFirmware (frame);
  }
}
