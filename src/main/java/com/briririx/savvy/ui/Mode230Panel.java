/*
 * Builds a four-row panel of radio buttons, each tagged with an action command and reporting
 * clicks to the owning CreatePhantomDialog, which tells the choices apart by those command
 * strings. The constructor creates the buttons, joins them to the inherited buttonGroup, adds them
 * in display order and then calls updateState, which passes true for every button each time it
 * runs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Mode230Panel extends BasePanel {
  private JRadioButton radio230_050;
  private JRadioButton radio230_070;
  private JRadioButton radio230_097;
  private JRadioButton radio260;

  Mode230Panel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(4,1));
    
    // Created before radio230_050, but the grid shows buttons in add order, so radio230_050 is in
    // the first row and this one in the second.
    radio230_070 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_070"));
    buttonGroup.add(radio230_070);
    radio230_070.setActionCommand("dw230-070");
    radio230_070.addActionListener(owner);

    radio230_050 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_050"));
    buttonGroup.add(radio230_050);
    radio230_050.setActionCommand("dw230-050");
    radio230_050.addActionListener(owner);

    radio230_097 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_097"));
    buttonGroup.add(radio230_097);
    radio230_097.setActionCommand("dw230-097");
    radio230_097.addActionListener(owner);

    radio260 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_260"));
    buttonGroup.add(radio260);
    radio260.setActionCommand("dw260");
    radio260.addActionListener(owner);

    add(radio230_050);
    add(radio230_070);
    add(radio230_097);
    add(radio260);

    updateState();
  }

  @Override
  public void updateState() {
    // always enabled, independent of legacyCheck:
    boolean value = true;

    setButtonEnabled(radio230_050, value);
    setButtonEnabled(radio230_070, value);
    setButtonEnabled(radio230_097, value);
    setButtonEnabled(radio260, value);
  }
  
}
