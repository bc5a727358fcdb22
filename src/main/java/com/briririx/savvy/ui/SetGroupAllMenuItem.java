/*
 * Sets the group of many devices at once: a GroupOperation built with ModuleCheckFilter supplies a
 * selectable device list, shown above a text field in one confirm dialog. On OK, the typed text is
 * passed to setGroup on each selected device's firmware; Cancel or closing changes nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SetGroupAllMenuItem extends DMenuItem {
	
	private AbstractFrame devices;

	public SetGroupAllMenuItem(AbstractFrame devices, boolean enabled) {
		super(Toolbox.getString("MENU_DEVICE_SET_GROUP_ALL"));
		setEnabled(enabled);
		this.devices = devices;
	}

	@Override
	void performAction()
	throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		GroupOperation op = new GroupOperation(new ModuleCheckFilter());
		// The same op builds the list view here and afterwards reports, through
		// getSelectedDevices, what was selected in it.
		JComponent selectionList = op.createView(400, 250);
		JTextField groupTextField = new JTextField();
		Box row1 = Box.createHorizontalBox();
		row1.setBackground(Palette.WHITE);
		row1.add(new JLabel(Toolbox.getString("LABEL_SET_GROUP_EXT")));
		row1.add(groupTextField);
		row1.add(Box.createHorizontalGlue());
		JPanel combinedPanel = new JPanel(new BorderLayout());
		combinedPanel.add(selectionList, BorderLayout.CENTER);
		combinedPanel.add(row1, BorderLayout.SOUTH);
		int result =
			JOptionPane.showConfirmDialog(null, combinedPanel,
					Toolbox.getString("TITLE_SET_GROUP"),
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					Toolbox.getIcon("wrenchQuery.jpg"));
		if (result == JOptionPane.OK_OPTION) {
			// The text goes to every selected device as typed, with none of the numeric parsing or
			// range check of SetGroupMenuItem; an empty field sends an empty string.
			String newGroup = groupTextField.getText();
			for (Device device: op.getSelectedDevices()) {
				device.getFirmware2().setGroup(newGroup);
			}
		}
	}
}
