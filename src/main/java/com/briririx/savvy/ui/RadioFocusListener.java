/*
 * Selects its radio button whenever the watched component gains focus, so clicking into the border
 * URL text picks the custom-border option; losing focus changes nothing.
 */
package com.briririx.savvy.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JRadioButton;

class RadioFocusListener implements FocusListener
{
  final JRadioButton radioButton;
  final BorderDialog owner;

  RadioFocusListener(BorderDialog owner, JRadioButton radioButton)
  {
    this.owner = owner;
    this.radioButton = radioButton;
  }

  @Override
  public void focusGained(FocusEvent arg0) {
    radioButton.setSelected(true);
  }
  @Override
  public void focusLost(FocusEvent arg0) {
    // Nothing
  }
  
}
