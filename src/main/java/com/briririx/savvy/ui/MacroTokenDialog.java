/*
 * Asks for a macro token's mode and ID and prints the generated token code. show builds the option
 * pane, shows it as a dialog and calls generate only when OK was chosen. The two radio buttons
 * choose between a locked token with a hexadecimal savvy ID and a numbered token with a decimal
 * number. actionPerformed keeps the field's label in step with that choice.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Token;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class MacroTokenDialog extends JOptionPane implements ActionListener {

    private JRadioButton lockedButton;
    private JRadioButton numberedButton;
    private JLabel idLabel;
    private JTextField idField;

    public static void show(Component parentComponent) {
        MacroTokenDialog dialog = new MacroTokenDialog();
        JDialog dialog2 = dialog.createDialog(parentComponent, Toolbox.getString("TITLE_GENERATE_MACRO_USE_TOKEN"));
        // The dialog from createDialog is modal, so this call waits until the user closes it.
        dialog2.setVisible(true);
        Object userAction = dialog.getValue();
        // OK sets the value to Integer 0. Any other value, such as Cancel or null after the window
        // is closed, generates nothing.
        if ((userAction != null) && userAction.equals(Integer.valueOf(0))) {
            dialog.generate();
        }
    }

    private MacroTokenDialog() {
        // The group makes the two buttons exclusive. Locked starts selected, which matches the
        // initial "savvy ID:" label.
        ButtonGroup group = new ButtonGroup();
        lockedButton = new JRadioButton("Locked");
        lockedButton.addActionListener(this);
        group.add(lockedButton);
        numberedButton = new JRadioButton("Numbered");
        numberedButton.addActionListener(this);
        group.add(numberedButton);
        lockedButton.setSelected(true);
        Box mode = new Box(BoxLayout.X_AXIS);
        mode.add(lockedButton);
        mode.add(Box.createHorizontalStrut(10));
        mode.add(numberedButton);
        mode.add(Box.createHorizontalGlue());

        idField = new JTextField();
        Box code = new Box(BoxLayout.X_AXIS);
        idLabel = new JLabel("savvy ID:", SwingConstants.RIGHT);
        code.add(idLabel);
        code.add(Box.createHorizontalStrut(5));
        code.add(idField);
        code.add(Box.createHorizontalGlue());


        Box box = new Box(BoxLayout.Y_AXIS);
        box.add(Box.createVerticalStrut(10));
        box.add(mode);
        box.add(Box.createVerticalStrut(10));
        box.add(code);
        box.add(Box.createVerticalStrut(10));

        setMessage(box);
        setMessageType(QUESTION_MESSAGE);
        setOptionType(OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        // Both buttons fire here; the label text is read from the current selection, not from the
        // button that fired.
        if ((source == lockedButton) || (source == numberedButton)) {
            String labelText = lockedButton.isSelected() ? "savvy ID:" : "Number:";
            idLabel.setText(labelText);
        }
    }

    private void generate() {
        boolean locked = lockedButton.isSelected();
        int id = 0;
        String idText = idField.getText();
        // Locked tokens take a hexadecimal savvy ID, numbered ones a decimal number
        if (locked) {
            // Parsing as long first lets eight hex digits fit: "FFFFFFFF" becomes 4294967295,
            // which is -1 as an int. Empty or malformed text throws NumberFormatException, and
            // generate does not catch it.
            id = (int)Long.parseLong(idText, 16);
        }
        else {
            id = Integer.parseInt(idText);
        }
        // Only the mode and ID are given; the remaining text arguments are empty strings.
        Token token = MacroManager.createToken(locked, id, "", "", "", "", "");
        // The code goes to standard output, not back into the dialog.
        System.out.println(token.getCode());
    }

}
