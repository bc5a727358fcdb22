/*
 * Offers four drive models in a four-row grid, each sending its model code as an action command to
 * the owning dialog. updateState is overridden to enable every button no matter how the dialog's
 * legacy option is set, so none of these choices is ever hidden behind that option. The buttons
 * are kept as fields so that updateState can reach them after construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Model230OptionsPanel extends BasePanel {

    private JRadioButton model230_070Button;
    private JRadioButton model230_050Button;
    private JRadioButton model230_097Button;
    private JRadioButton model260Button;

   Model230OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(4, 1));

    model230_070Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_070"));
    buttonGroup.add(model230_070Button);
    model230_070Button.setActionCommand("dw230-070");
    model230_070Button.addActionListener(container);

    model230_050Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_050"));
    buttonGroup.add(model230_050Button);
    model230_050Button.setActionCommand("dw230-050");
    model230_050Button.addActionListener(container);

    model230_097Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_230_097"));
    buttonGroup.add(model230_097Button);
    model230_097Button.setActionCommand("dw230-097");
    model230_097Button.addActionListener(container);


    model260Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_260"));
    buttonGroup.add(model260Button);
    model260Button.setActionCommand("dw260");
    model260Button.addActionListener(container);

    // The display order (050, 070, 097, 260) differs from the order in which the buttons are
    // built; only the add order decides the rows.
    add(model230_050Button);
    add(model230_070Button);
    add(model230_097Button);
    add(model260Button);

    updateState();
    }

    @Override
    public void updateState() {
        // All four buttons are enabled on every call, so the dialog's repeated updateState calls
        // cannot grey any of them out.
        setButtonEnabled(model230_050Button, true);
    setButtonEnabled(model230_070Button, true);
    setButtonEnabled(model230_097Button, true);
    setButtonEnabled(model260Button, true);

    }

}
