package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;

/**
 * Modal editor for a parameter's user enumeration: one row per value, and a footer to add a new
 * value with its text.
 */
public class ValueEditor extends JDialog implements ActionListener {

	static final Dimension LABEL_SIZE = new Dimension(70, 30);
	static final Dimension VIEWPORT_SIZE = new Dimension(500, 300);
	static final Insets ROW_INSETS = new Insets(2, 5, 2, 5);
	/** Shared by ButtonBar and AttributeRow. */
	static final Border ROW_BORDER = new LineBorder(Palette.LIGHT_GRAY, 1);

	final Parameter parameter;
	/** The AttributeRows of the list, filled by ValueList. */
	final ArrayList rows = new ArrayList();

	final JLabel newValueLabel = new JLabel(Toolbox.getString("TF_VALUE"));
	final JTextField newValueField = new JTextField(6);
	final JTextField newTextField = new JTextField(20);
	final JButton addButton = new JButton();

	private final ValueList valueList;
	private final JButton cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
	private final JButton okButton = new JButton(Toolbox.getString("BUTTON_OK"));

	public ValueEditor(Frame owner, Parameter parameter) {
		super(owner, true);
		this.parameter = parameter;
		setTitle(Toolbox.getString("TITLE_USER_ENUM"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		newValueField.setMaximumSize(LABEL_SIZE);
		addButton.setMargin(Palette.NO_INSETS);
		addButton.setIcon(Toolbox.getIcon("userEnum/Add.gif"));
		addButton.setToolTipText(Toolbox.getString("TTT_ADD"));
		addButton.addActionListener(this);
		// Enter in the entry fields triggers Add instead of OK.
		getRootPane().setDefaultButton(addButton);

		Container content = getContentPane();
		content.setLayout(new BorderLayout());
		valueList = new ValueList(this, this);
		content.add(new JScrollPane(valueList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);

		cancelButton.addActionListener(this);
		okButton.addActionListener(this);
		Box buttonRow = new Box(BoxLayout.X_AXIS);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(cancelButton);
		buttonRow.add(Box.createHorizontalStrut(5));
		buttonRow.add(okButton);
		buttonRow.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(buttonRow, BorderLayout.SOUTH);

		pack();
		if (owner != null)
			setLocation(owner.getX() + 10, owner.getY() + 30);
		// modal: the constructor returns when the dialog closes
		setVisible(true);
	}

	/** Puts the parameter's current value into the new-value field. */
	void useCurrentValue() {
		newValueField.setText(Integer.toString((int) Math.rint(parameter.getValue())));
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == addButton) {
			addEntry();
		} else if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			if (saveEntries())
				dispose();
		} else {
			// the reset or delete button of a row
			AttributeRow row = (AttributeRow) ((JButton) source).getParent();
			if (event.getActionCommand().equals("delete"))
				valueList.removeRow(row);
			else
				row.resetToDefault();
		}
	}

	/**
	 * Adds the value and text of the footer fields as a new row, if the value is a number in the
	 * parameter's range that the list does not hold yet.
	 */
	private boolean addEntry() {
		String inputStr = newValueField.getText();
		double input = Double.NaN;
		try {
			// values are whole numbers
			input = Math.rint(Double.parseDouble(inputStr));
		} catch (NumberFormatException e) {
		}
		if (Double.isNaN(input)) {
			Toolbox.showWarning("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_PARSE"));
		} else if (input > parameter.getMaximum()) {
			Toolbox.showWarning("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_MAX"));
			newValueField.setText(Integer.toString((int) parameter.getMaximum()));
		} else if (input < parameter.getMinimum()) {
			Toolbox.showWarning("\"" + inputStr + "\" " + Toolbox.getString("WARN_USER_ENUM_MIN"));
			newValueField.setText(Integer.toString((int) parameter.getMinimum()));
		} else if (hasValue(input)) {
			Toolbox.showWarning("\"" + (int) input + "\" " + Toolbox.getString("WARN_USER_ENUM_DUP"));
		} else {
			valueList.addValue(input, newTextField.getText());
			newValueField.setText("");
			newTextField.setText("");
			return true;
		}
		return false;
	}

	private boolean hasValue(double v) {
		for (Iterator i = rows.iterator(); i.hasNext();) {
			if (((AttributeRow) i.next()).value.getValue() == v)
				return true;
		}
		return false;
	}

	/**
	 * Stores the user enumeration: every row whose text is not its default. A value left in the
	 * footer fields is added first.
	 */
	private boolean saveEntries() {
		if (!newValueField.getText().equals("") && !addEntry())
			return false;
		HashMap enumeration = new HashMap();
		for (Iterator i = rows.iterator(); i.hasNext();) {
			AttributeRow row = (AttributeRow) i.next();
			if (!row.isDefaultable() || row.resetButton.isEnabled())
				enumeration.put(Double.valueOf(row.value.getValue()), row.textField.getText());
		}
		try {
			parameter.device.getUserData().setIndexNames(parameter, enumeration);
			return true;
		} catch (Exception e) {
			Toolbox.showError(e);
			return false;
		}
	}
}
