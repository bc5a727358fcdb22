/*
 * Asks for a category, a name and contact details, then passes them with the macro to
 * MacroManager.publishMacro. show repeats the dialog after OK while save throws, displaying the
 * exception's message, and stops on success or any non-OK close. The contact fields are prefilled
 * from preferences and written back by save, so the next use starts with the last contact entered.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Macro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog form for entering information required to make a macro public
 */
public class MakePublicMacroDialog extends JOptionPane {

    private Macro macro;
    private JTextField categoryField;
    private JTextField nameField;
    private JTextField contactNameField;
    private JTextField contactEmailField;
    private JTextArea noteArea;

    /**
     * Show the dialog and make the macro public if it is accepted;
     * the dialog is shown again while the input is rejected
     */
    static public void show(Macro macro, MouseEvent triggerEvent)
    {
        MakePublicMacroDialog me = new MakePublicMacroDialog(macro);
        JDialog dialog = me.createDialog(triggerEvent.getComponent(), Toolbox.getString("TITLE_MAKE_MACRO_PUBLIC"));
        // The loop ends on Cancel or close because loop is cleared before each check; only a
        // failed save sets it again, with the fields kept as entered.
        boolean loop = true;
        while (loop) {
            dialog.setVisible(true);
            Object consent = me.getValue();
            loop = false;
            if (consent != null && consent.equals(JOptionPane.OK_OPTION)) {
                try {
                    me.save();
                }
                catch (Exception e) {
                    // Validation messages and failures from publishMacro both end up here and are
                    // shown the same way.
                    Toolbox.showMessage(e.getMessage());
                    loop = true;
                }
            }
        }
    }

    private MakePublicMacroDialog(Macro macro)
    {
        this.macro = macro;
        // -- Category field
        categoryField = new JTextField();
        Box row1 = new Box(BoxLayout.X_AXIS);
        row1.add(new JLabel(Toolbox.getString("LABEL_CATEGORY"), SwingConstants.RIGHT));
        row1.add(Box.createHorizontalStrut(5));
        row1.add(categoryField);
        row1.add(Box.createHorizontalGlue());
        // -- Name field
        nameField = new JTextField();
        Box row2 = new Box(BoxLayout.X_AXIS);
        row2.add(new JLabel(Toolbox.getString("LABEL_MACRO_NAME"), SwingConstants.RIGHT));
        row2.add(Box.createHorizontalStrut(5));
        row2.add(nameField);
        row2.add(Box.createHorizontalGlue());
        // -- Contact Name field
        contactNameField = new JTextField(Toolbox.prefs.get("macro-contact-name", Toolbox.prefs.get("ShoppingCart-name", "")));
        Box row3 = new Box(BoxLayout.X_AXIS);
        row3.add(new JLabel(Toolbox.getString("LABEL_CONTACT_NAME"), SwingConstants.RIGHT));
        row3.add(Box.createHorizontalStrut(5));
        row3.add(contactNameField);
        row3.add(Box.createHorizontalGlue());
        // -- Contact E-Mail field
        contactEmailField = new JTextField(Toolbox.prefs.get("macro-contact-email", Toolbox.prefs.get("ShoppingCart-email", "")));
        Box row4 = new Box(BoxLayout.X_AXIS);
        row4.add(new JLabel(Toolbox.getString("LABEL_CONTACT_EMAIL"), SwingConstants.RIGHT));
        row4.add(Box.createHorizontalStrut(5));
        row4.add(contactEmailField);
        row4.add(Box.createHorizontalGlue());
        // -- Note display
        noteArea = new JTextArea(Toolbox.getString("NOTE_MACRO_MAKE_PUBLIC"));
        noteArea.setBorder(BorderFactory.createEtchedBorder());
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setEditable(false);
        noteArea.setFont(new Font("sansserif", Font.PLAIN, 14));
        JScrollPane scrollPane = new JScrollPane(noteArea);
        scrollPane.setPreferredSize(new Dimension(350, 100));
        // -- Assemble colMain
        Box colMain = new Box(BoxLayout.Y_AXIS);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(row1);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(row2);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(row3);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(row4);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(scrollPane);
        colMain.add(Box.createVerticalStrut(10));
        // -- Set up dialog
        setMessage(colMain);
        setMessageType(JOptionPane.QUESTION_MESSAGE);
        setOptionType(JOptionPane.OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }

    /**
     * Category and name follow the same 4 to 20 character rule, checked in that order and stopping
     * at the first failure: a 3-character category is rejected before the name is looked at.
     * Contact fields are not validated.
     */
    private void save()
        throws Exception
    {
        // -- Category
        String category = categoryField.getText();
        if (category.length() < 4) throw new Exception("Category is too short");
        if (category.length() > 20) throw new Exception("Category is too long");
        // -- Name
        String name = nameField.getText();
        if (name.length() < 4) throw new Exception("Name is too short");
        if (name.length() > 20) throw new Exception("Name is too long");
        // -- Contact Name
        String contactName = contactNameField.getText();
        // The contact values are stored after the length checks pass but before publishMacro runs,
        // so they persist even when publishing then throws and the form is shown again.
        Toolbox.prefs.put("macro-contact-name", contactName);
        // -- Contact E-Mail
        String contactEmail = contactEmailField.getText();
        Toolbox.prefs.put("macro-contact-email", contactEmail);
        // -- Publish
        MacroManager.publishMacro(macro, category, name, contactName, contactEmail);
    }

}
