/*
 * Offers five model choices in a five-row grid, some of them enabled only while the dialog's
 * legacy check box is ticked. The dw111jl command shares its label with a button in
 * PlOptionsPanel, and the suffix separates them for the dialog. The constructor's updateState call
 * needs dialog.legacyCheck to be set already.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class SmartyJ2SpeedyOptionsPanel extends BasePanel {

    private JRadioButton speedyPButton, smartyJ2Button;
    private JRadioButton speedyJ2Button, speedyJ3Button;

   SmartyJ2SpeedyOptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(5, 1));

    smartyJ2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_J_2"));
    buttonGroup.add(smartyJ2Button);
    smartyJ2Button.setActionCommand("dw217");
    smartyJ2Button.addActionListener(container);
    
    speedyJ3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_J_3"));
    buttonGroup.add(speedyJ3Button);
    speedyJ3Button.setActionCommand("dw277");
    speedyJ3Button.addActionListener(container);
    
    speedyJ2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_J_2"));
    buttonGroup.add(speedyJ2Button);
    speedyJ2Button.setActionCommand("dw227");
    speedyJ2Button.addActionListener(container);
    
    speedyPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_P"));
    buttonGroup.add(speedyPButton);
    // The suffix of "dw111jl" is the only thing that separates this choice from PlOptionsPanel's
    // dw111pl button with the same label.
    speedyPButton.setActionCommand("dw111jl");
    speedyPButton.addActionListener(container);

    JRadioButton serialPButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_P"));
    buttonGroup.add(serialPButton);
    serialPButton.setActionCommand("serial-jl");
    serialPButton.addActionListener(container);

    add(smartyJ2Button);
    add(speedyJ3Button);
    add(speedyJ2Button);
    add(speedyPButton);
    add(serialPButton);

    updateState();
    }

    @Override
    public void updateState() {
    // the Speedy J2 option is always enabled
    setButtonEnabled(speedyJ2Button,true);
    // The dw111jl and dw217 buttons follow the legacy check box; dw277 and serial keep BasePanel's
    // state, and dw227 is forced on.
    boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(speedyPButton, selected);
    setButtonEnabled(smartyJ2Button, selected);
    }

}
