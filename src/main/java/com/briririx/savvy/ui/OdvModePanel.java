/*
 * Builds a three-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. All three are local
 * variables and are added in the order they are created, so the grid rows follow that order.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class OdvModePanel extends BasePanel {
  OdvModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(3,1));

    JRadioButton smartyOdvRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODV2"));
    buttonGroup.add(smartyOdvRadio);
    smartyOdvRadio.setActionCommand("dw216");
    smartyOdvRadio.addActionListener(owner);

    JRadioButton speedyOdvRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODV2"));
    buttonGroup.add(speedyOdvRadio);
    speedyOdvRadio.setActionCommand("dw226");
    speedyOdvRadio.addActionListener(owner);

    JRadioButton serialOdvRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODV2"));
    buttonGroup.add(serialOdvRadio);
    serialOdvRadio.setActionCommand("serial-odv2");
    serialOdvRadio.addActionListener(owner);

    add(smartyOdvRadio);
    add(speedyOdvRadio);
    add(serialOdvRadio);

    // Without an override here, the BasePanel updateState decides the button states.
    updateState();
  }
}
