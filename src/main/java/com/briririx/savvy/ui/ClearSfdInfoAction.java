/*
 * Menu action that passes null for both arguments of setPlacement on the given store. The
 * component goes to the superclass, and the enabled state comes from the constructor flag.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.GraphicPlacement;

import java.awt.Component;

public class ClearSfdInfoAction extends DMenuItem {
    private GraphicPlacement store;
    private Component component;

    public ClearSfdInfoAction(GraphicPlacement store, Component component, boolean enabled) {
        super(Toolbox.getString("CLEAR_SFD_INFO"), component);
            this.store = store;
            this.component = component;
            setEnabled(enabled);
    }

    @Override
    void performAction() {
        store.setPlacement(null, null);
    }
}
