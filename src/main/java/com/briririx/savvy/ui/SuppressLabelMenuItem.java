package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

public class SuppressLabelMenuItem extends DMenuItem {

    private FunctionBlock target;

    public SuppressLabelMenuItem(FunctionBlock target, boolean enabled) {
        // The label depends on the current label-suppressed state, so it names the toggle it will
        // apply.
        super(Toolbox.getString(target.isLabelSuppressed() ?
                "SUPPRESS_LABEL_FB_1" : "SUPPRESS_LABEL_FB_0"));
        this.target = target;
        setEnabled(enabled);
    }

    @Override
    void performAction() {
        // Toggles the label-suppressed state; blocks in a larger selection go through SelectionManager,
        // others are updated directly.
        boolean newState = !target.isLabelSuppressed();

        if (SelectionManager.hasMultipleEntries(target)) {
            SelectionManager.applyDeviceChange(target, newState);
        } else {
            /* Otherwise the block is updated directly.
             */
            target.setLabelSuppressed(newState);
        }
    }

    @Override
    void performAltAction() {
        // The Alt action toggles this block directly, without the selection path.
        boolean newState = !target.isLabelSuppressed();
        target.setLabelSuppressed(newState);
    }
}
