/*
 * Selects one radio button whenever an action fires, as when the border dialog's preset combo box
 * changes.
 */
package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

class ActionSelectListener implements ActionListener
{
  final JRadioButton button;
  ActionSelectListener( JRadioButton button )
  {
   this.button = button;
  }
  @Override
  public void actionPerformed( ActionEvent evt )
  {
   button.setSelected( true );
  }
}
