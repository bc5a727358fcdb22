package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ValueEntry;
import com.briririx.savvy.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
* Dialog for editing the user enumeration of a parameter.
*/
public class ValueEditor extends JDialog implements ActionListener, FocusListener {
    /**
     * Also used by AttributeRow to size its value label.
     */
    static final Dimension LABEL_SIZE = new Dimension(70, 30);
    private static final Dimension BUTTON_SIZE = new Dimension(80, 30);

    Parameter parameter;
    private Parameter connectedParameter = null;
    private Parameter clipboardParameter = null;
    private ValueList rowList;
    private JScrollPane scrollPane = null;
    private JButton cancelButton;
    private JButton okButton;
    JLabel newValueLabel = new JLabel(Toolbox.getString("TF_VALUE"));
    JTextField newValueField;
    JTextField newTextField;
    JButton addButton;
    private JButton copyConnButton = null;
    private JButton copyClipButton = null;
    /**
     * Holds the AttributeRow instances of the list; it is read for duplicate checks and saving. It is
     * expected to be filled by ValueList.
     */
    ArrayList rows = new ArrayList();

    static final Dimension VIEWPORT_SIZE = new Dimension(500, 300);
    static final Insets ROW_INSETS = new Insets(2, 5, 2, 5);
    /**
     * Shared by ButtonBar and AttributeRow.
     */
    static LineBorder ROW_BORDER = new LineBorder(ViewUtils.BORDER_COLOR_ALIAS, 1);

    public ValueEditor(Frame owner, Parameter p) {
        super(owner, true);
        parameter = p;
        List connections = p.getConnections();
        if (connections != null && !connections.isEmpty()) {
            // Only the first source connection is offered for copying.
            connectedParameter = ((Connection) connections.get(0)).getSource();
        }
        try {
            // The clipboard may be unavailable or hold foreign data; any failure just leaves the
            // clipboard copy button out.
            Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (transferable.isDataFlavorSupported(Parameter.parameterFlavor)) {
                clipboardParameter = (Parameter) transferable.getTransferData(Parameter.parameterFlavor);
            }
        } catch (Exception e) {
            // Bad or unavailable clipboard buffer - do nothing
        }

        setTitle(Toolbox.getString("TITLE_USER_ENUM"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setBackground(ViewUtils.BG_DEFAULT_5);
        // The size is capped relative to the owner, so the owner must already be laid out.
        setMaximumSize(new Dimension(owner.getWidth() - 20, owner.getHeight() - 40));
        setLocation(owner.getX() + 10, owner.getY() + 30);

        // Initialize stuff:
        newValueField = new JTextField(Toolbox.getString("TF_VALUE"));
        newValueField.setMaximumSize(BUTTON_SIZE);
        newValueField.setPreferredSize(BUTTON_SIZE);
        newValueField.setMinimumSize(BUTTON_SIZE);
        newValueField.addFocusListener(this);
        newTextField = new JTextField(Toolbox.getString("TF_TEXT"));
        newTextField.addFocusListener(this);

        addButton = new JButton();
        addButton.addActionListener(this);
        addButton.setMargin(ViewUtils.NO_INSETS);
        addButton.setIcon(Toolbox.getIcon("userEnum/Add.gif"));
        addButton.setToolTipText(Toolbox.getString("TTT_ADD"));
        // Enter in the entry fields triggers Add instead of OK.
        getRootPane().setDefaultButton(addButton);

        rowList = new ValueList(this, this);
        scrollPane = new JScrollPane(rowList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBackground(ViewUtils.WHITE);

        // Initialize the dialog buttons:
        // Copy/Cancel/Ok button row (stretchable middle):
        if (connectedParameter != null) {
            copyConnButton = new JButton(Toolbox.getString("BUTTON_COPY_CONN"));
            copyConnButton.addActionListener(this);
        }
        if (clipboardParameter != null) {
            copyClipButton = new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
            copyClipButton.addActionListener(this);
        }
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);

        Box buttonRow = new Box(BoxLayout.X_AXIS);
        if (copyConnButton != null) {
            buttonRow.add(copyConnButton);
            buttonRow.add(Box.createHorizontalStrut(5));
        }
        if (copyClipButton != null) {
            buttonRow.add(copyClipButton);
            buttonRow.add(Box.createHorizontalStrut(5));
        }
        buttonRow.add(Box.createHorizontalGlue());
        buttonRow.add(cancelButton);
        buttonRow.add(Box.createHorizontalStrut(5));
        buttonRow.add(okButton);
        buttonRow.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Set up the dialog's main panel:
        Container mainPanel = getContentPane();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(buttonRow, BorderLayout.SOUTH);

        pack();
        // The dialog is modal, so the constructor blocks here until the dialog is closed.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent event) {
        JButton sourceButton = null;
        Object eventSource = event.getSource();

        // Button events can be handled directly:
        if (eventSource == addButton) {
            validateEntry();
            // Restore UI fields after validateEntry():
            if (!parameter.isLocked()) {
                newValueField.requestFocusInWindow();
            }
            // Restored because closing the warning dialog can take default-button status away.
            getRootPane().setDefaultButton(addButton);
            return;
        } else if (eventSource == copyConnButton) {
            addAllFromParameter(connectedParameter);
            return;
        } else if (eventSource == copyClipButton) {
            addAllFromParameter(clipboardParameter);
            return;
        } else if (eventSource == cancelButton) {
            dispose();
            return;
        } else if (eventSource == okButton) {
            if (saveEntries()) {
                dispose();
            }
            return;
        }

        // The remaining events originate from the delete or default buttons of a row:
        sourceButton = (JButton) event.getSource();
        AttributeRow currentRow = (AttributeRow) sourceButton.getParent();
        String command = event.getActionCommand();

        if (command.equals("delete")) {
            // Delete row:
            rowList.removeRow(currentRow);
        } else if (command.equals("default")) {
            // Replace the text with default:
            ValueEntry row = currentRow.value;
            double value = row.getValue();
            // The row's label is reset to the built-in text; this fires the document listener,
            // which disables the default button again.
            currentRow.textField.setText(parameter.info.enums.getText(value));
        }
    }

    /**
     * Puts the parameter's current value into the value field.
     */
    void useCurrentValue() {
        newValueField.setText(Integer.toString((int) Math.rint(parameter.getValue())));
    }

    public void focusGained(FocusEvent event) {
        Component comp = event.getComponent();

        if (comp == newValueField) {
            // The prompt texts double as placeholders: they are cleared on focus and restored when
            // the field is left empty.
            if (newValueField.getText().equals(Toolbox.getString("TF_VALUE"))) {
                newValueField.setText("");
            }
        } else if (comp == newTextField) {
            if (newTextField.getText().equals(Toolbox.getString("TF_TEXT"))) {
                newTextField.setText("");
            }
        }
    }

    public void focusLost(FocusEvent event) {
        Component comp = event.getComponent();

        if (comp == newValueField) {
            if (newValueField.getText().equals("")) {
                newValueField.setText(Toolbox.getString("TF_VALUE"));
            }
        } else if (comp == newTextField) {
            if (newTextField.getText().equals("")) {
                newTextField.setText(Toolbox.getString("TF_TEXT"));
            }
        }
    }

    /**
    * Check the validity of the entry in the "value" and "text" fields,
    * and add it to the enumeration list if valid.
    *
    * @return true if entry is valid.
    */
    private boolean validateEntry() {
        boolean result = true;
        String inputStr = newValueField.getText();
        double input = Double.NaN;

        // Check for number parsing error:
        try {
            // The value is rounded to the nearest integer, with ties going to even, so "2.5"
            // becomes 2. Entries that cannot be parsed leave NaN.
            input = Math.rint(Double.parseDouble(inputStr));
        } catch (NumberFormatException exception) {
        }

        if (Double.isNaN(input)) {
            Toolbox.showWarning((Object) ("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_PARSE")));
            result = false;
        }
        // Check for range error:
        else if (input > parameter.getMaximum()) {
            Toolbox.showWarning((Object) ("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_MAX")));
            // On a range error, the field is reset to the nearest bound so the user can accept it.
            newValueField.setText(Integer.toString((int) parameter.getMaximum()));
            result = false;
        } else if (input < parameter.getMinimum()) {
            Toolbox.showWarning((Object) ("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_MIN")));
            newValueField.setText(Integer.toString((int) parameter.getMinimum()));
            result = false;
        } // Check for duplicate value error:
        else if (hasValue(input)) {
            Toolbox.showWarning((Object) ("\"" + (int) input + "\" " + Toolbox.getString("WARN_USER_ENUM_DUP")));
            result = false;
        } else {
            rowList.addValue(input, newTextField.getText());
            newValueField.setText(Toolbox.getString("TF_VALUE"));
            newTextField.setText(Toolbox.getString("TF_TEXT"));
        }

        return result;
    }

    private boolean hasValue(double v) {
        for (Iterator i = rows.iterator(); i.hasNext();) {
            AttributeRow row = (AttributeRow) i.next();
            // An exact double comparison is valid because values are integral after rint.
            if (row.value.getValue() == v) {
                return true;
            }
        }
        return false;
    }

        /**
         * Called when the Copy Connected or Copy Clipboard button is clicked.
         *
         * @param source instance to be copied into <code>ValueList</code>.
         */
    private void addAllFromParameter(Parameter source) {
        // Copied entries keep their own labels; values already present are skipped without any
        // warning.
        for (ValueEntry o : source.getValueEntries()) {
            // Skip values already in the list
            if (!hasValue(o.getValue())) {
                rowList.addValue(o.getValue(), o.getText());
            }
        }
    }

    /**
    * Ok button clicked.
    *
    * @return true if no error occurred and dialog can be disposed of
    */
    private boolean saveEntries() {
        boolean result = true;
        boolean allowSave = true;
        // If there is partial data in the text and value fields, give user choices:
        boolean allEntryFieldsAreBlank = newValueField.getText().equals(Toolbox.getString("TF_VALUE")) && newTextField.getText().equals(Toolbox.getString("TF_TEXT"));
        if (!allEntryFieldsAreBlank) {
            String[] choicesLabel = {
                Toolbox.getString("MSG_ENUM_PARTIAL_ENTRY_1"),
                newValueField.getText() + " = " + newTextField.getText(),
                Toolbox.getString("MSG_ENUM_PARTIAL_ENTRY_2")
            };
            Icon wrenchBalloonWarning = Toolbox.getIcon("wrenchWarn.jpg");

            int chosenButtonId =
                    JOptionPane.showConfirmDialog(
                            this,
                            choicesLabel,
                            Toolbox.getString("TITLE_ENUM_PARTIAL_ENTRY"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            wrenchBalloonWarning);
            // Yes runs validateEntry; if it fails, the dialog stays open with its warning.
            if (chosenButtonId == JOptionPane.YES_OPTION) {
                // Yes: accept as new row
                if (validateEntry()) {
                    allowSave = true;
                    result = true;
                } else {
                    allowSave = false;
                    result = false;
                }
            } else if (chosenButtonId == JOptionPane.NO_OPTION) {
                // No: ignore this entry and allow save:
                allowSave = true;
                result = true;
            } else {
                // Cancel
                allowSave = false;
                result = false;
            }
        }

        if (allowSave) {

            // Set up hashtable:
            HashMap enumeration = new HashMap();
            AttributeRow row;

            for (Iterator i = rows.iterator(); i.hasNext();) {
                row = (AttributeRow) i.next();
                // Only rows whose button is enabled are saved: user-added rows, whose delete
                // button is always enabled, and built-in rows whose text differs from the default.
                // Rows equal to the default are left out.
                if (row.resetButton.isEnabled()) {
                    // User-added row or text differing from the default
                    enumeration.put(new Double(row.value.getValue()), row.textField.getText());
                }
            }

            // Store the user enumeration of the parameter
            try {
                // Keys are Double values and values are label strings. Any failure is reported,
                // and the dialog stays open.
                parameter.device.getUserData().setIndexNames(parameter, enumeration);
            } catch (Exception exception) {
                Toolbox.showError(exception);
                result = false;
            }
        }

        return result;
    }

}
