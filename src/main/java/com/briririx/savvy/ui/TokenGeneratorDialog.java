/*
 * Collects token details in an OK/Cancel option pane; if OK is pressed, it asks MacroManager for a
 * token and prints its code to standard output. The constructor builds a vertical form of labelled
 * rows, with two exclusive radio buttons choosing locked or numbered mode. When the mode changes,
 * actionPerformed relabels the ID field. showTokenDialog wraps the pane in a dialog, blocks while
 * it is shown, and then reads the pane's value. printToken reads the fields only after that, so
 * the token uses whatever the form held when OK was pressed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Token;
import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/*
 * This class brings up a dialog box prompting for information and generates a
 * token.
 */
public class TokenGeneratorDialog extends JOptionPane implements ActionListener {

    /**
     * Both radio buttons share one ButtonGroup, so exactly one is selected; locked starts
     * selected.
     */
    private JRadioButton lockedButton;
    private JRadioButton numberedButton;
    /**
     * Relabelled to match the mode, because the same field holds either an ID or a number.
     */
    private JLabel idLabel;
    private JTextField idField;
    private JTextField customerField;
    private JTextField invoiceField;
    private JTextField contactNameField;
    private JTextField contactEmailField;
    private JTextArea notesArea;

    /**
     * The declared checked exceptions pass from printToken to the caller. Text that cannot be
     * parsed raises NumberFormatException the same way.
     */
    public static void showTokenDialog(Component parent) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        TokenGeneratorDialog tgd = new TokenGeneratorDialog();
        JDialog dialog = tgd.createDialog(parent, Toolbox.getString("TITLE_GENERATE_MACRO_CREATE_TOKEN"));
        dialog.setVisible(true);
        // The pressed option is held as an Integer. Any other value, including null, skips token
        // creation.
        Object value = tgd.getValue();
        if (value != null && value.equals(Integer.valueOf(JOptionPane.OK_OPTION))) {
            tgd.printToken();
        }
    }

    private TokenGeneratorDialog() {
        super();
        ButtonGroup radioGroup = new ButtonGroup();
        lockedButton = new JRadioButton("Locked");
        // Both buttons report here, so idLabel stays in step with the chosen mode.
        lockedButton.addActionListener(this);
        radioGroup.add(lockedButton);
        numberedButton = new JRadioButton("Numbered");
        numberedButton.addActionListener(this);
        radioGroup.add(numberedButton);
        lockedButton.setSelected(true);
        Box modeBox = new Box(BoxLayout.X_AXIS);
        modeBox.add(lockedButton);
        modeBox.add(Box.createHorizontalStrut(10));
        modeBox.add(numberedButton);
        modeBox.add(Box.createHorizontalGlue());


        idField = new JTextField();
        Box idBox = new Box(BoxLayout.X_AXIS);
        idLabel = new JLabel("savvy ID:",SwingConstants.RIGHT);
        idBox.add(idLabel);
        idBox.add(Box.createHorizontalStrut(5));
        idBox.add(idField);
        idBox.add(Box.createHorizontalGlue());

        customerField = new JTextField();
        Box cBox = new Box(BoxLayout.X_AXIS);
        cBox.add(new JLabel("Customer:",SwingConstants.RIGHT));
        cBox.add(Box.createHorizontalStrut(5));
        cBox.add(customerField);
        cBox.add(Box.createHorizontalGlue());

        invoiceField = new JTextField();
        Box iBox = new Box(BoxLayout.X_AXIS);
        iBox.add(new JLabel("Invoice:",SwingConstants.RIGHT));
        iBox.add(Box.createHorizontalStrut(5));
        iBox.add(invoiceField);
        iBox.add(Box.createHorizontalGlue());

        contactNameField = new JTextField();
        Box cnBox = new Box(BoxLayout.X_AXIS);
        cnBox.add(new JLabel("Contact Name:",SwingConstants.RIGHT));
        cnBox.add(Box.createHorizontalStrut(5));
        cnBox.add(contactNameField);
        cnBox.add(Box.createHorizontalGlue());

        contactEmailField = new JTextField();
        Box ceBox = new Box(BoxLayout.X_AXIS);
        ceBox.add(new JLabel("Contact E-Mail:",SwingConstants.RIGHT));
        ceBox.add(Box.createHorizontalStrut(5));
        ceBox.add(contactEmailField);
        ceBox.add(Box.createHorizontalGlue());


        notesArea = new JTextArea();
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        JScrollPane notesScroll = new JScrollPane(notesArea);
        // Gives the notes area a preferred size of 500 by 200, so long notes scroll inside it.
        notesScroll.setPreferredSize(new Dimension(500,200));
        Box notesBox = new Box(BoxLayout.X_AXIS);
        notesBox.add(new JLabel("Notes:",SwingConstants.RIGHT));
        notesBox.add(Box.createHorizontalStrut(5));
        notesBox.add(notesScroll);
        notesBox.add(Box.createHorizontalGlue());

        // The rows are stacked top to bottom with 10-pixel gaps, and the whole box becomes the
        // pane's message.
        Box form = new Box(BoxLayout.Y_AXIS);
        form.add(Box.createVerticalStrut(10));
        form.add(modeBox);
        form.add(Box.createVerticalStrut(10));
        form.add(idBox);
        form.add(Box.createVerticalStrut(10));
        form.add(cBox);
        form.add(Box.createVerticalStrut(10));
        form.add(iBox);
        form.add(Box.createVerticalStrut(10));
        form.add(cnBox);
        form.add(Box.createVerticalStrut(10));
        form.add(ceBox);
        form.add(Box.createVerticalStrut(10));
        form.add(notesBox);
        form.add(Box.createVerticalStrut(10));
        
        setMessage(form);
        setMessageType(QUESTION_MESSAGE);
        setOptionType(OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        // The label is set from the current selection rather than from the event's source, so an
        // event from either button leaves it correct.
        if (source == lockedButton || source == numberedButton) {
            idLabel.setText(lockedButton.isSelected() ? "savvy ID:" : "Number:");
        }

    }

    private void printToken() throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The hex ID is parsed as a long and then cast to int. So 1A gives 26, and FFFFFFFF gives
        // 4294967295, which becomes -1. Empty text in either mode throws NumberFormatException.
        boolean locked = lockedButton.isSelected();
        // locked tokens take a hexadecimal savvy ID, numbered ones a decimal number
        Token t = MacroManager.createToken(locked, locked ? (int)Long.parseLong(idField.getText(),16) : Integer.parseInt(idField.getText()) ,
                customerField.getText(), invoiceField.getText(), contactNameField.getText(), contactEmailField.getText(), notesArea.getText());
        // The code goes only to standard output; nothing is shown in the dialog.
        System.out.println(t.getCode());
    }


}
