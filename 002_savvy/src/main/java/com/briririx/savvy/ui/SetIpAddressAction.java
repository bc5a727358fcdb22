/*
 * Menu item whose normal action only opens an ErrorDialog; performAlternate runs the address-reset
 * flow. That flow parses the typed address with Device.macToInt and shows it again in a warning
 * confirmation. Firmware.loadFirmwareImage is called with the parsed value only after a second OK.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class SetIpAddressAction extends DMenuItem
{
  public SetIpAddressAction ()
  {
    super (Toolbox.getString ("MENU_SET_IP_ADDRESS"));
  }

  @Override
  void performAction ()
  {
    new ErrorDialog ();
  }

  @Override
  void performAlternate ()
  {
    // Asks for a MAC address and, once confirmed, sends the
    // address-reset sequence to that device.

    final JTextField macField = new JTextField ("0-4-bb-", 20);

    Object[] components = new Object [] {
      new JLabel (Toolbox.getString ("DIALOG_MAC_ADDR")),
      macField
    };

    // With null options the dialog shows the standard OK and Cancel buttons, so the result can be
    // compared to OK_OPTION.
    int response = 
      JOptionPane.showOptionDialog (null,
                                    components,
                                    Toolbox.getString ("DIALOG_RESET_ADDR"),
                                    JOptionPane.OK_CANCEL_OPTION,
                                    JOptionPane.QUESTION_MESSAGE,
                                    Toolbox.loadIcon ("wrenchQuery.jpg"),
                                    null, macField);

    if (response == JOptionPane.OK_OPTION)
    {
      try
      {
        // If parsing throws, the catch below reports it and loadFirmwareImage is never reached.
        int macAddr = Device.macToInt (macField.getText ());
        // The confirmation shows the address as formatMac renders the parsed int, so the user
        // confirms the value that will be used rather than the raw text.
        String[] text = {
          Toolbox.getString ("DIALOG_RESET_ADDR_CONF1") +
          Device.formatMac (macAddr),
          Toolbox.getString ("DIALOG_RESET_ADDR_CONF2")
        };
        
        response =
          JOptionPane.showConfirmDialog (null, text,
                                         Toolbox.getString ("DIALOG_RESET_ADDR_CONF_TITLE"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.WARNING_MESSAGE,
                                         Toolbox.loadIcon ("wrenchWarn.jpg"));
        
        if (response == JOptionPane.OK_OPTION)
          Firmware.loadFirmwareImage (macAddr);
      }
      catch (Exception ex)
      {
        // parentComponent comes from the superclass.
        Toolbox.showError (ex, parentComponent);
      }
    }
  }
}
