/*
 * Offers three model choices, one of them a serial variant, as radio buttons in the shared group,
 * with the owning dialog listening for their command strings. The buttons are local variables
 * because this class does not override updateState and never touches them after construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Ode2OptionsPanel extends BasePanel {

   Ode2OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(3, 1));

    JRadioButton smartyOde2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODE2"));
    buttonGroup.add(smartyOde2Button);
    // Each command string is the only thing the dialog receives to identify the choice, so it must
    // match what the dialog expects.
    smartyOde2Button.setActionCommand("dw212");
    smartyOde2Button.addActionListener(container);

    JRadioButton speedyOde2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE2"));
    buttonGroup.add(speedyOde2Button);
    speedyOde2Button.setActionCommand("dw222");
    speedyOde2Button.addActionListener(container);

    JRadioButton serialOde2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODE2"));
    buttonGroup.add(serialOde2Button);
    serialOde2Button.setActionCommand("serial-ode2");
    serialOde2Button.addActionListener(container);

    add(smartyOde2Button);
    add(speedyOde2Button);
    add(serialOde2Button);

    updateState();
    }

}
