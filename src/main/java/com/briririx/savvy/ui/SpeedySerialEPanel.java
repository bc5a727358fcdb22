/*
 * Offers the E variants in the phantom creation dialog. The dialog's actionPerformed opens an
 * EthernetDevicePanel for dw112 and an EPhantomPanel for serial-e.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class SpeedySerialEPanel extends BasePanel {

    SpeedySerialEPanel(CreatePhantomDialog d) {
        super(d);

        setLayout(new GridLayout(2, 1));
        JRadioButton speedyButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_E"));
        buttonGroup.add(speedyButton);
        speedyButton.setActionCommand("dw112");
        speedyButton.addActionListener(d);
        JRadioButton serialButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_E"));
        buttonGroup.add(serialButton);
        serialButton.setActionCommand("serial-e");
        serialButton.addActionListener(d);
        add(speedyButton);
        add(serialButton);
        // This class has no override, so the inherited updateState runs here.
        updateState();
    }

}
