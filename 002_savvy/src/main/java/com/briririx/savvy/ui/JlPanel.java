/*
 * Model chooser shown for the JL type. Its four radio buttons send action commands that make
 * CreateDialog open the matching detail panel. The two J2 choices appear only in extended mode,
 * which refresh checks again each time it runs.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class JlPanel extends SubPanel {
    private JRadioButton smartyJ2Button;
    private JRadioButton speedyJ2Button;

    JlPanel(CreateDialog dialog) {
        super(dialog);
        // One row for each of the four buttons added below.
        setLayout(new GridLayout(4, 1));

        smartyJ2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SMARTY_J_2"));
        group.add(smartyJ2Button);
        smartyJ2Button.setActionCommand("dw217");
        smartyJ2Button.addActionListener(dialog);
        
        speedyJ2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_J_2"));
        group.add(speedyJ2Button);
        speedyJ2Button.setActionCommand("dw227");
        speedyJ2Button.addActionListener(dialog);

        JRadioButton speedyJ485 = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SPEEDY_P"));
        group.add(speedyJ485);
        speedyJ485.setActionCommand("dw111jl");
        speedyJ485.addActionListener(dialog);

        JRadioButton serialJ = new JRadioButton(Toolbox.localize("RADIO_BUTTON_SERIAL_P"));
        group.add(serialJ);
        serialJ.setActionCommand("serial-jl");
        serialJ.addActionListener(dialog);

        add(smartyJ2Button);
        add(speedyJ2Button);
        add(speedyJ485);
        add(serialJ);

        refresh();
    }

    @Override
    public void refresh() {
        // Read again on each refresh. If a J2 choice is selected when extended mode turns off,
        // updateButton resets the group to none and drops the detail panel.
        boolean visible = AppSettings.isExtendedMode();
        updateButton(smartyJ2Button, visible);
        updateButton(speedyJ2Button, visible);
    }
}
