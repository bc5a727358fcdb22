package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Insets;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * One editable row for a value entry: a label with the number, a text field, and a button that
 * either resets to the default or deletes.
 */
class AttributeRow extends JPanel implements DocumentListener {

	com.briririx.savvy.model.ValueEntry value;
	JTextField textField;
	JButton resetButton;

	final ValueEditor owner;

	AttributeRow(ValueEditor owner, com.briririx.savvy.model.ValueEntry value) {
		super();
		this.owner = owner;
		this.value = value;
		setOpaque(true);
		setBorder(ValueEditor.ROW_BORDER);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		// Enumerated value row content
		add(Box.createHorizontalStrut(5));
		// The label shows the value truncated to an int, adding the formatted form in brackets
		// only when it differs, e.g. "3 [Run]".
		String valueDesc = Integer.toString((int)value.getValue());
		String formattedDesc = owner.parameter.formatValue(value.getValue(), false, false);
		if (!valueDesc.equals(formattedDesc)) {
			valueDesc = valueDesc + " [" + formattedDesc + "]";
		}
		JLabel label = new JLabel(valueDesc);
		label.setMaximumSize(ValueEditor.LABEL_SIZE);
		label.setPreferredSize(ValueEditor.LABEL_SIZE);
		label.setMinimumSize(ValueEditor.LABEL_SIZE);
		add(label);
		add(Box.createHorizontalStrut(10));
		textField = new JTextField(value.getText(), 64);
		add(textField);
		add(Box.createHorizontalStrut(5));
		resetButton = new JButton();
		resetButton.setMargin(Palette.NO_INSETS);
		// A value with a definition default gets a reset button, enabled only while the text
		// differs from the default; any other value gets a delete button.
		if (isDefaultable()) {
			resetButton.setIcon(Toolbox.getIcon("userEnum/Default.gif"));
			resetButton.setDisabledIcon(Toolbox.getIcon("userEnum/DefaultDisabled.gif"));
			resetButton.setToolTipText(Toolbox.getString("TTT_DEFAULT"));
			resetButton.setActionCommand("default");
			textField.getDocument().addDocumentListener(this);
			resetButton.setEnabled(!isAtDefault());
		} else {
			resetButton.setIcon(Toolbox.getIcon("userEnum/Delete.gif"));
			resetButton.setToolTipText(Toolbox.getString("TTT_DELETE"));
			resetButton.setActionCommand("delete");
		}
		// The owner tells reset and delete apart by action command.
		resetButton.addActionListener(owner);
		add(resetButton);
		add(Box.createHorizontalGlue());
	}

	public boolean isDefaultable() {
		return owner.parameter.info.enums.containsValue(value.getValue());
	}

	public boolean isAtDefault() {
		return (owner.parameter.info.enums.getText(value.getValue()).equals(textField.getText()));
	}

	/**
	 * Returns the fixed row insets.
	 *
	 * @return	virtual insets
	 */
	@Override
	public Insets getInsets() {
		return ValueEditor.ROW_INSETS;
	}

	/**
	 * Updates a row with a new entry of the same value.
	 *
	 * @param	newValue
	 * 			the updated value entry
	 * @return	<code>true</code> if the update succeeded
	 */
	public boolean updateValue(com.briririx.savvy.model.ValueEntry newValue) {
		// Rows are keyed by value; an entry with a different value is rejected.
		if (newValue.getValue() != value.getValue()) {
			return false;
		}
		value = newValue;
		textField.setText(value.getText());
		refreshButton();
		return true;
	}

	/**
	 * Resets a defaultable row to its default text.
	 *
	 * @return	<code>true</code> if the row is not defaultable and should be deleted
	 */
	public boolean tryReset() {

		// Don't delete default rows
		if (isDefaultable()) {
			resetToDefault();
			return false;
		}
		// True tells the caller to delete this row.
		return true;

	}

	/**
	 * Sets the text of a defaultable row to its default if it differs.
	 */
	public void resetToDefault() {
		if (isDefaultable() && !isAtDefault()) {
			textField.setText(owner.parameter.info.enums.getText(value.getValue()));
		}
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		refreshButton();
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		refreshButton();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		refreshButton();
	}

	private void refreshButton() {
		// Enable the reset button only when the text differs from the default
		double dvalue = value.getValue();
		String sdefault = owner.parameter.info.enums.getText(dvalue);
		// With no default for this value the button state is left as it is.
		if (sdefault != null) {
			resetButton.setEnabled(!sdefault.equals(textField.getText()));
		}
	}

}
