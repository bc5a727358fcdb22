/*
 * Opens a PointEditor on a graphic placement's point in an OK/Cancel dialog and applies the edited
 * point in one of two ways. When the editor's move option is selected, the change becomes an
 * offset passed to SelectionManager, which moves entries with snapping, and then the device's user
 * data is committed. Otherwise the placement is set directly with the default orientation.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.model.GraphicPlacement;
import com.briririx.savvy.model.PointEditor;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserGraphicPoint;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Menu item for changing the placement of a graphic
 * such as its position
 */
public class SetSfdInfoMenuItem extends DMenuItem {
    private Component parent;
    private Interactor controller;
    private GraphicPlacement info;
    
    public SetSfdInfoMenuItem(Interactor controller, GraphicPlacement info, Component parent, boolean enabled) {
        super(Toolbox.getString("SET_SFD_INFO"), parent);
        this.controller = controller;
        this.info = info;
        this.parent = parent;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        PointEditor editor = new PointEditor(controller, info.getPoint());
        if (JOptionPane.showOptionDialog(
                    parent, 
                    editor, 
                    Toolbox.getString("TITLE_SET_SFD_INFO"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    Toolbox.getIcon("wrenchQuery.jpg"),
                    null,
                    null) == JOptionPane.OK_OPTION) {
            UserGraphicPoint pt = editor.getPoint();
            if (editor.isMoveSelected()) {
                UserGraphicPoint prevPt = info.getPoint();
                UserData userData = controller.getDevice().getUserData();
                // The offset is the edited point minus the current one, and the page comes from
                // the edited point; for example, editing (100,40) to (130,25) moves by (30,-15).
                SelectionManager.moveEntrySnapped(controller, userData, 
                        pt.x - prevPt.x,
                        pt.y - prevPt.y,
                        pt.page);
                // The commit follows the move so the shifted user data is kept; the direct
                // placement branch makes no commit call here.
                userData.commit();
            }
            else {
                info.setPlacement(pt, UserData.DEFAULT_ORIENTATION);
            }
        }
    }
    
}
