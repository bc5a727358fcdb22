/*
 * A panel that edits a parameter's name in a text field prefilled with its full name. Extra
 * buttons can clear the field or copy the full name of either the source of the parameter's first
 * connection or a parameter found on the system clipboard. The buttons only change the field text;
 * the parameter itself changes only when the caller invokes applyName.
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

public class ParameterNameEditor extends JPanel implements ActionListener {


    private Parameter parameter;
    /**
     * Stays null when the parameter has no connections, in which case the copy-connection button
     * is never created.
     */
    private Parameter connectedParameter = null;
    /**
     * Read once at construction, so clipboard changes made while the panel is open are not picked
     * up.
     */
    private Parameter clipboardParameter = null;

    private JTextField nameField;
    private JButton clearButton;
    private JButton copyConnectionButton = null;
    private JButton copyClipboardButton = null;


    public ParameterNameEditor(Parameter p) {
        parameter = p;
        List connections = parameter.getConnections();
        if (connections != null && !connections.isEmpty()) {
            // Only the first connection is considered, even if the parameter has several.
            connectedParameter = ((Connection) connections.get(0)).getSource();
        }

        // Any exception, including one from a missing or null clipboard content, is swallowed;
        // clipboardParameter then stays null and the copy button is simply not shown.
        try {
            Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            if (contents.isDataFlavorSupported(Parameter.parameterFlavor)) {
                clipboardParameter = (Parameter) contents.getTransferData(Parameter.parameterFlavor);
            }
        } catch (Exception ignore) {
        }

        // cons up GUI elements here:

        JLabel label = new JLabel(Toolbox.getString("LABEL_PARM_CHANGE_NAME"));

        nameField = new JTextField(parameter.getFullName());

        clearButton = new JButton(Toolbox.getString("BUTTON_CLEAR"));
        clearButton.setActionCommand("clear");
        clearButton.addActionListener(this);

        Box clearRow = new Box(BoxLayout.X_AXIS);
        clearRow.add(Box.createHorizontalGlue());
        clearRow.add(clearButton);


        // if we have matching connected parameter, construct and show that option

        Box copyConnectionRow = null;

        if (connectedParameter != null) {
            copyConnectionButton = new JButton(Toolbox.getString("BUTTON_COPY_CONN"));
            copyConnectionButton.setToolTipText(Toolbox.getString("TTT_COPY_CONN_RESCALE"));
            copyConnectionButton.setActionCommand("copyConn");
            copyConnectionButton.addActionListener(this);

            copyConnectionRow = new Box(BoxLayout.X_AXIS);
            copyConnectionRow.add(Box.createHorizontalGlue());
            copyConnectionRow.add(copyConnectionButton);
        }

        // if we have matching copied parameter, construct and show that option

        Box copyRow = null;

        if (clipboardParameter != null) {
            copyClipboardButton = new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
            copyClipboardButton.setActionCommand("copyClip");
            copyClipboardButton.addActionListener(this);

            copyRow = new Box(BoxLayout.X_AXIS);
            copyRow.add(Box.createHorizontalGlue());
            copyRow.add(copyClipboardButton);
        }


// Arrange these in a panel

        Dimension size = nameField.getPreferredSize();
        // The field is fixed at 200 pixels for both minimum and preferred width, so GridBagLayout
        // cannot shrink it to its text.
        size.width = 200;
        nameField.setMinimumSize(size);
        nameField.setPreferredSize(size);
	setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	c.insets = new Insets(2, 5, 2, 5);
	c.anchor = GridBagConstraints.EAST;
	// Column 0 holds the label and column 1 holds the field and the button rows; rows 2 and 3 stay
	// empty when their buttons were not created.
	c.gridx = 0; c.gridy = 0; add(label, c);
	c.anchor = GridBagConstraints.WEST;
	c.gridx = 1; c.gridy = 0; add(nameField, c);
	c.gridy = 1; add(clearRow, c);
	c.gridy = 2; if (copyConnectionRow != null) add(copyConnectionRow, c);
	c.gridy = 3; if (copyRow != null)           add(copyRow, c);
    }


    /**
     * Writes the field text as-is, including an empty string after Clear.
     */
    public void applyName() {
        parameter.setName(nameField.getText());
    }

    /**
     * The copy commands can only arrive from buttons that exist, and each button is created only
     * when its source parameter is non-null.
     */
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if (cmd.equals("copyConn")) {
            nameField.setText(connectedParameter.getFullName());
        } else if (cmd.equals("copyClip")) {
            nameField.setText(clipboardParameter.getFullName());
        } else if (cmd.equals("clear")) {
            nameField.setText("");
        } else {
            throw new RuntimeException("unexpected action command " + cmd);
        }
    }
}
