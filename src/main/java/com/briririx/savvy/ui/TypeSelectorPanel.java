package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Top-level device type list of the phantom dialog; each button sends a command that makes the
 * dialog install the matching selection panel.
 */
class TypeSelectorPanel extends JPanel {

    private static final String[][] TYPES = {
        {"standalone", "RADIO_BUTTON_STANDALONE"}, {"opstn", "RADIO_BUTTON_OPSTN"},
        {"pl", "RADIO_BUTTON_PL"}, {"jl", "RADIO_BUTTON_JL"}, {"mc", "RADIO_BUTTON_MC"},
        {"odp", "RADIO_BUTTON_ODP"}, {"odp2", "RADIO_BUTTON_ODP2"}, {"ltpb", "RADIO_BUTTON_LTPB"},
        {"canMaster", "RADIO_BUTTON_CAN_MASTER"}, {"ode2", "RADIO_BUTTON_ODE2"},
        {"ode3", "RADIO_BUTTON_ODE3"}, {"odv2", "RADIO_BUTTON_ODV2"}, {"yF7", "RADIO_BUTTON_YF7"},
        {"e", "RADIO_BUTTON_E"}};

    private final CreatePhantomDialog dialog;
    // The hidden "None" button lets a selection be cleared, since a button group cannot
    // deselect all its buttons otherwise.
    private final JRadioButton noneButton = new JRadioButton("None");
    private JRadioButton eButton, odv2Button;

    TypeSelectorPanel(CreatePhantomDialog dialog) {
        this.dialog = dialog;
        setLayout(new GridLayout(TYPES.length, 1));
        setBorder(DeviceDialog.phantomGroupBorder);
        ButtonGroup group = new ButtonGroup();
        group.add(noneButton);
        for (int i = 0; i < TYPES.length; i++) {
            JRadioButton button = new JRadioButton(Toolbox.localize(TYPES[i][1]));
            group.add(button);
            button.setActionCommand(TYPES[i][0]);
            button.addActionListener(dialog);
            add(button);
            if (TYPES[i][0].equals("e"))
                eButton = button;
            else if (TYPES[i][0].equals("odv2"))
                odv2Button = button;
        }
        refresh();
    }

    /**
     * The E button shows only with the legacy checkbox; ODV2 shows only in extended mode.
     */
    public void refresh() {
        updateButton(eButton, dialog.legacyCheck.isSelected());
        updateButton(odv2Button, Capabilities.isEngineerOrAbove());
    }

    // A hidden button cannot stay selected, so the selection moves to "None".
    private void updateButton(AbstractButton button, boolean visible) {
        if (button.isSelected() && !visible)
            noneButton.setSelected(true);
        button.setVisible(visible);
    }
}
