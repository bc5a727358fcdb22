/*
 * Deletes a function block and then reports it to DeviceOps.functionBlockDeleted, in that order
 * and with the same block. The entry is enabled only when the caller says so.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

public class DeleteFeedbackMenuItem extends DMenuItem {
    private FunctionBlock feedback;

    public DeleteFeedbackMenuItem(FunctionBlock feedback, boolean enable) {
        super(Toolbox.getString("MENU_FB_DELETE"));
        this.feedback = feedback;
        setEnabled(enable);
    }

    @Override
    void perform() {
        feedback.delete();
        DeviceOps.functionBlockDeleted(feedback);
    }
}
