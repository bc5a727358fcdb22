/*
 * Offers a choice among three CAN master variants inside the phantom creation dialog. Each radio
 * button sends its action command to the dialog, which swaps in the matching detail panel: dw249
 * gives a Dw24xConfigurer, dw279 a Dw24xDefaultConfigurer and dw229 a DeviceFormPanel, all for
 * CAN_MASTER. The buttons share the inherited button group, so only one stays selected.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class CanMasterPanel extends BasePanel {
    private JRadioButton smarty3Button;
    private JRadioButton speedyButton;
    private JRadioButton speedy2Button;

    CanMasterPanel(CreatePhantomDialog d) {
        super(d);

        setLayout(new GridLayout(3, 1));
        smarty3Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_3_CAN_MASTER"));
        buttonGroup.add(smarty3Button);
        smarty3Button.setActionCommand("dw249");
        smarty3Button.addActionListener(d);
        speedy2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_CAN_MASTER_2"));
        buttonGroup.add(speedy2Button);
        speedy2Button.setActionCommand("dw279");
        speedy2Button.addActionListener(d);
        speedyButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_CAN_MASTER"));
        buttonGroup.add(speedyButton);
        speedyButton.setActionCommand("dw229");
        speedyButton.addActionListener(d);


        add(smarty3Button);
        add(speedy2Button);
        add(speedyButton);
        updateState();
    }

    @Override
    public void updateState() {
        // Only the second Speedy variant is gated, and it is enabled just while demo mode is
        // active; this method never touches the other two buttons.
        boolean demo = Capabilities.isDemoModeActive();
        setButtonEnabled(speedy2Button, demo);
    }

}
