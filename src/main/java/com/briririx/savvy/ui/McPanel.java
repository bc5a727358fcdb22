/*
 * Offers the MC variants in the phantom creation dialog. The dw281 command opens a
 * Dw24xDefaultConfigurer for MC, and serial-mc opens the McPanel from the model package.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class McPanel extends BasePanel {
    private JRadioButton speedyMcButton;

    McPanel(CreatePhantomDialog d) {
        super(d);

        setLayout(new GridLayout(2, 1));
        speedyMcButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_MC"));
        buttonGroup.add(speedyMcButton);
        speedyMcButton.setActionCommand("dw281");
        speedyMcButton.addActionListener(d);
        JRadioButton serialMcButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_MC"));
        buttonGroup.add(serialMcButton);
        serialMcButton.setActionCommand("serial-mc");
        serialMcButton.addActionListener(d);
        add(speedyMcButton);
        add(serialMcButton);
        updateState();
    }

    @Override
    public void updateState() {
        // Only the Speedy MC button is gated, enabled just in demo mode; the serial button is
        // never changed here.
        boolean demo = Capabilities.isDemoModeActive();
        setButtonEnabled(speedyMcButton, demo);
    }

}
