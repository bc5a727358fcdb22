/*
 * Offers three model choices in a three-row grid, each reporting its model code to the owning
 * dialog through the shared button group. The buttons are fields, but enabling is left to
 * BasePanel's updateState.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

// an option panel to select kind and model of drive
class Ode3OptionsPanel extends BasePanel {

    private JRadioButton smarty3Ode3Button;
    private JRadioButton speedyOde3Button, speedyOde3Button2;


   Ode3OptionsPanel(CreatePhantomDialog container) {
    super(container);

    setLayout(new GridLayout(3, 1));

    smarty3Ode3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_ODE3"));
    buttonGroup.add(smarty3Ode3Button);
    smarty3Ode3Button.setActionCommand("dw248");
    smarty3Ode3Button.addActionListener(container);

    speedyOde3Button2 = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE3_2"));
    buttonGroup.add(speedyOde3Button2);
    speedyOde3Button2.setActionCommand("dw278");
    speedyOde3Button2.addActionListener(container);

    speedyOde3Button = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE3"));
    buttonGroup.add(speedyOde3Button);
    speedyOde3Button.setActionCommand("dw228");
    speedyOde3Button.addActionListener(container);



    // The rows appear in the order dw248, dw278, dw228, which differs from the field declaration
    // order.
    add(smarty3Ode3Button);
    add(speedyOde3Button2);
    add(speedyOde3Button);
    updateState();
    }

}
