/*
 * Offers the two LTPB variants in the phantom creation dialog. When the dialog receives the
 * command, dw244S opens a Dw24xConfigurer and dw224S opens a DeviceFormPanel, both for LTPB.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class LtpbPanel extends BasePanel {
    private JRadioButton smarty3LtpbButton;
    private JRadioButton speedyLtpbButton;
    
        LtpbPanel(CreatePhantomDialog d) {
        super(d);

        setLayout(new GridLayout(2, 1));
        smarty3LtpbButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_3_LTPB"));
        buttonGroup.add(smarty3LtpbButton);
                smarty3LtpbButton.setActionCommand("dw244S");
                smarty3LtpbButton.addActionListener(d);
        speedyLtpbButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_LTPB"));
        buttonGroup.add(speedyLtpbButton);
                speedyLtpbButton.setActionCommand("dw224S");
                speedyLtpbButton.addActionListener(d);


        add(smarty3LtpbButton);
        add(speedyLtpbButton);
        updateState();
    }

    /**
     * Nothing to toggle: neither button depends on demo mode or on the legacy check box, so the
     * dialog's calls leave both buttons as they were created.
     */
    @Override
    public void updateState() {
    }

}
