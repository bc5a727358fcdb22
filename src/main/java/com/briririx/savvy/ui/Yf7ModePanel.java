/*
 * Builds a five-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. updateState passes
 * the dialog's legacyCheck state, re-read on each call, to smartyYf7Radio and speedy485Yf7Radio.
 * speedy485Yf7_2Radio is also a field but updateState does not touch it, and the other two buttons
 * are locals.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Yf7ModePanel extends BasePanel {
  private JRadioButton smartyYf7Radio;
  private JRadioButton speedy485Yf7Radio;
  private JRadioButton speedy485Yf7_2Radio;

  Yf7ModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(5,1));
    
    smartyYf7Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_YF7"));
    buttonGroup.add(smartyYf7Radio);
    smartyYf7Radio.setActionCommand("dw115");
    smartyYf7Radio.addActionListener(owner);
    
    JRadioButton smartyYf7_2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_YF7_2"));
    buttonGroup.add(smartyYf7_2Radio);
    smartyYf7_2Radio.setActionCommand("dw215");
    smartyYf7_2Radio.addActionListener(owner);

    speedy485Yf7Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_YF7"));
    buttonGroup.add(speedy485Yf7Radio);
    speedy485Yf7Radio.setActionCommand("dw119");
    speedy485Yf7Radio.addActionListener(owner);

    speedy485Yf7_2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_YF7_2"));
    buttonGroup.add(speedy485Yf7_2Radio);
    speedy485Yf7_2Radio.setActionCommand("dw225");
    speedy485Yf7_2Radio.addActionListener(owner);

    JRadioButton serialYf7Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_YF7"));
    buttonGroup.add(serialYf7Radio);
    serialYf7Radio.setActionCommand("serial-yF7");
    serialYf7Radio.addActionListener(owner);

    // Rows follow add order, so smartyYf7_2Radio is shown first even though smartyYf7Radio was
    // created first.
    add(smartyYf7_2Radio);
    add(speedy485Yf7_2Radio);
    add(smartyYf7Radio);
    add(speedy485Yf7Radio);
    add(serialYf7Radio);

    updateState();
  }

  @Override
  public void updateState() {
    boolean val = dialog.legacyCheck.isSelected();

    setButtonEnabled(smartyYf7Radio, val);
    setButtonEnabled(speedy485Yf7Radio, val);
  }
}
