package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

class ExportShareMenuItem extends DeviceMenuItem {
  public ExportShareMenuItem(ItemDisplay itemDisplay, Object source, String hiliteEntry) {
    super(Toolbox.localize("MENU_SHARE_EXPORT" + hiliteEntry), itemDisplay, source);
  }
  @Override
  void execute() throws FileNotFoundException {
    File outputFile = chooseSystemFile(null);
    if (outputFile == null) {
      return;
    }
    PrintWriter out = null;
    try {
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile)));
      out.print(this.itemDisplay.getShareText(this.source));
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
}
