/*
 * Builds a four-row column of radio buttons that send their action commands to the CreateDialog.
 * Only the first two are stored in fields. refresh passes those two to updateButton with a fixed
 * true flag, so nothing here depends on the legacy check box that other panels read.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class PModelPanel extends SubPanel {

    private JRadioButton smartyButton;
    private JRadioButton speedyButton;

    PModelPanel (final CreateDialog support) {
        super (support);
        setLayout(new GridLayout(4, 1));

        smartyButton = new JRadioButton();
        group.add(smartyButton);
        smartyButton.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_P_2"));
        smartyButton.setActionCommand("dw211");
        smartyButton.addActionListener(support);

        speedyButton = new JRadioButton();
        group.add(speedyButton);
        speedyButton.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY_P_2"));
        speedyButton.setActionCommand("dw221");
        speedyButton.addActionListener(support);

        final JRadioButton speedyPRadioButton = new JRadioButton();
        group.add(speedyPRadioButton);
        speedyPRadioButton.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY_P"));
        speedyPRadioButton.setActionCommand("dw111pl");
        speedyPRadioButton.addActionListener(support);

        final JRadioButton serialPRadioButton = new JRadioButton();
        group.add(serialPRadioButton);
        serialPRadioButton.setText(Toolbox.localize("RADIO_BUTTON_SERIAL_P"));
        serialPRadioButton.setActionCommand("serial-pl");
        serialPRadioButton.addActionListener(support);

        add(smartyButton);
        add(speedyButton);
        add(speedyPRadioButton);
        add(serialPRadioButton);
        // Runs after both fields are assigned, so the first refresh never passes a null button to
        // updateButton.
        refresh();
    }

    @Override
    public void refresh() {
        boolean enabled = true;
        updateButton (smartyButton, enabled);
        updateButton (speedyButton, enabled);
    }
}
