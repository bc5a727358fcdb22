/*
 * Menu item that opens a serial connection and, when Connection2.open returns one, builds a
 * SerialTerminal on it. A null result opens nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection2;

public class OpenSerialTerminalItem extends DMenuItem
{
  public OpenSerialTerminalItem()
  {
    super("Open Serial Terminal");
    this.setIcon(Toolbox.getIcon("debug.gif"));
  }

  /**
   * Perform the swing action behind this menu item.
   */
  @Override
  void perform()
  {
    Connection2 c = Connection2.open();
    if (c != null)
      new SerialTerminal(c);
  }

}
