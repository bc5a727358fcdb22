/*
 * Menu item that loads boot firmware through the device's action object. It first asks the user to
 * confirm a warning that a power or comms failure means the device must be erased.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;

import javax.swing.JOptionPane;

public class LoadBootFirmwareItem extends DMenuItem
{
  private final Action controller;
  
  public LoadBootFirmwareItem(Action controller, boolean enable)
  {
    super("Load Boot Firmware");
    this.setIcon(Toolbox.getIcon("factory.gif"));
    this.controller = controller;
    this.setEnabled(enable);
  }
  
  @Override
  void perform()
  {
    boolean proceed = true;
    {
      String options[] =
        { Toolbox.getString("BUTTON_PROCEED"),
          Toolbox.getString("BUTTON_CANCEL")};
      // Proceed is option 0, equal to YES_OPTION. Pressing Cancel (the default) or closing the
      // dialog leaves proceed false, so no firmware is loaded.
      proceed =
        (JOptionPane.YES_OPTION ==
          JOptionPane.showOptionDialog(
            null, /* no parent */
            "If power or comms fails, the device will have to be ERASE'd",
            Toolbox.getString("WARNING"),
            JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE,
            Toolbox.getIcon("wrenchWarn.jpg"),
            options,
            options[1]));
    }
    if (proceed)
    {
      this.controller.loadBootFirmware();
    }
  }
}
