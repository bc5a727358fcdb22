package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

public class SuppressLabelMenuItem extends DMenuItem {

    private FunctionBlock target;

    public SuppressLabelMenuItem(FunctionBlock target, boolean enabled) {
        // The label depends on the current data-loaded state, so it names the toggle it will
        // apply.
        super(Toolbox.getString(target.isDataLoaded() ?
                "SUPPRESS_LABEL_FB_1" : "SUPPRESS_LABEL_FB_0"));
        this.target = target;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        // Toggles the loaded state; movable blocks go through MenuBuilder, others are updated
        // directly.
        boolean bool = !target.isDataLoaded();

        if (MenuBuilder.isMovable(target)) {
            MenuBuilder.updateMovable(target, bool);
        } else {
            /* Otherwise the block is updated directly.
             */
            target.updateData(bool);
        }
    }

    @Override
    void undo() {
        // Undo toggles again directly, without the movable path.
        boolean bool = !target.isDataLoaded();
        target.updateData(bool);
    }
}
