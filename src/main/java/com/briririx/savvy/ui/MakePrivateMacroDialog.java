/*
 * Asks for a token, a category and a name, then passes them with the macro to
 * MacroManager.publishPrivateMacro. show keeps redisplaying the same dialog after OK while save
 * throws, showing the exception's message each time. It stops after a successful save or any
 * non-OK close. The token list is loaded once, when the form is built.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Token;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Macro;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * A dialog form for entering information required to make a macro private
 * under a chosen token
 */
public class MakePrivateMacroDialog extends JOptionPane {

    private Macro macro;
    /**
     * Filled from loadActiveTokens at construction; save casts the selected item to Token.
     */
    private JComboBox tokenBox;
    private JTextField categoryField;
    private JTextField nameField;
    private JTextArea noteArea;

    /**
     * Show the dialog and make the macro private if it is accepted;
     * the dialog is shown again while the input is rejected
     */
    static public void show(Macro macro, MouseEvent triggerEvent)
    {
        MakePrivateMacroDialog me = new MakePrivateMacroDialog(macro);
        JDialog dialog = me.createDialog(triggerEvent.getComponent(), Toolbox.getString("TITLE_MAKE_MACRO_PRIVATE"));
        boolean loop = true;
        // loop is cleared before each check, so Cancel or closing ends it; only an exception from
        // save sets it again, and the same field contents come back for correction.
        while (loop) {
            dialog.setVisible(true);
            Object consent = me.getValue();
            loop = false;
            if (consent != null && consent.equals(JOptionPane.OK_OPTION)) {
                try {
                    me.save();
                }
                catch (Exception e) {
                    Toolbox.showMessage(e.getMessage());
                    loop = true;
                }
            }
        }
    }

    private MakePrivateMacroDialog(Macro macro)
    {
        this.macro = macro;
        // -- Coupon chooser
        tokenBox = new JComboBox(MacroManager.loadActiveTokens());
        // -- Token field
        Box row1 = new Box(BoxLayout.X_AXIS);
        row1.add(new JLabel(Toolbox.getString("LABEL_TOKEN"), SwingConstants.RIGHT));
        row1.add(Box.createHorizontalStrut(5));
        row1.add(tokenBox);
        row1.add(Box.createHorizontalGlue());
        // -- Category field
        categoryField = new JTextField();
        Box row2 = new Box(BoxLayout.X_AXIS);
        row2.add(new JLabel(Toolbox.getString("LABEL_CATEGORY"), SwingConstants.RIGHT));
        row2.add(Box.createHorizontalStrut(5));
        row2.add(categoryField);
        row2.add(Box.createHorizontalGlue());
        // -- Name field
        nameField = new JTextField();
        Box row3 = new Box(BoxLayout.X_AXIS);
        row3.add(new JLabel(Toolbox.getString("LABEL_MACRO_NAME"), SwingConstants.RIGHT));
        row3.add(Box.createHorizontalStrut(5));
        row3.add(nameField);
        row3.add(Box.createHorizontalGlue());
        // -- Note display
        noteArea = new JTextArea(Toolbox.getString("NOTE_MACRO_MAKE_PRIVATE"));
        noteArea.setBorder(BorderFactory.createEtchedBorder());
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        // The note is read-only guidance text taken from the resource string.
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
        colMain.add(scrollPane);
        colMain.add(Box.createVerticalStrut(10));
        // -- Set up dialog
        setMessage(colMain);
        setMessageType(JOptionPane.QUESTION_MESSAGE);
        setOptionType(JOptionPane.OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }

    /**
     * Checks run category first, then name, and stop at the first failure, so one message is shown
     * per attempt. Both must be 4 to 20 characters inclusive: "abc" is too short and a
     * 20-character name passes. Text is used as typed, with no trimming.
     */
    private void save()
        throws Exception
    {
        // -- Token
        Token token = (Token) tokenBox.getSelectedItem();
        // -- Category
        String category = categoryField.getText();
        if (category.length() < 4) throw new Exception("Category is too short");
        if (category.length() > 20) throw new Exception("Category is too long");
        // -- Name
        String name = nameField.getText();
        if (name.length() < 4) throw new Exception("Name is too short");
        if (name.length() > 20) throw new Exception("Name is too long");
        // -- Make private
        MacroManager.publishPrivateMacro(macro, token, category, name);
    }

}
