/*
 * Toggle menu item that switches whether SFD parameter values are shown. It persists the choice in
 * preferences and asks the popup trigger panel to update its values.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.PopupTrigger;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class ShowSfdValuesAction extends ToggleMenuItem
    {
        private PopupTrigger panel;
        public ShowSfdValuesAction(PopupTrigger panel)
            {
                // The initial check state comes from the "sfd-show-values" preference, which
                // defaults to false.
                super(Toolbox.getString("MENU_SFD_SHOW_P_VALS"),Toolbox.prefs.getBoolean("sfd-show-values",false));
                // The shortcut is U with the platform's menu shortcut modifier.
                setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
                this.panel=panel;
            }

        @Override
        void runAction()
            {
                // The new state is saved before the panel is told to update.
                Toolbox.prefs.putBoolean("sfd-show-values",getState());
                panel.updateValues();
            }


    }
