/*
 * Offers five model choices, with per-button enabling that depends on the dialog's legacy check
 * box. updateState reads dialog.legacyCheck, so that check box must already exist when this panel
 * is built, because the constructor calls updateState. The grid has six rows for five buttons,
 * which leaves one empty row at the bottom.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Odp2OptionsPanel extends BasePanel {

    private JRadioButton speedyOdp2Button;
    private JRadioButton smartyOdp2Button;
    private JRadioButton smarty3Odp2Button;
    private JRadioButton speedyOdp2Button2;

    private JRadioButton serialOdp2Button;

   Odp2OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(6, 1));

    smartyOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP2"));
    buttonGroup.add(smartyOdp2Button);
    smartyOdp2Button.setActionCommand("dw214");
    smartyOdp2Button.addActionListener(container);

    smarty3Odp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_ODP2"));
    buttonGroup.add(smarty3Odp2Button);
    smarty3Odp2Button.setActionCommand("dw244");
    smarty3Odp2Button.addActionListener(container);

    speedyOdp2Button2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2_2"));
    buttonGroup.add(speedyOdp2Button2);
    speedyOdp2Button2.setActionCommand("dw274");
    speedyOdp2Button2.addActionListener(container);

    speedyOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODP2"));
    buttonGroup.add(speedyOdp2Button);
    speedyOdp2Button.setActionCommand("dw224");
    speedyOdp2Button.addActionListener(container);

    serialOdp2Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP2"));
    buttonGroup.add(serialOdp2Button);
    serialOdp2Button.setActionCommand("serial-odp2");
    serialOdp2Button.addActionListener(container);

    add(smartyOdp2Button);
    add(smarty3Odp2Button);
    add(speedyOdp2Button2);
    add(speedyOdp2Button);
    add(serialOdp2Button);

    updateState();
    }

   @Override
   public void updateState() {
    // The serial option is disabled on every update, whatever the legacy setting.
    setButtonEnabled(serialOdp2Button, false);
    // Only the dw214 button follows the legacy check box; the dw244, dw274 and dw224 buttons are
    // left as BasePanel set them.
    boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyOdp2Button, selected);
   }

}
