/*
 * Builds a three-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click. The buttons are kept
 * only as local variables, since nothing after construction refers to them, and they appear in the
 * grid in the order they are created.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Ode2ModePanel extends BasePanel {

  Ode2ModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(3,1));

    JRadioButton smartyOde2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_ODE2"));
    buttonGroup.add(smartyOde2Radio);
    smartyOde2Radio.setActionCommand("dw212");
    smartyOde2Radio.addActionListener(owner);
    
    JRadioButton speedyOde2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE2"));
    buttonGroup.add(speedyOde2Radio);
    speedyOde2Radio.setActionCommand("dw222");
    speedyOde2Radio.addActionListener(owner);

    JRadioButton serialOde2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SERIAL_ODE2"));
    buttonGroup.add(serialOde2Radio);
    serialOde2Radio.setActionCommand("serial-ode2");
    serialOde2Radio.addActionListener(owner);

    add(smartyOde2Radio);
    add(speedyOde2Radio);
    add(serialOde2Radio);

    // No updateState override is shown here, so the BasePanel version applies.
    updateState();
  }
  
}
