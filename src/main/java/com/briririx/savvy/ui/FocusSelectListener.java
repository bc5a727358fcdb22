/*
 * Selects one radio button when a component gains focus, such as the border dialog's URL area;
 * losing focus does nothing.
 */
package com.briririx.savvy.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JRadioButton;

class FocusSelectListener implements FocusListener
{
  final JRadioButton button;
  FocusSelectListener( JRadioButton button )
  {
   this.button = button;
  }
  @Override
  public void focusGained( FocusEvent evt )
  {
   button.setSelected( true );
  }
  @Override
  public void focusLost( FocusEvent evt ) {}
}
