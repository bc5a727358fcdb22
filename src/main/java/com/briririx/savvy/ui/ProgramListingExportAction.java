/*
 * Writes a text listing of a parameter's steps from firstStep to lastStep to a file that the user
 * picks. The text comes from MooreMachineDialog.describeMachine and is written as it is.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class ProgramListingExportAction extends DMenuItem {

  private Parameter parameter;

  private int firstStep;

  private int lastStep;

  public ProgramListingExportAction(Parameter parameter, int firstStep,
      int lastStep, boolean allowed) {
    super(Toolbox.getString("MENU_EXPORT_PROGRAM_LISTING"));
    this.parameter = parameter;
    this.firstStep = firstStep;
    this.lastStep = lastStep;
    setEnabled(allowed);
  }

  @Override
  void performAction() throws IOException {

    // A null file from the chooser ends the action without building the listing.
    File file = chooseSaveFile(null);
    if (file != null) {
      String text = MooreMachineDialog.describeMachine(parameter, firstStep,
          lastStep);

      PrintWriter pw = null;
      try {
        // The writer has no explicit charset, so the platform default is used. An existing file is
        // truncated and replaced.
        pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
        pw.print(text);
      } finally {
        if (pw != null)
          pw.close();
      }
    }
  }

}
