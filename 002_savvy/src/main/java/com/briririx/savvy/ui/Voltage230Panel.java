/*
 * Offers two radio buttons that send action commands to the CreateDialog. refresh passes the first
 * to updateButton with true and the second with the result of AppSettings.isDw231Allowed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Voltage230Panel extends SubPanel {

    private JRadioButton rb230;
    private JRadioButton rb231;

    Voltage230Panel (CreateDialog support) {
        super(support);
        setLayout(new GridLayout(2, 1));

        rb230 = new JRadioButton();
        group.add(rb230);
        rb230.setText(Toolbox.localize("RADIO_BUTTON_230"));
        rb230.setActionCommand("dw230");
        rb230.addActionListener(support);

        rb231 = new JRadioButton();
        group.add(rb231);
        rb231.setText(Toolbox.localize("RADIO_BUTTON_231"));
        rb231.setActionCommand("dw231");
        rb231.addActionListener(support);

        add(rb230);
        add(rb231);
        refresh();
    }

    @Override
    public void refresh() {
        updateButton (rb230, true);
        // Checked on every refresh rather than cached, so a changed setting takes effect the next
        // time refresh runs.
        boolean modelsOk = AppSettings.isDw231Allowed();
        updateButton (rb231, modelsOk);
    }
}
