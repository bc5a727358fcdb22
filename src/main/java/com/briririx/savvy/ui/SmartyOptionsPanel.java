/*
 * Offers eight model choices in an eight-row grid, and five of them depend on the dialog's legacy
 * check box. The add order puts the four buttons that updateState does not gate at the top (apart
 * from the gated dw210 button, which comes first) and the older ones below. The constructor's
 * updateState call needs dialog.legacyCheck to exist already.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class SmartyOptionsPanel extends BasePanel {

    private JRadioButton smartyButton;
    private JRadioButton smarty2Button;
    private JRadioButton smartyKButton;
    private JRadioButton speedy485Button;
    private JRadioButton speedy485AButton;
    private JRadioButton speedy4852Button;
    private JRadioButton speedy4853Button;

    private JRadioButton smarty3Button;


   SmartyOptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(8, 1));

    smartyButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY"));
    buttonGroup.add(smartyButton);
    smartyButton.setActionCommand("dw110");
    smartyButton.addActionListener(container);

    smartyKButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_K"));
    buttonGroup.add(smartyKButton);
    smartyKButton.setActionCommand("dw114");
    smartyKButton.addActionListener(container);

    smarty2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_2"));
    buttonGroup.add(smarty2Button);
    smarty2Button.setActionCommand("dw210");
    smarty2Button.addActionListener(container);


    smarty3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3"));
    buttonGroup.add(smarty3Button);
    smarty3Button.setActionCommand("dw240");
    smarty3Button.addActionListener(container);

    speedy485Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485"));
    buttonGroup.add(speedy485Button);
    // This button and speedy485AButton both send "dw117", so the dialog receives the same command
    // for either choice.
    speedy485Button.setActionCommand("dw117");
    speedy485Button.addActionListener(container);

    speedy485AButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_A"));
    buttonGroup.add(speedy485AButton);
    speedy485AButton.setActionCommand("dw117");
    speedy485AButton.addActionListener(container);

    speedy4852Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_2"));
    buttonGroup.add(speedy4852Button);
    speedy4852Button.setActionCommand("dw220");
    speedy4852Button.addActionListener(container);

    speedy4853Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_3"));
    buttonGroup.add(speedy4853Button);
    speedy4853Button.setActionCommand("dw270");
    speedy4853Button.addActionListener(container);

    // These four rows come first; only smarty2Button among them is gated by updateState.
    add(smarty2Button);
    add(smarty3Button);
    add(speedy4853Button);
    add(speedy4852Button);

    add(smartyButton);
    add(smartyKButton);
    add(speedy485Button);
    add(speedy485AButton);

    updateState();
    }

    @Override
    public void updateState() {
    // Unticking the legacy box disables dw210, dw110, dw114 and both dw117 buttons; dw240, dw220
    // and dw270 are never changed here.
    boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(smarty2Button, selected);
    setButtonEnabled(smartyButton, selected);
    setButtonEnabled(smartyKButton, selected);
    setButtonEnabled(speedy485Button, selected);
    setButtonEnabled(speedy485AButton, selected);
    }
}
