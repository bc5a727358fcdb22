/*
 * Model chooser for the ODE2 type. Its three radio buttons send dw212, dw222 and serial-ode2,
 * which make CreateDialog open the matching detail panel.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Ode2Panel extends SubPanel {
    Ode2Panel(CreateDialog dialog) {
        super(dialog);
        setLayout(new GridLayout(3, 1));

        JRadioButton smartyButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_ODE2"));
        group.add(smartyButton);
        smartyButton.setActionCommand("dw212");
        smartyButton.addActionListener(dialog);

        JRadioButton speedyButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_ODE2"));
        group.add(speedyButton);
        speedyButton.setActionCommand("dw222");
        speedyButton.addActionListener(dialog);

        JRadioButton serialDown = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_ODE2"));
        group.add(serialDown);
        serialDown.setActionCommand("serial-ode2");
        serialDown.addActionListener(dialog);

        add(smartyButton);
        add(speedyButton);
        add(serialDown);

        // Calls the inherited refresh, which does nothing, so all three choices stay visible.
        refresh();
    }
}
