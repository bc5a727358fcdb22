/*
 * Menu item that asks how many seconds to signal the device LED, offering 5 as the default. It
 * shows a warning and asks again when the answer is unusable.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;

import java.awt.Component;

import javax.swing.JOptionPane;

public class LedSignalItem extends DMenuItem
{
  private Component parent;
  private Action controller;

  public LedSignalItem(
    Action controller,
    Component parent)
  {
    super(Toolbox.getString("MENU_LED_SIGNAL"));
    this.controller = controller;
    this.parent = parent;
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    String s = (String) JOptionPane.showInputDialog(
        this.parent,
        Toolbox.getString("DIALOG_LED_SIGNAL_MSG"),
        Toolbox.getString("DIALOG_LED_SIGNAL_TITLE"),
        JOptionPane.QUESTION_MESSAGE,
        Toolbox.getIcon("wrenchQuery.jpg"),
        null,
        "5");
    // Null means the dialog was cancelled, so nothing is signalled.
    if (s != null)
    {
      try
      {
        // Anything thrown in this block lands in the catch: non-numeric text makes parseInt throw,
        // and values outside 1..120 throw here. So "0" or "abc" warns and retries, while "30"
        // signals for 30.
        int t = Integer.parseInt(s);
        if (t < 1 || t > 120) { throw new Exception(); }
        this.controller.signalLed(t);
      }
      catch (Exception e)
      {
        Toolbox.showWarning("range is 1s to 120s");
        this.retry();
      }
    }
  }
}
