/*
 * Menu action that asks for confirmation in a dialog owned by the given frame and calls
 * PanelData.clearPanelKeys only when the user presses OK. Cancel or closing the dialog leaves the
 * keys untouched.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PanelData;

import javax.swing.JOptionPane;

public class ClearPanelKeysAction extends DMenuItem {
    private AbstractFrame owner;

    public ClearPanelKeysAction(AbstractFrame owner) {
        super(Toolbox.getString("MENU_CLR_PANEL_KEYS"));
        this.owner = owner;
    }

    @Override
    void performAction() {
        int ok = JOptionPane.showConfirmDialog(owner, Toolbox.getString("DIALOG_CLR_PANEL_KEYS_MSG"), Toolbox.getString("DIALOG_CLR_PANEL_KEYS_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
        if (ok == JOptionPane.OK_OPTION) {
            PanelData.clearPanelKeys();
        }
    }
}
