/*
 * Offers three model choices as radio buttons in the shared group, with the owning dialog
 * listening for their model-code commands. No button is gated, so they are local variables and
 * BasePanel's updateState sets their initial state.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Odv2OptionsPanel extends BasePanel {

   Odv2OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(3, 1));

    JRadioButton smartyOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODV2"));
    buttonGroup.add(smartyOdv2Button);
    smartyOdv2Button.setActionCommand("dw216");
    smartyOdv2Button.addActionListener(container);

    JRadioButton speedyOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODV2"));
    buttonGroup.add(speedyOdv2Button);
    speedyOdv2Button.setActionCommand("dw226");
    speedyOdv2Button.addActionListener(container);


    JRadioButton serialOdv2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODV2"));
    buttonGroup.add(serialOdv2Button);
    // The serial choice is identified only by this command string, so it must match the string the
    // dialog checks for.
    serialOdv2Button.setActionCommand("serial-odv2");
    serialOdv2Button.addActionListener(container);

    add(smartyOdv2Button);
    add(speedyOdv2Button);
    add(serialOdv2Button);

    updateState();
    }

}
