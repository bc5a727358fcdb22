/*
 * Model chooser for the ODP type. Its five radio buttons send their commands to CreateDialog. Two
 * of them, the dw113 and dw118 choices, are legacy and shown only while the dialog's legacy check
 * box is selected.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class OdpPanel extends SubPanel {
    private JRadioButton smartyOdpButton;
    private JRadioButton speedy485OdpButton;
    private JRadioButton speedy485Odp2Button;

    OdpPanel(CreateDialog dialog) {
        super(dialog);
        setLayout(new GridLayout(5, 1));

        smartyOdpButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_ODP"));
        group.add(smartyOdpButton);
        smartyOdpButton.setActionCommand("dw113");
        smartyOdpButton.addActionListener(dialog);

        JRadioButton smartyOdpButton2 = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_ODP_2"));
        group.add(smartyOdpButton2);
        smartyOdpButton2.setActionCommand("dw213");
        smartyOdpButton2.addActionListener(dialog);

        speedy485OdpButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY485_ODP"));
        group.add(speedy485OdpButton);
        speedy485OdpButton.setActionCommand("dw118");
        speedy485OdpButton.addActionListener(dialog);

        speedy485Odp2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY485_ODP_2"));
        group.add(speedy485Odp2Button);
        speedy485Odp2Button.setActionCommand("dw223");
        speedy485Odp2Button.addActionListener(dialog);

        JRadioButton serialDown = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_ODP"));
        group.add(serialDown);
        serialDown.setActionCommand("serial-odp");
        serialDown.addActionListener(dialog);

        // Display order differs from creation order. The two newer choices come first, the two
        // legacy ones sit between them and the serial choice, and the serial choice stays last.
        add(smartyOdpButton2);
        add(speedy485Odp2Button);
        add(smartyOdpButton);
        add(speedy485OdpButton);
        add(serialDown);

        refresh();
    }

    @Override
    public void refresh() {
        // Reads the dialog's check box directly, so the dialog must build it before this panel.
        // CreateDialog does, since sub panels are made only in response to type-button actions.
        boolean visible = this.dialog.legacyCheckBox.isSelected();
        updateButton(smartyOdpButton, visible);
        updateButton(speedy485OdpButton, visible);
    }
}
