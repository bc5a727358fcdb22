/*
 * Offers five model choices in a five-row grid, and two of them can be selected only while the
 * dialog's legacy check box is ticked. The add order puts the dw213 and dw223 buttons first, then
 * the dw113 and dw118 buttons, then the serial one. The constructor's updateState call needs
 * dialog.legacyCheck to exist already.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class OdpOptionsPanel extends BasePanel {

    private JRadioButton smartyOdpButton, smartyOdpButton2;
    private JRadioButton speedy485OdpButton, speedy485OdpButton2;
   
   OdpOptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(5, 1));

    // The gated buttons are kept as fields so updateState can reach them; the serial button is
    // local because nothing changes it later.
    smartyOdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP"));
    buttonGroup.add(smartyOdpButton);
    smartyOdpButton.setActionCommand("dw113");
    smartyOdpButton.addActionListener(container);

    smartyOdpButton2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP_2"));
    buttonGroup.add(smartyOdpButton2);
    smartyOdpButton2.setActionCommand("dw213");
    smartyOdpButton2.addActionListener(container);

    speedy485OdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP"));
    buttonGroup.add(speedy485OdpButton);
    speedy485OdpButton.setActionCommand("dw118");
    speedy485OdpButton.addActionListener(container);

    speedy485OdpButton2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP_2"));
    buttonGroup.add(speedy485OdpButton2);
    speedy485OdpButton2.setActionCommand("dw223");
    speedy485OdpButton2.addActionListener(container);


    JRadioButton serialOdpButton = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP"));
    buttonGroup.add(serialOdpButton);
    serialOdpButton.setActionCommand("serial-odp");
    serialOdpButton.addActionListener(container);

    add(smartyOdpButton2);
    add(speedy485OdpButton2);
    add(smartyOdpButton);
    add(speedy485OdpButton);
    add(serialOdpButton);

    updateState();
    }

   @Override
   public void updateState() {
   // Ticking the legacy box enables dw113 and dw118, and clearing it disables them; the other
   // three buttons are not touched here.
   boolean selected = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyOdpButton, selected);
    setButtonEnabled(speedy485OdpButton, selected);
   }
}
