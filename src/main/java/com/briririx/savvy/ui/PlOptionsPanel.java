/*
 * Offers five model choices in a five-row grid, and two of them depend on the dialog's legacy
 * check box. The dw111pl command shares a label key with the dw111jl button in
 * SmartyJ2SpeedyOptionsPanel, so the suffix is what lets the dialog tell the two panels' choices
 * apart. The constructor's updateState call needs dialog.legacyCheck to be set already.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class PlOptionsPanel extends BasePanel {

    private JRadioButton smartyP2Button;
    private JRadioButton speedyPButton;
    private JRadioButton speedyP2Button;
    private JRadioButton speedyP3Button;

    PlOptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(5, 1));

    smartyP2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_P_2"));
    buttonGroup.add(smartyP2Button);
    smartyP2Button.setActionCommand("dw211");
    smartyP2Button.addActionListener(container);

    speedyP3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_3"));
    buttonGroup.add(speedyP3Button);
    speedyP3Button.setActionCommand("dw271");
    speedyP3Button.addActionListener(container);
    
    speedyP2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P_2"));
    buttonGroup.add(speedyP2Button);
    speedyP2Button.setActionCommand("dw221");
    speedyP2Button.addActionListener(container);
    
   speedyPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P"));
    buttonGroup.add(speedyPButton);
    // The dialog receives "dw111pl" here; the same label appears elsewhere with a different
    // command.
    speedyPButton.setActionCommand("dw111pl");
    speedyPButton.addActionListener(container);
    
   JRadioButton serialPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_P"));
    buttonGroup.add(serialPButton);
    serialPButton.setActionCommand("serial-pl");
    serialPButton.addActionListener(container);

    add(smartyP2Button);
    add(speedyP3Button);
    add(speedyP2Button);
    add(speedyPButton);
    add(serialPButton);

    updateState();
    }

    @Override
    public void updateState() {
    // Only dw211 and dw111pl follow the legacy check box; dw271, dw221 and serial keep the state
    // BasePanel gave them.
    boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyP2Button, selected);
    setButtonEnabled(speedyPButton, selected);
    }
}
