/*
 * Builds a five-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. Only smartyOdpRadio,
 * speedy485OdpRadio and speedy485Odp2Radio are fields; updateState uses the first two, passing
 * them the dialog's legacyCheck state read afresh on each call. The other buttons are locals whose
 * state updateState never changes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class OdpModePanel extends BasePanel {
  private JRadioButton smartyOdpRadio;
  private JRadioButton speedy485OdpRadio;
  private JRadioButton speedy485Odp2Radio;

  OdpModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(5,1));
    
    smartyOdpRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP"));
    buttonGroup.add(smartyOdpRadio);
    smartyOdpRadio.setActionCommand("dw113");
    smartyOdpRadio.addActionListener(owner);
    
    JRadioButton smarty2OdpRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODP_2"));
    buttonGroup.add(smarty2OdpRadio);
    smarty2OdpRadio.setActionCommand("dw213");
    smarty2OdpRadio.addActionListener(owner);

    speedy485OdpRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP"));
    buttonGroup.add(speedy485OdpRadio);
    speedy485OdpRadio.setActionCommand("dw118");
    speedy485OdpRadio.addActionListener(owner);

    speedy485Odp2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY485_ODP_2"));
    buttonGroup.add(speedy485Odp2Radio);
    speedy485Odp2Radio.setActionCommand("dw223");
    speedy485Odp2Radio.addActionListener(owner);

    JRadioButton serialOdpRadio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODP"));
    buttonGroup.add(serialOdpRadio);
    serialOdpRadio.setActionCommand("serial-odp");
    serialOdpRadio.addActionListener(owner);

    // Add order, not creation order, sets the rows: smarty2OdpRadio is shown first, then
    // speedy485Odp2Radio, then the two legacy-dependent buttons, and serialOdpRadio last.
    add(smarty2OdpRadio);
    add(speedy485Odp2Radio);
    add(smartyOdpRadio);
    add(speedy485OdpRadio);
    add(serialOdpRadio);

    updateState();
  }

  @Override
  public void updateState() {
    boolean val = dialog.legacyCheck.isSelected();
    setButtonEnabled(smartyOdpRadio, val);
    setButtonEnabled(speedy485OdpRadio, val);
  }
}
