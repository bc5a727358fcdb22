/*
 * Focus listener that marks its radio button selected whenever the component it is attached to
 * gains focus; losing focus does nothing, so the selection stays until something else changes it.
 */
package com.briririx.savvy.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JRadioButton;

// ************************************************************************
// * Used to select corresponding radio button.                           *
// ************************************************************************
final class RadioFocusListener implements FocusListener {
  final JRadioButton radioButton;
  RadioFocusListener(JRadioButton radioButton) {
    this.radioButton = radioButton;
  }
  public void focusGained(FocusEvent event) {
    radioButton.setSelected(true);
  }
  public void focusLost(FocusEvent event) {}
}
