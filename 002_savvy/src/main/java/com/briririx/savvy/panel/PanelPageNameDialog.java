/*
 * Shows a modal dialog that names one panel page, given by storeIndex, and picks which matching
 * device's user data stores that name. The constructor looks up any existing assignment for the
 * page, fills in its name, lists the devices whose device code matches the tile, and then shows
 * itself, so it returns only once the dialog is disposed. On OK the name is dropped if it is blank
 * or just the page's default label. The old assignment is removed from its owner, the name is
 * written to the chosen device's user data, and each changed UserData is saved and fires event
 * type 34. Cancel simply disposes.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.FontColor;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A modal dialog for naming a Panel page and choosing the Device that stores the name.
 * 
 */

public class PanelPageNameDialog extends JDialog implements ActionListener {

	/**
	 * Index of the page being named; used both to look up the assignment and to write the page
	 * name.
	 */
	private int storeIndex;

	/**
	 * Supplies the device code used for the lookup and for filtering the device list.
	 */
	private DrawTool tile;

	/**
	 * Existing name assignment for this page or null; it decides the preselected device and what
	 * OK removes.
	 */
	private FontColor assignment = null;

	private JTextField nameField;

	private JComboBox deviceBox;

	private JButton cancelButton;

	private JButton okButton;

	public PanelPageNameDialog(AbstractFrame frame, int storeIndex, DrawTool tile) {
		super(frame);
		this.storeIndex = storeIndex;
		this.tile = tile;

		setTitle(Toolbox.getString("PANEL_PANEL_NAME_DIALOG_TITLE"));
		setModal(true);
		setResizable(false);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		this.setBackground(ViewUtils.BG_DEFAULT_5);

		// Create the widgets

		// Name ............ [ page name ]
		// Store in .... < device >
		// Cancel OK

		nameField = new JTextField();
		// The lookup happens before the widgets are filled, so an existing name is shown for
		// editing.
		assignment = PanelData.findLink(storeIndex, tile.getDeviceCode());

		if (assignment != null) {
			nameField.setText(assignment.getName());
		}

		JLabel storeInLabel = new JLabel(Toolbox.getString("LABEL_STORE_IN"));

		deviceBox = new JComboBox();
		deviceBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Keeps OK usable only while some device is selected.
				okButton.setEnabled(deviceBox.getSelectedItem() != null);
			}
		});

		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.setActionCommand("cancel");
		cancelButton.addActionListener(this);

		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);

		// Pressing Enter in the dialog triggers OK.
		getRootPane().setDefaultButton(okButton);

		// Layout the widgets

		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		// Row 0 holds the name field across four columns, row 1 the label and device box, and row
		// 2 Cancel and OK in columns 2 and 3.
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(20, 20, 5, 20);
		gridBagConstraints.gridwidth = 4;
		contentPane.add(nameField, gridBagConstraints);

		gridBagConstraints.gridy = 1;

		gridBagConstraints.gridx = 0;
		gridBagConstraints.insets = new Insets(5, 20, 10, 0);
		gridBagConstraints.gridwidth = 1;
		contentPane.add(storeInLabel, gridBagConstraints);

		gridBagConstraints.gridx = 1;
		gridBagConstraints.insets = new Insets(5, 0, 10, 5);
		contentPane.add(deviceBox, gridBagConstraints);

		gridBagConstraints.gridy = 2;

		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		contentPane.add(cancelButton, gridBagConstraints);

		gridBagConstraints.gridx = 3;
		contentPane.add(okButton, gridBagConstraints);

		// Must run after okButton exists, because populateDevices and the combo listener both call
		// okButton.setEnabled.
		populateDevices();
		pack();
		ViewUtils.centerOn(this, frame);
		setVisible(true); // blocks until the user makes a choice
	}

	/**
	 * List the Devices that have user data and the same device code as the tile,
	 * preselecting the current assignment or else the one with the lowest MPI value.
	 */
	private void populateDevices() {
		deviceBox.removeAllItems();
		Device host = null;
		// Only MPI values below 1.0 can make a device the default; with MPIs 0.4 and 0.2 the 0.2
		// device wins, and if all are 1.0 or more host stays null.
		double minMPI = 1.0; // ignore MPI values that are higher
		Iterator it = Directory.getDeviceList().iterator();
		while (it.hasNext()) {
			Device d = (Device) it.next();
			if (d.hasUserData()							// does this device have mpi data?
					&& tile.getDeviceCode().equals(d.getFirmware2().getDeviceCode())) { // and the same device code?

				deviceBox.addItem(d);
				double nextMPI = d.getUserData().getMpi();

				// A strict comparison keeps the first device found when two share the lowest MPI.
				if (nextMPI < minMPI) {
					minMPI = nextMPI;
					host = d;
				}
			}
		}
		if (assignment != null) {
			// An existing assignment's device takes precedence over the lowest-MPI device.
			deviceBox.setSelectedItem(assignment.getDevice());
		}
		else {
			deviceBox.setSelectedItem(host);
		}
		okButton.setEnabled(deviceBox.getSelectedItem() != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String ac = e.getActionCommand();

		if (ac.equals("cancel")) {
			dispose();
		}

		else if (ac.equals("ok")) {
			String tileName = nameField.getText();
			// For storeIndex 3, a blank name, "3" or the page's default tile name all become null,
			// so OK then only clears the old assignment.
			if (tileName.equals("") ||
					tileName.equals(Integer.toString(storeIndex)) ||
					tileName.equals(PanelData.getTileName(storeIndex))) {
				tileName = null; // sorry, we don't allow just a number!
			}

			try {
				UserData oldData = null;
				UserData newData = null;

				if (assignment != null) {
					oldData = assignment.getDevice().getUserData();
				}

				if (tileName != null) {
					// The cast relies on OK being enabled only with a selected Device.
					newData = ((Device) deviceBox.getSelectedItem()).getUserData();
				}

				// When the name stays on the same UserData, removal and the new name share one
				// save and one event.
				if (oldData != null && oldData.equals(newData)) {
					// remember to remove the assignment!
					oldData.removeAssignment(assignment);
					oldData.setPageName(storeIndex, tileName);
					oldData.save();
					oldData.fireEvent(new DeviceEvent(oldData, 34));
				}
				else {
					// Otherwise the old owner is cleaned up and saved first, then the new owner,
					// if any, gets the name.
					if (oldData != null) {
						oldData.removeAssignment(assignment);
						oldData.save();
						oldData.fireEvent(new DeviceEvent(oldData, 34));
					}
					if (newData != null) {
						newData.setPageName(storeIndex, tileName);
						newData.save();
						newData.fireEvent(new DeviceEvent(newData, 34));
					}
				}
				// Reached only on success; if anything above throws, the error is reported and the
				// dialog stays open.
				dispose();
			}
			catch (Exception ex) {
				Toolbox.reportError(ex);
			}
		}

		else {
			// Any action command other than cancel or ok is a programming error and is raised.
			throw new RuntimeException("unhandled Action command in PanelPageNameDialog: " + ac);
		}
	}
}
