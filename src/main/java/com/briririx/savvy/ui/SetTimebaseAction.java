/*
 * Menu item that asks for a new timebase value as text and passes it as an integer to the block
 * container's setTimebase.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SetTimebaseAction extends DMenuItem {
  private BlockContainer timebase;
  private Component component;
  public SetTimebaseAction(BlockContainer timebase, Component component, boolean enabled) {
    super(Toolbox.getString("MENU_SET_TIMEBASE"), component);
    this.timebase = timebase;
    this.component = component;
    setEnabled(enabled);
  }

  @Override
  void performAction() {
    // Message type 3 is JOptionPane.QUESTION_MESSAGE; with null selection values the response is
    // the typed string, or null when cancelled.
    Object response = JOptionPane.showInputDialog(component, Toolbox.getString("DIALOG_SET_TIMEBASE_MSG"),
        Toolbox.getString("DIALOG_SET_TIMEBASE_TITLE"),
        3, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
    if (response != null) {
      // Text that is not a whole number, an empty entry included, makes parseInt throw
      // NumberFormatException out of the action before setTimebase is reached.
      int newTimeBase = Integer.parseInt((String) response);
      timebase.setTimebase(newTimeBase);
    }
  }
}
