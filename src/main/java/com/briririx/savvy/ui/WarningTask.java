/*
 * Shows the collected warning text in an info window under the localized warnings title when run.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

class WarningTask implements Runnable {
  final StringBuffer message;

  WarningTask(StringBuffer message) {
    this.message = message;
  }

  public void run()
  {
    InfoWindow.show( Toolbox.getString("TITLE_WARNINGS"), message.toString() );
  }
}
