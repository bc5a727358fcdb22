/*
 * Menu item that asks for OK/Cancel confirmation over the owning frame, using Toolbox strings for
 * message and title, then clears panel keys through the static PanelData.clearPanelKeys.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

import javax.swing.JOptionPane;

public class ClearPanelKeysMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    public ClearPanelKeysMenuItem(AbstractFrame parent) {
        super(Toolbox.getString("MENU_CLR_PANEL_KEYS"));
        owner = parent;
    }
    
    @Override
    void performAction() {
        int result = JOptionPane.showConfirmDialog(owner, Toolbox.getString("DIALOG_CLR_PANEL_KEYS_MSG"), Toolbox.getString("DIALOG_CLR_PANEL_KEYS_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
        // Any answer other than OK, including closing the dialog, leaves the keys as they are.
        if (result == JOptionPane.OK_OPTION)
            PanelData.clearPanelKeys();
    }
}
