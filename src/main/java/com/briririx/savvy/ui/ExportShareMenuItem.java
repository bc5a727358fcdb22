/*
 * Menu entry that asks for a save file and writes source.label(value) to it in the platform
 * default encoding.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

class ExportShareMenuItem extends ConditionalMenuItem {
  public ExportShareMenuItem(CellStyle style, Object item, String label) {
    super(Toolbox.getString("MENU_SHARE_EXPORT" + label), style, item);
  }
  @Override
  void performAction() throws FileNotFoundException {
    File outputFile = chooseSaveFile(null);
    // A null choice ends the action without creating or touching any file.
    if (outputFile == null) {
      return;
    }
    PrintWriter out = null;
    try {
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
      out.print(source.label(value));
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
}
