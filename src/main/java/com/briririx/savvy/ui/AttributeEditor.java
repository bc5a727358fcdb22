package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.connections.Symbol;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The AttributeEditor class provides controls for entering a customized list
 * of user attributes.
 */
public class AttributeEditor {

	/** Attributes to update. */
	private ArrayList attributes = new ArrayList();

	/**
	 * Create an attribute editor and fill it with the existing attributes, if any.
	 */
	public AttributeEditor(UserData t) {
		// Determine the attribute names from the source file
		URL src = t.getSourceUrl();
		// Attribute names come from the device's source file; index i in the names array is also
		// the attribute's slot in UserData, and null names are skipped while the indexes are kept.
		if (src != null) {
			Symbol dvg = Toolbox.loadDvg(src);
			if (dvg != null) {
				String[] names = dvg.getNames();
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						if (names[i] != null) {
							attributes.add(new com.briririx.savvy.model.UserAttribute(i, names[i], t.getAttributeValue(i)));
						}
					}
				}
			}
		}
		// Last ditch effort
		if (attributes.size() == 0) {
			// Falls back to the six default names when there is no source, the load fails, or
			// every name is null.
			fillDefaults();
		}
	}

	/** Create an attribute editor that is not connected to an actual device. */
	public AttributeEditor() {
		// Add the default attribute names
		fillDefaults();
	}

	/**
	 * Fill the editor with the default set of attributes.
	 */
	private void fillDefaults() {
		// Six default slots, named by the resource keys USER_ATTR_NAME_0 to USER_ATTR_NAME_5, with
		// empty values.
		for (int i = 0; i < 6; i++) {
			attributes.add(new com.briririx.savvy.model.UserAttribute(i, Toolbox.getString("USER_ATTR_NAME_" + i), ""));
		}
	}

	/**
	 * Shows a dialog to accept customized text for each attribute.
	 *
	 * @param	component
	 * 			owner component.
	 * @param	editor
	 * 			custom attribute editor
	 * @return <code>true</code> if the dialog was accepted
	 */
	public boolean promptAttributes(Component component, JComponent editor) {

		// Create a list of input fields, one per attribute
		int n = attributes.size();
		JTextField[] fields = new JTextField[n];

		// Create labels for attribute name and a field for value
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 0;
		constraints.gridy = 0;

		// Install the custom editor if supplied
		if (editor != null) {
			// The custom editor spans both columns in row 0, so the attribute rows start at gridy
			// 1.
			constraints.gridwidth = 2;
			panel.add(editor, constraints);
			constraints.gridwidth = 1;
		}

		// Add a row per attribute
		for (int i = 0; i < n; i++) {
			com.briririx.savvy.model.UserAttribute attr = (com.briririx.savvy.model.UserAttribute)attributes.get(i);

			// Add label
			constraints.gridy = i + 1;
			constraints.gridx = 0;
			constraints.anchor = GridBagConstraints.EAST;
			JLabel label = new JLabel(attr.getName());
			label.setHorizontalAlignment(JLabel.RIGHT);
			panel.add(label, constraints);

			// Add entry field
			constraints.gridx = 1;
			fields[i] = new JTextField(attr.getValue());
			fields[i].setColumns(40);
			panel.add(fields[i], constraints);
		}

		// Look for a device in the clipboard
		JButton copyButton = null;
		{
			Device device = null;
			try {
				// Any clipboard failure is swallowed, and the copy button is simply not offered.
				Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
				if (t.isDataFlavorSupported(Device.deviceFlavor)) {
					device = (Device)t.getTransferData(Device.deviceFlavor);
				}
			} catch (Exception e) {
				// No device available
			}
			// The button appears only for a clipboard device that has user data.
			if (device != null && device.hasUserData()) {
				// Got one, create a button and add to the panel
				copyButton =  new JButton(Toolbox.getString("BUTTON_COPY_CLIP"));
			}
			// Add a button box if applicable
			if (copyButton != null) {
				Box buttonBox = new Box(BoxLayout.X_AXIS);
				buttonBox.add(Box.createHorizontalGlue());
				buttonBox.add(copyButton);
				// Add the button bar to the panel
				constraints.gridy++;
				panel.add(buttonBox, constraints);
			}
			// Add a button to copy the attributes from another device
			if (copyButton != null) {
				// The button press loads the fields with the copied values
				copyButton.addActionListener(new ClipboardDefaultsListener(this, device, fields));
			}
		}
				
		// Return the editor status
		if (JOptionPane.showConfirmDialog(component, panel, Toolbox.getString("DIALOG_ATTR_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg")) == JOptionPane.OK_OPTION) {
			// Load the UserAttributes with the entered values
			for (int i = 0; i < n; i++) {
				((com.briririx.savvy.model.UserAttribute)attributes.get(i)).setValue(fields[i].getText());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Save the editor attributes in the specified UserData structure.
	 */
	private void saveAttributes(UserData t) {
		// Hands over the editor's own list rather than a copy; for a group, every device receives
		// the same list.
		t.setAttributes(attributes);
	}

	/**
	 * Update the attribute names and values for a single device.
	 *
	 * @param	component
	 * 			owner component.
	 * @param	dv
	 *			device to edit
	 */
	public static void editAttributes(Component component, Device dv) {
		try {
			UserData t = dv.getUserData();
			AttributeEditor editor = new AttributeEditor(t);
			if (editor.promptAttributes(component, null)) {
				editor.saveAttributes(t);
			}
		} catch (Exception ex) {
			Toolbox.showError(ex);
		}
	}

	/**
	 * Update the attribute names and values for a selected group of devices.
	 *
	 * @param	component
	 * 			owner component.
	 */
	public static void editGroupAttributes(Component component)
	  	throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
	{

		// Get the group of devices to operate on
		GroupOperation group = new GroupOperation(new DeviceSelection());

		// Load up the values editor with an editor
		AttributeEditor editor = new AttributeEditor();
		// The group panel is shown above the fields; every device in the group gets the same
		// entered values, and editing starts from the defaults, not from any device's current
		// values.
		if (editor.promptAttributes(component, group.createView(400, 250))) {
			Iterator i = group.getSelectedDevices().iterator();
			while (i.hasNext()) {
				Device dv = (Device)i.next();
				editor.saveAttributes(dv.getUserData());
			}
		}

	}

}
