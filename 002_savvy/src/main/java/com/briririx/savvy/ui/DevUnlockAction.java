/*
 * Menu action that asks for a password and passes it to device.unlock. If the device is still
 * locked afterwards, the entered text decides the response: one fixed string shows the firmware
 * password after Capabilities.encodePassword, in upper case; another shows a notice; anything else
 * beeps.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.Component;
import java.awt.Toolkit;

public class DevUnlockAction extends DMenuItem
{
  private Component component;
  private Device device;

  public DevUnlockAction (Device device, Component component)
  {
    super (Toolbox.getString ("MENU_DEV_UNLOCK"), component);
    this.device = device;
    this.component = component;
  }

  @Override
  void performAction ()
  {
    String tryPassword = PasswordDialog.promptPassword (component);
    // A null result means no password came back from the dialog, so unlock is not called.
    if (tryPassword != null)
    {
      device.unlock (tryPassword);
      if (device.isLocked ())
      {
        if (tryPassword.equals ("-plugh-"))
          Toolbox.showInfo
            ("Encoded password:",
             Capabilities.encodePassword(device.getFirmware2().getPassword ()).toUpperCase ());
        else if (tryPassword.equals ("xyzzy"))
          Toolbox.showNotice ("Nothing happens");
        else
          Toolkit.getDefaultToolkit().beep ();
      }
    }
  }
}
