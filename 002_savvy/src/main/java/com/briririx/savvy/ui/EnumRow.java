/*
 * Builds one row of the enumeration list: the numeric value as a fixed-size label, an editable
 * text field holding its label, and a button that either restores a built-in value's default label
 * or deletes a user-assigned value. For built-in values, the row listens to its own text field so
 * the restore button is enabled only while the label differs from the default text. Button clicks
 * are passed to the owning ValueEditor as action events.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.LabeledValue;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* A row of the enumeration list in ValueEditor, with row format and border/background color.
*/

class EnumRow extends javax.swing.JPanel implements DocumentListener {
    LabeledValue entry;
    JTextField valueField;
    JButton defaultButton;
    /**
     * The owning <code>ValueEditor</code>.
     */

    final ValueEditor owner;

        EnumRow(ValueEditor c, LabeledValue rowEntry) {
            owner = c;
            entry = rowEntry;

            setOpaque(true);
            setBorder(ValueEditor.ROW_BORDER);
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

            double value = rowEntry.getValue();

            add(Box.createHorizontalStrut(5));
            // The cast truncates toward zero, so a value of 3.7 shows as "3".
            javax.swing.JLabel valueLabel = new javax.swing.JLabel(Integer.toString((int) value));
            valueLabel.setMaximumSize(ValueEditor.LABEL_SIZE);
            valueLabel.setPreferredSize(ValueEditor.LABEL_SIZE);
            valueLabel.setMinimumSize(ValueEditor.LABEL_SIZE);
            add(valueLabel);
            add(Box.createHorizontalStrut(10));
            valueField = new JTextField(rowEntry.getLabel(), 64);
            add(valueField);
            add(Box.createHorizontalStrut(5));

            boolean hasDefault = c.parameter.info.defaultEnumeration.contains(value);
            // The && means getText is called only for values that contains reports as built-in.
            boolean isDefault = hasDefault && c.parameter.info.defaultEnumeration.getText(value).equals(rowEntry.getLabel());
            defaultButton = new JButton();
            defaultButton.setMargin(ViewUtils.NO_INSETS);
            if (hasDefault) {
                // Built-in enumeration value
                defaultButton.setIcon(Toolbox.getIcon("userEnum/Default.gif"));
                defaultButton.setDisabledIcon(Toolbox.getIcon("userEnum/DefaultDisabled.gif"));
                defaultButton.setToolTipText(Toolbox.getString("TTT_DEFAULT"));
                defaultButton.setActionCommand("default");
                // Only built-in rows register as a listener, so refreshDefaultButton always looks
                // up a value the default enumeration contains.
                valueField.getDocument().addDocumentListener(this);
                defaultButton.setEnabled(!isDefault);
            } else {
                // User-assigned
                defaultButton.setIcon(Toolbox.getIcon("userEnum/Delete.gif"));
                defaultButton.setToolTipText(Toolbox.getString("TTT_DELETE"));
                defaultButton.setActionCommand("delete");
            }
            // The owner tells the two kinds of row apart by the action command, "default" or
            // "delete".
            defaultButton.addActionListener(c);
            add(defaultButton);
            add(Box.createHorizontalGlue());
        }

        public Insets getInsets() {
            return ValueEditor.ROW_INSETS;
        }

        public void changedUpdate(DocumentEvent e) {
            refreshDefaultButton();
        }

        public void insertUpdate(DocumentEvent e) {
            refreshDefaultButton();
        }

        public void removeUpdate(DocumentEvent e) {
            refreshDefaultButton();
        }

        private void refreshDefaultButton() {
            double value = entry.getValue();
            String defaultText = owner.parameter.info.defaultEnumeration.getText(value);
            // The comparison is exact and case-sensitive: with default "Off", typing "off" enables
            // the button, and retyping "Off" disables it again.
            defaultButton.setEnabled(!defaultText.equals(valueField.getText()));
        }
}
