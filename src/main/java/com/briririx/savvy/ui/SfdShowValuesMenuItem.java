/*
 * A check menu item, bound to U with the platform's menu shortcut modifier, that saves its check
 * state as the sfd-show-values preference and then refreshes the SfdEditor view. The same
 * preference gives its starting state.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.SfdEditor;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class SfdShowValuesMenuItem extends AbstractCheckMenuItem {
    
    public SfdShowValuesMenuItem(SfdEditor ed) {
        super(Toolbox.getString("MENU_SFD_SHOW_P_VALS"), 
                Toolbox.prefs.getBoolean("sfd-show-values", false));
        setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, 
                Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx()));
        panel = ed;
    }
    
    void onPlainClick() {
        // getState already holds the toggled value, so it is stored before the editor view is
        // refreshed.
        Toolbox.prefs.putBoolean("sfd-show-values", getState());
        panel.refreshView();
    }
    

    private SfdEditor panel;
}
