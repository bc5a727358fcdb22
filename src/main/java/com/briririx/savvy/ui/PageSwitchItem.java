package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.OperatorPanel;

/**
 * Switches to the home panel view.
 */

public class PageSwitchItem extends DMenuItem {
   private OperatorPanel operatorPanel;

   public PageSwitchItem(OperatorPanel operatorPanel, boolean enabled) {
      super(Toolbox.getString("TITLE_HOME_PANEL_VIEW"));
      this.operatorPanel = operatorPanel;
      setEnabled(enabled);
   }

   @Override
   void performAction() {
      // Delegates to the panel's tryEnterPage. The enabled state was fixed at construction.
      operatorPanel.tryEnterPage();
   }
}
