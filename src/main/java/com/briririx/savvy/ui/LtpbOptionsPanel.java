/*
 * Offers two model choices as radio buttons in the panel's shared button group. Each button
 * reports its model code as its action command to the owning dialog, which is also the listener.
 * The constructor ends with BasePanel's updateState, since this class does not override it.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class LtpbOptionsPanel extends BasePanel {

    private JRadioButton smarty3LtpbButton;
    private JRadioButton speedyLtpbButton;

   LtpbOptionsPanel(CreatePhantomDialog container) {
    super(container);
    setLayout(new GridLayout(2, 1));
    smarty3LtpbButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_LTPB"));
    buttonGroup.add(smarty3LtpbButton);
    // The dialog tells the models apart only by these command strings, not by the button labels.
    smarty3LtpbButton.setActionCommand("dw244S");
    smarty3LtpbButton.addActionListener(container);
    
    speedyLtpbButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_LTPB"));
    buttonGroup.add(speedyLtpbButton);
    speedyLtpbButton.setActionCommand("dw224S");
    speedyLtpbButton.addActionListener(container);
    
    
    add(smarty3LtpbButton);
    add(speedyLtpbButton);
    updateState();
    }

}
