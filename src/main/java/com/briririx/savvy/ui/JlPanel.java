/*
 * Offers the variants of the JL family inside the phantom creation dialog as five radio buttons,
 * one per grid row. Each button sends its command to the dialog, which opens the matching detail
 * panel. Which buttons are enabled depends on the dialog's legacy check box, which is read again
 * whenever updateState is called.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class JlPanel extends BasePanel {
    private JRadioButton smartyJ2Button;
    private JRadioButton speedyJ3Button;
    private JRadioButton speedyJ2Button;
    private JRadioButton pButton;

    JlPanel(CreatePhantomDialog d) {
        super(d);

        setLayout(new GridLayout(5, 1));
        smartyJ2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_J_2"));
        buttonGroup.add(smartyJ2Button);
        smartyJ2Button.setActionCommand("dw217");
        smartyJ2Button.addActionListener(d);
        speedyJ3Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_J_3"));
        buttonGroup.add(speedyJ3Button);
        speedyJ3Button.setActionCommand("dw277");
        speedyJ3Button.addActionListener(d);
        speedyJ2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_J_2"));
        buttonGroup.add(speedyJ2Button);
        speedyJ2Button.setActionCommand("dw227");
        speedyJ2Button.addActionListener(d);
        pButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_P"));
        buttonGroup.add(pButton);
        // dw111jl makes the dialog build a ModelAwareDevicePanel with true, where dw111pl passes
        // false.
        pButton.setActionCommand("dw111jl");
        pButton.addActionListener(d);
        JRadioButton serialButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_P"));
        buttonGroup.add(serialButton);
        serialButton.setActionCommand("serial-jl");
        serialButton.addActionListener(d);

        add(smartyJ2Button);
        add(speedyJ3Button);
        add(speedyJ2Button);
        add(pButton);
        add(serialButton);
        updateState();
    }

    @Override
    public void updateState() {
        // speedyJ2 is always enabled, while the P and Smarty J2 buttons are enabled only while
        // legacy devices are shown; unchecking the box disables both. speedyJ3 and the serial
        // button are not touched here.
        setButtonEnabled(speedyJ2Button, true);
        boolean legacy = dialog.legacyCheck.isSelected();
        setButtonEnabled(pButton, legacy);
        setButtonEnabled(smartyJ2Button, legacy);
    }

}
