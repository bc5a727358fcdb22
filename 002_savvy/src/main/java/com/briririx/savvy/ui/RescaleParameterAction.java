/*
 * Menu item that shows a ParameterRescaler editor for one parameter in a dialog and applies its
 * changes only when the user confirms.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterRescaler;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RescaleParameterAction extends DMenuItem {
  private Component component;
  private Parameter parameter;

  public RescaleParameterAction(Parameter parameter, Component component, boolean enable) {
    super(Toolbox.getString("MENU_PARM_RESCALE"), component);
    this.parameter = parameter;
    this.component = component;
    setEnabled(enable);
  }

  @Override
  void performAction() {
    ParameterRescaler setter = new ParameterRescaler(parameter);
    // Option type 2 and message type 3 are JOptionPane's OK_CANCEL_OPTION and QUESTION_MESSAGE;
    // with null options OK returns 0, so Cancel or closing leaves the parameter untouched.
    int answer = JOptionPane.showOptionDialog(component, setter,
        Toolbox.getString("TITLE_PARM_RESCALE"), 2, 3, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
    if (answer == 0) {
      setter.apply();
    }
  }
}
