/*
 * Left-hand list of device types in CreateDialog. Each radio button sends its type command to the
 * dialog, which swaps in the matching model sub panel. refresh hides the E type unless the
 * dialog's legacy box is ticked, and hides ODV2 below engineer level. Hiding a selected type
 * resets the group to the hidden none button and removes the sub panel, which also drops any
 * detail panel.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;

import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

class TypePanel extends JPanel {
    /**
     * Owning dialog; it is the action listener for every button and holds the legacy check box
     * whose state refresh reads.
     */
    private CreateDialog dialog;

    /**
     * In the group but never added to the panel; selecting it clears the visible selection when a
     * selected type is hidden.
     */
    private JRadioButton noneButton;
    private JRadioButton standaloneButton;
    private JRadioButton opstnButton;
    private JRadioButton plButton;
    private JRadioButton jlButton;
    private JRadioButton eButton;
    private JRadioButton odpButton;
    private JRadioButton odp2Button;
    private JRadioButton ode2Button;
    private JRadioButton odv2Button;
    private JRadioButton yf7Button;
    private JRadioButton erplButton;

    TypePanel(CreateDialog dialog) {
        this.dialog = dialog;
        // Eleven rows for the eleven buttons added below; the none button takes no row.
        setLayout(new GridLayout(11, 1));
        setBorder(DeviceDialog.phantomGroupBorder);
        ButtonGroup typePhantomGroup = new ButtonGroup();

        noneButton = new JRadioButton("None");
        typePhantomGroup.add(noneButton);

        standaloneButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_STANDALONE"));
        typePhantomGroup.add(standaloneButton);
        standaloneButton.setActionCommand("standalone");
        standaloneButton.addActionListener(dialog);
        add(standaloneButton);

        opstnButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_OPSTN"));
        typePhantomGroup.add(opstnButton);
        opstnButton.setActionCommand("opstn");
        opstnButton.addActionListener(dialog);
        add(opstnButton);

        plButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_PL"));
        typePhantomGroup.add(plButton);
        plButton.setActionCommand("pl");
        plButton.addActionListener(dialog);
        add(plButton);

        // Shares the "pl" command with plButton, so both open the same PModelPanel.
        erplButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_ERPL"));
        typePhantomGroup.add(erplButton);
        erplButton.setActionCommand("pl");
        erplButton.addActionListener(dialog);
        add(erplButton);

        jlButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_JL"));
        typePhantomGroup.add(jlButton);
        jlButton.setActionCommand("jl");
        jlButton.addActionListener(dialog);
        add(jlButton);

        ode2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_ODE2"));
        typePhantomGroup.add(ode2Button);
        ode2Button.setActionCommand("ode2");
        ode2Button.addActionListener(dialog);
        add(ode2Button);

        odpButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_ODP"));
        typePhantomGroup.add(odpButton);
        odpButton.setActionCommand("odp");
        odpButton.addActionListener(dialog);
        add(odpButton);

        odp2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_ODP2"));
        typePhantomGroup.add(odp2Button);
        odp2Button.setActionCommand("odp2");
        odp2Button.addActionListener(dialog);
        add(odp2Button);

        odv2Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_ODV2"));
        typePhantomGroup.add(odv2Button);
        odv2Button.setActionCommand("odv2");
        odv2Button.addActionListener(dialog);
        add(odv2Button);

        yf7Button = new JRadioButton(Toolbox.localize("RADIO_BUTTON_YF7"));
        typePhantomGroup.add(yf7Button);
        yf7Button.setActionCommand("yF7");
        yf7Button.addActionListener(dialog);
        add(yf7Button);

        eButton = new JRadioButton(Toolbox.localize("RADIO_BUTTON_E"));
        typePhantomGroup.add(eButton);
        eButton.setActionCommand("e");
        eButton.addActionListener(dialog);
        add(eButton);

        // Runs during CreateDialog's constructor, which creates legacyCheckBox first so it can be
        // read here. No button is selected yet, so this only sets visibility.
        refresh();
    }

    public void refresh() {
        boolean visible = dialog.legacyCheckBox.isSelected();
        updateButton(eButton, visible);

        visible = Capabilities.isEngineerOrAbove();
        updateButton(odv2Button, visible);
    }
    
    /**
     * Same pattern as SubPanel.updateButton, one level up: clearing the sub panel through
     * setSubPanel(null) also clears the detail panel.
     */
    private void updateButton(AbstractButton button, boolean visible) {
        if ((button.isSelected()) && (!visible)) {
            noneButton.setSelected(true);
            dialog.setSubPanel(null);
        }
        button.setVisible(visible);
    }
}
