/*
 * Renames a parameter through a ParameterNameEditor shown inside an OK/Cancel option dialog. The
 * editor's changes reach the parameter only through apply, and apply is called only after OK.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ChangeParameterNameMenuItem extends DMenuItem {
    private Component parent;
    private Parameter parameter;

    public ChangeParameterNameMenuItem(Parameter parameter, Component parent, boolean enable) {
        super(Toolbox.getString("MENU_PARM_CHANGE_NAME"), parent);
        this.parameter = parameter;
        this.parent = parent;
        setEnabled(enable);
    }

    @Override
    void perform() {
        // A new editor is built on each invocation, so edits made in a cancelled dialog are
        // dropped along with it.
        ParameterNameEditor renameEditor = new ParameterNameEditor(parameter);

        // A result of 0 means OK; Cancel or closing the dialog skips apply.
        if (JOptionPane.showOptionDialog(parent,
                                         renameEditor,
                                         Toolbox.getString("TITLE_CHANGE_PARM_NAME"),
                                         JOptionPane.OK_CANCEL_OPTION,
                                         JOptionPane.QUESTION_MESSAGE,
                                         Toolbox.getIcon("wrenchQuery.jpg"),
                                         null,
                                         null) == 0)
            renameEditor.apply();
    }
}
