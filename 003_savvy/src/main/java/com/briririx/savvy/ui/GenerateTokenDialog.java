/*
 * Collects the details for a new upgrade token in a modal OK/Cancel option pane. On OK it passes
 * them to MacroManager.createToken and shows the resulting coupon code in a read-only field. show
 * builds the pane, blocks while the dialog is visible, then checks the chosen value before calling
 * createCoupon, so the fields are read only after the user has closed the form. The two radio
 * buttons share a group and switch both the ID label and how the ID text is parsed: hexadecimal
 * for Locked, decimal for Numbered.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

/**
 * A dialog form for entering the information required to generate a token
 */
public class GenerateTokenDialog extends JOptionPane implements ActionListener {

    /**
     * Both buttons sit in one ButtonGroup, so exactly one is selected at any time; createCoupon
     * reads only lockedButton to decide the mode.
     */
    private JRadioButton lockedButton;
    private JRadioButton numberedButton;
    /**
     * Relabelled by actionPerformed whenever the mode changes.
     */
    private JLabel idLabel;
    private JTextField idField;
    private JTextField customerField;
    private JTextField invoiceField;
    private JTextField contactNameField;
    private JTextField contactEmailField;
    private JTextArea notesArea;

    /**
     * Show the dialog and create the new coupon if the form is accepted
     */
    static public void show(Component owner)
    {
        GenerateTokenDialog me = new GenerateTokenDialog();
        JDialog dialog = me.createDialog(owner, Toolbox.getString("TITLE_GENERATE_MACRO_CREATE_TOKEN"));
        dialog.setVisible(true);
        // getValue holds the boxed index of the pressed option; any other outcome, including null,
        // fails the equals test against OK_OPTION, so Cancel and closing create nothing.
        Object consent = me.getValue();
        if (consent != null && consent.equals(JOptionPane.OK_OPTION))
            me.createCoupon();
    }

    private GenerateTokenDialog()
    {
        // -- Locked vs. Numbered
        ButtonGroup bg = new ButtonGroup();
        lockedButton = new JRadioButton("Locked");
        lockedButton.addActionListener(this);
        bg.add(lockedButton);
        numberedButton = new JRadioButton("Numbered");
        numberedButton.addActionListener(this);
        bg.add(numberedButton);
        // Locked starts selected to match the initial "savvy ID:" label below; setSelected fires
        // no ActionEvent, so actionPerformed does not run for this.
        lockedButton.setSelected(true);
        Box row1 = new Box(BoxLayout.X_AXIS);
        row1.add(lockedButton);
        row1.add(Box.createHorizontalStrut(10));
        row1.add(numberedButton);
        row1.add(Box.createHorizontalGlue());
        // -- ID field
        idField = new JTextField();
        Box row2 = new Box(BoxLayout.X_AXIS);
        idLabel = new JLabel("savvy ID:", SwingConstants.RIGHT);
        row2.add(idLabel);
        row2.add(Box.createHorizontalStrut(5));
        row2.add(idField);
        row2.add(Box.createHorizontalGlue());
        // -- Customer field
        customerField = new JTextField();
        Box row3 = new Box(BoxLayout.X_AXIS);
        row3.add(new JLabel("Customer:", SwingConstants.RIGHT));
        row3.add(Box.createHorizontalStrut(5));
        row3.add(customerField);
        row3.add(Box.createHorizontalGlue());
        // -- Invoice field
        invoiceField = new JTextField();
        Box row4 = new Box(BoxLayout.X_AXIS);
        row4.add(new JLabel("Invoice:", SwingConstants.RIGHT));
        row4.add(Box.createHorizontalStrut(5));
        row4.add(invoiceField);
        row4.add(Box.createHorizontalGlue());
        // -- Contact Name field
        contactNameField = new JTextField();
        Box row5 = new Box(BoxLayout.X_AXIS);
        row5.add(new JLabel("Contact Name:", SwingConstants.RIGHT));
        row5.add(Box.createHorizontalStrut(5));
        row5.add(contactNameField);
        row5.add(Box.createHorizontalGlue());
        // -- Contact E-Mail field
        contactEmailField = new JTextField();
        Box row6 = new Box(BoxLayout.X_AXIS);
        row6.add(new JLabel("Contact E-Mail:", SwingConstants.RIGHT));
        row6.add(Box.createHorizontalStrut(5));
        row6.add(contactEmailField);
        row6.add(Box.createHorizontalGlue());
        // -- Freeform notes area
        notesArea = new JTextArea();
        notesArea.setLineWrap(true);
        notesArea.setWrapStyleWord(true);
        JScrollPane scratchScroller = new JScrollPane(notesArea);
        scratchScroller.setPreferredSize(new Dimension(500, 120));
        Box scratchBox = new Box(BoxLayout.X_AXIS);
        scratchBox.add(new JLabel("Notes:", SwingConstants.RIGHT));
        scratchBox.add(Box.createHorizontalStrut(5));
        scratchBox.add(scratchScroller);
        scratchBox.add(Box.createHorizontalGlue());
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
        colMain.add(row5);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(row6);
        colMain.add(Box.createVerticalStrut(10));
        colMain.add(scratchBox);
        colMain.add(Box.createVerticalStrut(10));
        // -- Set up dialog
        setMessage(colMain);
        setMessageType(JOptionPane.QUESTION_MESSAGE);
        setOptionType(JOptionPane.OK_CANCEL_OPTION);
        setIcon(Toolbox.getIcon("wrenchQuery.jpg"));
    }

    /**
     * Handle the locked / numbered button selections
     */
    @Override
    public void actionPerformed(ActionEvent event)
    {
        // Events from any other source are ignored. The label follows lockedButton's state rather
        // than the event source, which is enough because the group keeps one of the two selected.
        Object target = event.getSource();
        if (target == lockedButton || target == numberedButton)
            idLabel.setText(lockedButton.isSelected() ? "savvy ID:" : "Number:");
    }

    private void createCoupon()
    {
        boolean isLocked = lockedButton.isSelected();
        // The ID is parsed in the selected mode. Locked reads hexadecimal through Long and narrows
        // to int: "ff" gives 255, and "ffffffff" gives 4294967295, which narrows to -1. Numbered
        // reads decimal. Empty or non-numeric text throws NumberFormatException, and nothing in
        // this class catches it.
        com.briririx.savvy.Coupon2 coupon = MacroManager.createToken(
            isLocked,
            (isLocked ? (int) Long.parseLong(idField.getText(), 16) : Integer.parseInt(idField.getText())),
            customerField.getText(),
            invoiceField.getText(),
            contactNameField.getText(),
            contactEmailField.getText(),
            notesArea.getText()
        );
        // When createToken returns null, nothing is shown.
        if (coupon != null) {
            JTextField ui = new JTextField(coupon.getCode());
            ui.setEditable(false);
            JOptionPane.showMessageDialog(null, ui, "Upgrade Coupon", JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));
        }
    }

}
