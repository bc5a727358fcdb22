/*
 * Renames a function block by asking for a new name, starting from its current one, and applying
 * the answer with setName. The entry is enabled only when the caller says so.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.Component;

public class ChangeFeedbackNameMenuItem extends DMenuItem {
    private Component parent;
    private FunctionBlock feedback;

    public ChangeFeedbackNameMenuItem(FunctionBlock feedback, Component parent, boolean enable) {
        super(Toolbox.getString("MENU_FB_CHANGE_NAME"), parent);
        this.feedback = feedback;
        this.parent = parent;
        setEnabled(enable);
    }

    @Override
    void perform() {
        String newName = NameDialog.askName(parent,
                                           Toolbox.getString("TITLE_CHANGE_NAME"),
                                           Toolbox.getString("LABEL_FB_CHANGE_NAME"),
                                           feedback.getName());
        // A null answer from NameDialog skips the update, so the block keeps its name.
        if (newName != null)
            feedback.setName(newName);
    }
}
