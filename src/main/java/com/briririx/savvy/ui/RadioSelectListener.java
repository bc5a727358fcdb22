package com.briririx.savvy.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

/**
 * {@link ActionListener} that selects radio button upon
 * action being performed on some other dialog widget.
 *
 */
class RadioSelectListener implements ActionListener
{
  final JRadioButton radioButton;
  final BorderDialog owner;

  RadioSelectListener(BorderDialog owner, JRadioButton radioButton)
  {
    this.owner = owner;
    this.radioButton = radioButton;
  }

  @Override
  public void actionPerformed(ActionEvent arg0) {
    radioButton.setSelected(true);
  }
}
