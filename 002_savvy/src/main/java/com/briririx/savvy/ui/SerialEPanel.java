/*
 * Model chooser for the E type with two radio buttons that are always visible: dw112 opens the
 * Ethernet device panel and serial-e opens the serial address panel in CreateDialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class SerialEPanel extends SubPanel {
    SerialEPanel(CreateDialog dialog) {
        super(dialog);
        setLayout(new GridLayout(2, 1));

        JRadioButton speedyE485 = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_E"));
        group.add(speedyE485);
        speedyE485.setActionCommand("dw112");
        speedyE485.addActionListener(dialog);

        JRadioButton serialE = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_E"));
        group.add(serialE);
        serialE.setActionCommand("serial-e");
        serialE.addActionListener(dialog);

        add(speedyE485);
        add(serialE);

        refresh();
    }
}
