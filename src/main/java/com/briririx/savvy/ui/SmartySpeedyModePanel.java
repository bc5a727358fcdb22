/*
 * Builds an eight-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. Rows follow add
 * order, not creation order: smarty2, smarty3 and the two numbered Speedy485 variants come first,
 * then smarty, smartyK and the two plain Speedy485 buttons. updateState ties five buttons to the
 * dialog's legacyCheck, so only smarty3Radio, speedy485_2Radio and speedy485_3Radio are left alone
 * by it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class SmartySpeedyModePanel extends BasePanel {
  private JRadioButton smartyRadio;
  private JRadioButton smartyKRadio;
  private JRadioButton speedy485Radio;
  private JRadioButton speedy485ARadio;
  private JRadioButton smarty2Radio;
  private JRadioButton smarty3Radio;
  private JRadioButton speedy485_2Radio;
  private JRadioButton speedy485_3Radio;

  SmartySpeedyModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(8,1));

    smartyRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY"));
    buttonGroup.add(smartyRadio);
    smartyRadio.setActionCommand("dw110");
    smartyRadio.addActionListener(owner);

    smartyKRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_K"));
    buttonGroup.add(smartyKRadio);
    smartyKRadio.setActionCommand("dw114");
    smartyKRadio.addActionListener(owner);

    smarty2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_2"));
    buttonGroup.add(smarty2Radio);
    smarty2Radio.setActionCommand("dw210");
    smarty2Radio.addActionListener(owner);

    smarty3Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3"));
    buttonGroup.add(smarty3Radio);
    smarty3Radio.setActionCommand("dw240");
    smarty3Radio.addActionListener(owner);

    speedy485Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485"));
    buttonGroup.add(speedy485Radio);
    speedy485Radio.setActionCommand("dw117");
    speedy485Radio.addActionListener(owner);

    speedy485ARadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_A"));
    buttonGroup.add(speedy485ARadio);
    // Uses the same action command, dw117, as speedy485Radio, so the dialog receives an identical
    // command string from either button; only their labels differ.
    speedy485ARadio.setActionCommand("dw117");
    speedy485ARadio.addActionListener(owner);

    speedy485_2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_2"));
    buttonGroup.add(speedy485_2Radio);
    speedy485_2Radio.setActionCommand("dw220");
    speedy485_2Radio.addActionListener(owner);

    speedy485_3Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_3"));
    buttonGroup.add(speedy485_3Radio);
    speedy485_3Radio.setActionCommand("dw270");
    speedy485_3Radio.addActionListener(owner);

    add(smarty2Radio);
    add(smarty3Radio);
    add(speedy485_3Radio);
    add(speedy485_2Radio);
    add(smartyRadio);
    add(smartyKRadio);
    add(speedy485Radio);
    add(speedy485ARadio);

    updateState();
  }

  /**
   * Reads legacyCheck afresh on every call, so calling it again after the checkbox changes
   * re-applies that state to all five listed buttons.
   */
  @Override
  public void updateState() {
    boolean val = dialog.legacyCheck.isSelected();
    setButtonEnabled(smarty2Radio, val);
    setButtonEnabled(smartyRadio, val);
    setButtonEnabled(smartyKRadio, val);
    setButtonEnabled(speedy485Radio, val);
    setButtonEnabled(speedy485ARadio, val);
  }
}
