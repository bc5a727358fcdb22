/*
 * Lays out three radio buttons in a single column, each joined to the inherited group and wired to
 * send its action command to the CreateDialog. No references to the buttons are kept, so any later
 * state change can only come through the inherited refresh, which the constructor calls once after
 * the buttons are added.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Odv2ModelPanel extends SubPanel {

    Odv2ModelPanel (final CreateDialog support) {
        super (support);
        setLayout(new GridLayout(3, 1));

        JRadioButton smartyRadioButton = new JRadioButton();
        group.add(smartyRadioButton);
        smartyRadioButton.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_ODV2"));
        smartyRadioButton.setActionCommand("dw216");
        smartyRadioButton.addActionListener(support);

        JRadioButton speedyRadioButton = new JRadioButton();
        group.add(speedyRadioButton);
        speedyRadioButton.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY_ODV2"));
        speedyRadioButton.setActionCommand("dw226");
        speedyRadioButton.addActionListener(support);

        JRadioButton serialRadioButton = new JRadioButton();
        group.add(serialRadioButton);
        serialRadioButton.setText(Toolbox.localize("RADIO_BUTTON_SERIAL_ODV2"));
        serialRadioButton.setActionCommand("serial-odv2");
        serialRadioButton.addActionListener(support);

        add(smartyRadioButton);
        add(speedyRadioButton);
        add(serialRadioButton);
        refresh();
    }
}
