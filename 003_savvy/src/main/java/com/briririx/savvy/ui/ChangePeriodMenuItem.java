/*
 * Asks for a new period as text and, when the user answers, parses it as a number in the default
 * locale's format and sets it as the connection's delay. The entry is enabled only when the caller
 * says so.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JOptionPane;

public class ChangePeriodMenuItem extends DMenuItem {
    private Connection connection;
    private Component parent;

    public ChangePeriodMenuItem(Connection connection, Component parent, boolean enable) {
        super(Toolbox.getString("MENU_PARM_PERIOD"), parent);
        this.connection = connection;
        this.parent = parent;
        setEnabled(enable);
    }

    @Override
    void perform() throws ParseException {
        // This overload returns an Object and gives null on cancel; with no selection values it
        // shows a free text field, so the result is a String.
        String current = (String)JOptionPane.showInputDialog(parent,
                                                             Toolbox.getString("LABEL_CHANGE_PERIOD"),
                                                             Toolbox.getString("TITLE_CHANGE_PERIOD"),
                                                             JOptionPane.QUESTION_MESSAGE,
                                                             Toolbox.getIcon("wrenchQuery.jpg"),
                                                             null,
                                                             null);
        if (current != null) {
            // Spaces around the text are trimmed first; NumberFormat then reads the leading number
            // and ignores trailing text, so 2.5s gives 2.5, and in a locale that groups digits
            // with commas 1,500 gives 1500. Text with no leading number throws ParseException out
            // of perform.
            double newDelay = NumberFormat.getNumberInstance().parse(current.trim()).doubleValue();
            connection.setDelay(newDelay);
        }
    }
}
