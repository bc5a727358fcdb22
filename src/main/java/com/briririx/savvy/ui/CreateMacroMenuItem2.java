/*
 * Menu item that creates a macro by handing the mouse event and frame captured at construction to
 * SelectionManager.createMacro; the caller decides up front whether it is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

public class CreateMacroMenuItem2 extends DMenuItem {

    private MouseEvent mouseEvent;
    private AbstractFrame frame;

    public CreateMacroMenuItem2(MouseEvent e, AbstractFrame frame, boolean enabled) {
        super(Toolbox.getString("MENU_CREATE_MACRO"));
        mouseEvent = e;
        this.frame = frame;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        SelectionManager.createMacro(mouseEvent, frame);
    }
}
