/*
 * Builds a three-row panel of radio buttons for the owning CreatePhantomDialog; each joins the
 * inherited buttonGroup and sends its action command to the dialog on click, and the rows follow
 * creation order. updateState is overridden with an empty body, so this panel never changes the
 * buttons' enabled state afterwards, whether the call comes from the constructor or from
 * elsewhere.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GridLayout;

import javax.swing.JRadioButton;

class Ode3ModePanel extends BasePanel {
  private JRadioButton smarty3Ode3Radio;
  private JRadioButton speedyOde3Radio;
  private JRadioButton speedyOde3_2Radio;

  Ode3ModePanel(CreatePhantomDialog owner) {
    super(owner);
    setLayout(new GridLayout(3,1));

    smarty3Ode3Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SMARTY_3_ODE3"));
    buttonGroup.add(smarty3Ode3Radio);
    smarty3Ode3Radio.setActionCommand("dw248");
    smarty3Ode3Radio.addActionListener(owner);
    
    speedyOde3_2Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE3_2"));
    buttonGroup.add(speedyOde3_2Radio);
    speedyOde3_2Radio.setActionCommand("dw278");
    speedyOde3_2Radio.addActionListener(owner);

    speedyOde3Radio = new JRadioButton(Toolbox.getString("RADIO_BUTTON_SPEEDY_ODE3"));
    buttonGroup.add(speedyOde3Radio);
    speedyOde3Radio.setActionCommand("dw228");
    speedyOde3Radio.addActionListener(owner);

    add(smarty3Ode3Radio);
    add(speedyOde3_2Radio);
    add(speedyOde3Radio);

    // updateState is overridden as empty here, so none of these buttons depend on the legacy
    // checkbox.
    updateState();
  }

  @Override
  public void updateState() {
  }
}
