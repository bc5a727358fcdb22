/*
 * Menu item that hands its parameter to Connection.setPending; the constructor flag decides
 * whether the item can be clicked at all.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Parameter;

public class RestartConnectionAction extends DMenuItem {
  private Parameter parameter;
  public RestartConnectionAction(Parameter parameter, boolean enabled) {
    super(Toolbox.getString("MENU_RESTART_CONNECTION"));
    this.parameter = parameter;
    setEnabled(enabled);
  }

  @Override
  void performAction() {
    Connection.setPending(parameter);
  }
}
