/*
 * Menu action whose main action shows the text of Capabilities.getContactInfo in an information
 * dialog. Its alternate action asks for a code and passes it to Capabilities.applyPersonalCode.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import javax.swing.JOptionPane;

public class ContactInfoAction extends DMenuItem {

    private AbstractFrame owner;

    public ContactInfoAction(AbstractFrame owner) {
        super(Toolbox.getString("MENU_CONTACT_INFO"));
        this.owner = owner;
    }

    @Override
    void performAction() {
        JOptionPane.showMessageDialog(owner, Capabilities.getContactInfo(), Toolbox.getString("DIALOG_CONTACT_TITLE"), JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
    }

    @Override
    void performAltAction() {
        String message = (String) JOptionPane.showInputDialog(owner, Toolbox.getString("DIALOG_PERS_CODE_MSG"), Toolbox.getString("DIALOG_PERS_CODE_TITLE"), JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"), null, null);
        // Cancelling the input dialog gives null, and nothing is applied; any other text, even an
        // empty string, is passed on untrimmed.
        if (message != null) {
            Capabilities.applyPersonalCode(message);
        }
    }

}
