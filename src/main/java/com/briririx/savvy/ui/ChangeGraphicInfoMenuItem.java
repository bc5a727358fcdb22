/*
 * Menu item with two actions over one note graphic: the main action opens a UserNoteEditor on the
 * user and the TextGraphic, and the alternate action shows a PointEditor in an OK/Cancel dialog
 * and writes the chosen point back into the UserNote2.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.PointEditor;
import com.briririx.savvy.model.TextGraphic;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserNote2;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ChangeGraphicInfoMenuItem extends DMenuItem {
    private Component parent;
    private UserData user;
    private TextGraphic dataStore;
    private UserNote2 graphicStore;

    public ChangeGraphicInfoMenuItem(Component parent, UserData user, TextGraphic dataStore, UserNote2 graphicStore) {
        super(Toolbox.getString("MENU_CHANGE_USER_NOTE"), parent);
        this.parent = parent;
        this.user = user;
        this.dataStore = dataStore;
        this.graphicStore = graphicStore;
    }

    @Override
    void performAction() {
        // The editor instance is not kept here, so anything after its construction is up to
        // UserNoteEditor itself.
        new UserNoteEditor(parent, user, dataStore, null);
    }

    @Override
    void performAltAction() {
        // Edits the point of the graphic
        PointEditor pointEd = new PointEditor(graphicStore, graphicStore.getPoint());
        int result = JOptionPane.showOptionDialog(parent, pointEd, "Set Graphic Info", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
        // Only OK writes the point back; Cancel or closing the dialog leaves the graphic's
        // placement as it was.
        if (result == JOptionPane.OK_OPTION) {
            // The new point is stored with the default orientation (UserData.DEFAULT_ORIENTATION).
            graphicStore.setPlacement(pointEd.getPoint(), UserData.DEFAULT_ORIENTATION);
        }
    }
}
