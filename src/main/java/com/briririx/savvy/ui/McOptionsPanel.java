/*
 * Offers multi-axis drive models as radio buttons in the shared group, with the owning dialog as
 * listener for their model-code commands. Initial enabling comes from BasePanel's updateState.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class McOptionsPanel extends BasePanel {

    private JRadioButton speedyMcButton;
    
   McOptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(2, 1));
    
     speedyMcButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_MC"));
    buttonGroup.add(speedyMcButton);
    speedyMcButton.setActionCommand("dw281");
    speedyMcButton.addActionListener(container);

    
   JRadioButton serialMcButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_MC"));
    buttonGroup.add(serialMcButton);
    // This button is grouped and wired to the dialog, but only speedyMcButton is added to the
    // panel below.
    serialMcButton.setActionCommand("serial-mc");
    serialMcButton.addActionListener(container);

    add(speedyMcButton);


    updateState();
    }

}
