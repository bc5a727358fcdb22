/*
 * Builds a panel of five radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. updateState passes
 * false for the serial button on every call and ties smartyOdp2Radio to the dialog's legacyCheck,
 * leaving the other three untouched. The grid is declared with six rows for five buttons, so one
 * row stays empty.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Odp2ModePanel extends BasePanel {
  private JRadioButton smartyOdp2Radio;
  private JRadioButton speedyOdp2Radio;
  private JRadioButton speedyOdp2_2Radio;
  private JRadioButton smarty3Odp2Radio;
  private JRadioButton serialOdp2Radio;

  Odp2ModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(6,1));

    smartyOdp2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP2"));
    buttonGroup.add(smartyOdp2Radio);
    smartyOdp2Radio.setActionCommand("dw214");
    smartyOdp2Radio.addActionListener(owner);

    smarty3Odp2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_ODP2"));
    buttonGroup.add(smarty3Odp2Radio);
    smarty3Odp2Radio.setActionCommand("dw244");
    smarty3Odp2Radio.addActionListener(owner);
    
    speedyOdp2_2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2_2"));
    buttonGroup.add(speedyOdp2_2Radio);
    speedyOdp2_2Radio.setActionCommand("dw274");
    speedyOdp2_2Radio.addActionListener(owner);

    speedyOdp2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2"));
    buttonGroup.add(speedyOdp2Radio);
    speedyOdp2Radio.setActionCommand("dw224");
    speedyOdp2Radio.addActionListener(owner);

    serialOdp2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP2"));
    buttonGroup.add(serialOdp2Radio);
    serialOdp2Radio.setActionCommand("serial-odp2");
    serialOdp2Radio.addActionListener(owner);

    add(smartyOdp2Radio);
    add(smarty3Odp2Radio);
    add(speedyOdp2_2Radio);
    add(speedyOdp2Radio);
    add(serialOdp2Radio);

    updateState();
  }

  /**
   * Reads legacyCheck afresh on each call, so calling it again after the checkbox changes brings
   * smartyOdp2Radio in line with it; the constructor's call sets the starting state.
   */
  @Override
  public void updateState() {
    setButtonEnabled(serialOdp2Radio, false);

    boolean value = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyOdp2Radio, value);
  }
}
