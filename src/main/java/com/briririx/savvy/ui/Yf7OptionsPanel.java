/*
 * Offers five model choices in a five-row grid, two of which the dialog's legacy check box
 * controls. Only buttons that updateState or later code touches are fields; the dw215 and serial
 * buttons are locals. The constructor's updateState call needs dialog.legacyCheck to exist
 * already.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Yf7OptionsPanel extends BasePanel {

    private JRadioButton smartyYf7Button;
    private JRadioButton speedy485Yf7Button;
    private JRadioButton speedy485Yf7Button2;

   Yf7OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(5, 1));

    smartyYf7Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_YF7"));
    buttonGroup.add(smartyYf7Button);
    smartyYf7Button.setActionCommand("dw115");
    smartyYf7Button.addActionListener(container);

    JRadioButton smartyYf7Button2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_YF7_2"));
    buttonGroup.add(smartyYf7Button2);
    smartyYf7Button2.setActionCommand("dw215");
    smartyYf7Button2.addActionListener(container);

    speedy485Yf7Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_YF7"));
    buttonGroup.add(speedy485Yf7Button);
    speedy485Yf7Button.setActionCommand("dw119");
    speedy485Yf7Button.addActionListener(container);

    speedy485Yf7Button2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_YF7_2"));
    buttonGroup.add(speedy485Yf7Button2);
    speedy485Yf7Button2.setActionCommand("dw225");
    speedy485Yf7Button2.addActionListener(container);

    JRadioButton serialYf7Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_YF7"));
    buttonGroup.add(serialYf7Button);
    // The command uses a capital F ("serial-yF7"), so the dialog must compare it in exactly this
    // case.
    serialYf7Button.setActionCommand("serial-yF7");
    serialYf7Button.addActionListener(container);

    // The dw215 and dw225 buttons head the list, followed by the gated dw115 and dw119 buttons and
    // then serial.
    add(smartyYf7Button2);
    add(speedy485Yf7Button2);

    add(smartyYf7Button);
    add(speedy485Yf7Button);
    add(serialYf7Button);
    updateState();
    }

    @Override
    public void updateState() {
    // Only dw115 and dw119 follow the legacy check box; the other three keep the state BasePanel
    // gave them.
    boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyYf7Button, selected);
    setButtonEnabled(speedy485Yf7Button, selected);
    }
}
