/*
 * Menu entry whose enabled state is set by its constructor flag. It shows the text returned by
 * DeviceDirectory.dumpSessionLogs in an InfoDialog under the localized device-logs title.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceDirectory;

import java.io.UnsupportedEncodingException;

public class ShowAllLogsMenuItem extends AbstractActionMenuItem {
  public ShowAllLogsMenuItem(boolean enabled) {
    super(Toolbox.localize("MENU_SHOW_ALL_LOGS"));
    setEnabled(enabled);
	}
  @Override
  void performAction() throws UnsupportedEncodingException, InterruptedException {
    String title = Toolbox.localize("TITLE_DEVICE_LOGS");
    String text = DeviceDirectory.dumpSessionLogs();
    InfoDialog.show(title, text);
  }
}
