/*
 * Runnable that has the WindowManager fill the given list with open panel documents;
 * PanelPresenceThread runs it through invokeAndWait.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.WindowManager;

import java.util.ArrayList;

class PanelDocumentsCollector implements Runnable {

  final ArrayList panels;

  final PanelPresenceThread owner;

  PanelDocumentsCollector(PanelPresenceThread owner, ArrayList panels)
  {
    this.owner = owner;
    this.panels = panels;
  }

  public void run()
  {
    WindowManager.get().getPanelDocuments(panels);
  }
}
