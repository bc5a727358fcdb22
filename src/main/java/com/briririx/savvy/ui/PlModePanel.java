/*
 * Builds a five-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click, and the rows follow
 * creation order. updateState passes the dialog's legacyCheck state only to smartyP2Radio and
 * speedyPRadio, so speedyP3Radio, speedyP2Radio and the serial button keep whatever state they
 * already have.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class PlModePanel extends BasePanel {
  private JRadioButton smartyP2Radio;
  private JRadioButton speedyP3Radio;
  private JRadioButton speedyP2Radio;
  private JRadioButton speedyPRadio;

  PlModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(5,1));

    smartyP2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_P_2"));
    buttonGroup.add(smartyP2Radio);
    smartyP2Radio.setActionCommand("dw211");
    smartyP2Radio.addActionListener(owner);
    
    speedyP3Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_3"));
    buttonGroup.add(speedyP3Radio);
    speedyP3Radio.setActionCommand("dw271");
    speedyP3Radio.addActionListener(owner);

    speedyP2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_2"));
    buttonGroup.add(speedyP2Radio);
    speedyP2Radio.setActionCommand("dw221");
    speedyP2Radio.addActionListener(owner);

    speedyPRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P"));
    buttonGroup.add(speedyPRadio);
    speedyPRadio.setActionCommand("dw111pl");
    speedyPRadio.addActionListener(owner);

    JRadioButton serialPlRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_P"));
    buttonGroup.add(serialPlRadio);
    serialPlRadio.setActionCommand("serial-pl");
    serialPlRadio.addActionListener(owner);

    add(smartyP2Radio);
    add(speedyP3Radio);
    add(speedyP2Radio);
    add(speedyPRadio);
    add(serialPlRadio);

    updateState();
  }

  /**
   * Reads legacyCheck afresh on each call, so a later call after the checkbox changes updates both
   * buttons to match it.
   */
  @Override
  public void updateState() {
      boolean val = dialog.legacyCheck.isSelected();
      setButtonEnabled(smartyP2Radio, val);
      setButtonEnabled(speedyPRadio, val);
  }
}
