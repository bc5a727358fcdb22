/*
 * Model chooser for the ODP2 type. Its three radio buttons send dw214, dw224 and serial-odp2 to
 * CreateDialog, and the serial choice is shown only to users whose capabilities are engineer or
 * above.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Odp2Panel extends SubPanel {
    private JRadioButton speedyOdp2Button;
    private JRadioButton serialOdp2Button;

    Odp2Panel(CreateDialog dialog) {
        super(dialog);
        setLayout(new GridLayout(3, 1));
        
        JRadioButton smartyButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_ODP2"));
        group.add(smartyButton);
        smartyButton.setActionCommand("dw214");
        smartyButton.addActionListener(dialog);
        
        speedyOdp2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_ODP2"));
        group.add(speedyOdp2Button);
        speedyOdp2Button.setActionCommand("dw224");
        speedyOdp2Button.addActionListener(dialog);

        serialOdp2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_ODP2"));
        group.add(serialOdp2Button);
        serialOdp2Button.setActionCommand("serial-odp2");
        serialOdp2Button.addActionListener(dialog);

        add(smartyButton);
        add(speedyOdp2Button);
        add(serialOdp2Button);

        refresh();
    }

    @Override
    public void refresh() {
        // Only the serial button depends on the capability check. If it is selected when it
        // becomes hidden, the selection moves to none and the detail panel is removed.
        boolean visible = Capabilities.isEngineerOrAbove();
        updateButton(serialOdp2Button, visible);
    }
}
