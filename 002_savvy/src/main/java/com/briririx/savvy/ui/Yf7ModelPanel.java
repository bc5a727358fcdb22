/*
 * Builds a five-row column of radio buttons, each joined to the inherited group and sending its
 * action command to the CreateDialog. Two of the buttons are stored so that refresh can pass them,
 * with the legacy check box state, to updateButton. The other three are held only in locals, and
 * refresh leaves them alone. The constructor's own refresh call makes the two stored buttons
 * follow the check box from the start.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Yf7ModelPanel extends SubPanel {

    private JRadioButton smartyYf7Button;
    private JRadioButton speedy485Yf7Button;
    private JRadioButton speedy485Yf72Button;

    Yf7ModelPanel (CreateDialog support) {
        super(support);
        setLayout(new GridLayout(5, 1));

        smartyYf7Button = new JRadioButton();
        group.add(smartyYf7Button);
        smartyYf7Button.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_YF7"));
        smartyYf7Button.setActionCommand("dw115");
        smartyYf7Button.addActionListener(support);

        JRadioButton smartyYf72Button = new JRadioButton();
        group.add(smartyYf72Button);
        smartyYf72Button.setText(Toolbox.localize("RADIO_BUTTON_SMARTY_YF7_2"));
        smartyYf72Button.setActionCommand("dw215");
        smartyYf72Button.addActionListener(support);

        speedy485Yf7Button = new JRadioButton();
        group.add(speedy485Yf7Button);
        speedy485Yf7Button.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY485_YF7"));
        speedy485Yf7Button.setActionCommand("dw119");
        speedy485Yf7Button.addActionListener(support);

        speedy485Yf72Button = new JRadioButton();
        group.add(speedy485Yf72Button);
        speedy485Yf72Button.setText(Toolbox.localize("RADIO_BUTTON_SPEEDY485_YF7_2"));
        speedy485Yf72Button.setActionCommand("dw225");
        speedy485Yf72Button.addActionListener(support);

        JRadioButton serialYf7Button = new JRadioButton();
        group.add(serialYf7Button);
        serialYf7Button.setText(Toolbox.localize("RADIO_BUTTON_SERIAL_YF7"));
        serialYf7Button.setActionCommand("serial-yF7");
        serialYf7Button.addActionListener(support);

        // Shown in a different order from creation: the two buttons with a 2 suffix come first,
        // then the two controlled by refresh, then the serial button.
        add(smartyYf72Button);
        add(speedy485Yf72Button);
        add(smartyYf7Button);
        add(speedy485Yf7Button);
        add(serialYf7Button);
        refresh();
    }

    @Override
    public void refresh() {
        // Read at call time, so the two buttons match the check box only as of the latest refresh.
        boolean enabled = dialog.legacyCheckBox.isSelected();
        updateButton(smartyYf7Button, enabled);
        updateButton(speedy485Yf7Button, enabled);
    }
}
