/*
 * Debug action that shows two text fields, prefilled with 4096 and 5119, for a parameter range. On
 * OK the two parsed numbers go to firmware.zeroParameters as lo and hi.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class ZeroParamValuesAction extends DMenuItem
{
  private Firmware firmware;

  public ZeroParamValuesAction (Firmware firmware)
  {
    super ("Zero Parameter Values");
    setIcon (Toolbox.loadIcon ("debug.gif"));
    this.firmware = firmware;
  }

  @Override
  void performAction ()
  {
    Object[] msg = new Object[]
    {
      new JTextField ("4096"),
      new JTextField ("5119")
    };

    int response = JOptionPane.showOptionDialog
        (null,
            msg,
            "Zero Parameter Values",
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            Toolbox.loadIcon ("wrenchQuery.jpg"), null, null);

    if (response == JOptionPane.OK_OPTION)
    {
      // The fields are read back from the same msg array the dialog showed. Text that is not a
      // number throws NumberFormatException, and lo is not compared with hi here.
      int lo = Integer.parseInt (((JTextField) msg[0]).getText ());
      int hi = Integer.parseInt (((JTextField) msg[1]).getText ());

      firmware.zeroParameters (lo, hi);
    }
  }
}
