/*
 * Builds a six-row column of radio buttons, each placed in the inherited group and sending its
 * action command to the CreateDialog passed in. Four buttons are kept in fields so that refresh
 * can pass them, along with the state of the dialog's legacy check box, to updateButton. The two
 * buttons held only in locals are never touched by refresh. The constructor calls refresh once, so
 * the four stored buttons follow the check box from the start.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Model485Panel extends SubPanel {

    private JRadioButton smartyButton;
    private JRadioButton smartyKButton;
    private JRadioButton speedyButton;
    private JRadioButton speedyAButton;
    private JRadioButton speedy2Button;

    Model485Panel (CreateDialog support) {
        super(support);
        setLayout(new GridLayout(6, 1));

        smartyButton = new JRadioButton();
        group.add(smartyButton);
        smartyButton.setText(Toolbox.localize("RADIO_BUTTON_SMARTY"));
        smartyButton.setActionCommand("dw110");
        smartyButton.addActionListener(support);

        smartyKButton = new JRadioButton();
        group.add(smartyKButton);
        smartyKButton.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_K"));
        smartyKButton.setActionCommand("dw114");
        smartyKButton.addActionListener(support);

        final JRadioButton smarty2Button = new JRadioButton();
        group.add(smarty2Button);
        smarty2Button.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_2"));
        smarty2Button.setActionCommand("dw210");
        smarty2Button.addActionListener(support);

        speedyButton = new JRadioButton();
        group.add(speedyButton);
        speedyButton.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY485"));
        speedyButton.setActionCommand("dw117");
        speedyButton.addActionListener(support);

        speedyAButton = new JRadioButton();
        group.add(speedyAButton);
        speedyAButton.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY485_A"));
        // Sends the same action command as speedyButton, so the listener receives an identical
        // command from either button.
        speedyAButton.setActionCommand("dw117");
        speedyAButton.addActionListener(support);

        speedy2Button = new JRadioButton();
        group.add(speedy2Button);
        speedy2Button.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY485_2"));
        speedy2Button.setActionCommand("dw220");
        speedy2Button.addActionListener(support);

        // Display order differs from creation order: the two buttons refresh leaves alone come
        // first, followed by the four it controls.
        add(smarty2Button);
        add(speedy2Button);
        add(smartyButton);
        add(smartyKButton);
        add(speedyButton);
        add(speedyAButton);
        refresh();
    }

    @Override
    public void refresh() {
        // The check box is read at call time, so these buttons reflect it only as of the latest
        // refresh.
        boolean enabled = dialog.legacyCheckBox.isSelected();
        updateButton(smartyButton, enabled);
        updateButton(smartyKButton, enabled);
        updateButton(speedyButton, enabled);
        updateButton(speedyAButton, enabled);
    }
}
