/*
 * Builds a form for renaming a parameter: a text field seeded with the current name, plus buttons
 * that clear the field or copy in another parameter's name. Each copy button exists only when the
 * constructor finds a connected source parameter or a parameter on the system clipboard.
 * actionPerformed dispatches on the buttons' action commands, and nothing is stored until
 * applyName writes the field text as the parameter's label through the device's user data.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Parameter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * <p>Title: ParameterNamePanel</p>
 * <p>Description: The panel used by ChangeParameterNameDialog to present all the necessary
 * controls in the user interface.</p>
 */

public class ParameterNamePanel extends JPanel implements ActionListener {

	private Parameter parameter;
	/**
	 * Each of these two stays null unless found in the constructor. Its copy button is created
	 * only when it is non-null, so actionPerformed receives that command only when the value
	 * exists.
	 */
	private Parameter connectedParameter = null;
	private Parameter clipboardParameter = null;
	private JTextField nameField;
	private JButton clearButton;
	private JButton copyConnButton = null;
	private JButton copyClipButton = null;

	public ParameterNamePanel(Parameter parameter) {
		this.parameter = parameter;

		// was the parameter connected to another parameter?
		List connList = parameter.getConnections();
		if (connList != null && !connList.isEmpty()) {
			// With several connections, only the source of the first is used.
			connectedParameter = ((Connection)connList.get(0)).getSource();
		}

		// does the clipboard contain a parameter?
		try {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Clipboard clipboard = toolkit.getSystemClipboard();
			// Any exception here, including one from empty or unreadable clipboard contents, is
			// swallowed and leaves clipboardParameter null, so the clipboard button is omitted.
			Transferable clipData = clipboard.getContents(null);
			if (clipData.isDataFlavorSupported(Parameter.parameterFlavor)) {
				clipboardParameter = (Parameter)clipData.getTransferData(Parameter.parameterFlavor);
			}
		} catch (Exception ex) { }

		// create the basic controls
		JLabel nameLabel = new JLabel(Toolbox.getString("LABEL_PARM_CHANGE_NAME"));
		nameField = new JTextField(parameter.getName());
		clearButton = new JButton(Toolbox.getString("BUTTON_CLEAR"));
		clearButton.setActionCommand("clear");
		clearButton.addActionListener(this);
		Box clearBox = new Box(BoxLayout.X_AXIS);
		clearBox.add(Box.createHorizontalGlue());
		clearBox.add(clearButton);

		// create the optional controls
		Box copyConnBox = null;
		if (connectedParameter != null) {
			copyConnButton = new JButton(Toolbox.getString("BUTTON_COPY_CONN"));
			copyConnButton.setToolTipText(Toolbox.getString("TTT_COPY_CONN_RESCALE"));
			copyConnButton.setActionCommand("copyConn");
			copyConnButton.addActionListener(this);
			copyConnBox = new Box(BoxLayout.X_AXIS);
			copyConnBox.add(Box.createHorizontalGlue());
			copyConnBox.add(copyConnButton);
		}

		Box copyClipBox = null;
		if (clipboardParameter != null) {
			copyClipButton = new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
			copyClipButton.setActionCommand("copyClip");
			copyClipButton.addActionListener(this);
			copyClipBox = new Box(BoxLayout.X_AXIS);
			copyClipBox.add(Box.createHorizontalGlue());
			copyClipBox.add(copyClipButton);
		}

		// set the default size of the TextField to something reasonable
		Dimension tfDim = nameField.getPreferredSize();
		// Keeps the preferred height but fixes the width at 200 pixels, as both minimum and
		// preferred size, so the field width does not follow the length of the starting name.
		tfDim.width = 200;
		nameField.setMinimumSize(tfDim);
		nameField.setPreferredSize(tfDim);

		// build the panel
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 5, 2, 5);

		c.anchor = GridBagConstraints.EAST;
		c.gridx = 0;
		c.gridy = 0;
		this.add(nameLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 1;
		c.gridy = 0;
		this.add(nameField, c);

		// Column 1 stacks the field and the button boxes in rows 0 to 3; rows 2 and 3 stay empty
		// when their optional box was not created.
		c.gridy = 1;
		this.add(clearBox, c);

		c.gridy = 2;
		if (copyConnBox != null) this.add(copyConnBox, c);

		c.gridy = 3;
		if (copyClipBox != null) this.add(copyClipBox, c);
	}

	public void applyName() {
		// Stores whatever the field holds, including an empty string after Clear, as this
		// parameter's label.
		parameter.device.getUserData().setLabel(parameter, nameField.getText());
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("copyConn")) {
			nameField.setText(connectedParameter.getName());
		} else if (cmd.equals("copyClip")) {
			nameField.setText(clipboardParameter.getName());
		} else if (cmd.equals("clear")) {
			nameField.setText("");
		} else {
			// Only the three commands set in the constructor are expected; any other command
			// throws.
			throw new RuntimeException("unexpected action command " + cmd);
		}
	}
}
