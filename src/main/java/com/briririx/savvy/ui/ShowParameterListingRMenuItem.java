/*
 * Menu entry enabled by its constructor flag that shows CamPwlProgramEditor.getListing(parameter)
 * in an InfoWindow titled with the parameter's name. It shares its label key with the other
 * listing entries, and an IOException propagates.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

public class ShowParameterListingRMenuItem extends DMenuItem {
  private Parameter parameter;
  public ShowParameterListingRMenuItem(Parameter parameter, boolean enabled) {
    super(Toolbox.localize("MENU_SHOW_PROGRAM_LISTING"));
    this.parameter = parameter;
    setEnabled(enabled);
  }
  @Override
  void performAction() throws IOException {
    InfoWindow.show(parameter.getName(), CamPwlProgramEditor.getListing(parameter));
  }
}
