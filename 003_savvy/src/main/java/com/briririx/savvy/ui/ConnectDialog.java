package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceRegistry;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterListModel;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

/**
	 A dialog for the user to choose a parameter to connect a given parameter to.
	 
	 The left pane lists the devices, while the right pane lists all parameters
	 of the selected device.
*/
class ConnectDialog extends BaseDialog {
	private Parameter source;
	
	private Device selectedDevice = null;
	private Parameter selectedParameter = null;
	private JList deviceList;
	private JList parameterList;
	private JButton cancelButton;
	private JButton okButton;
	private JLabel statusLabel;
	
	/**
		Creates the dialog and makes it visible.
		
		@param s the source parameter to connect to the destination
		@param x the x location of the dialog
		@param y the y location of the dialog
		@param owner the frame that owns this dialog
	*/
	ConnectDialog(Parameter s, int x, int y, Frame owner)
	{
		// The dialog is modal, so the constructor's final setVisible call blocks until the dialog
		// is disposed.
		super(owner);
		source = s;
		setTitle(Toolbox.getString("CONNECT_DIALOG_TITLE"));
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBackground(ViewUtils.PANEL_BG);
		
		String topText = 	Toolbox.getString("CONNECT_DIALOG_FROM") + source +
							Toolbox.getString("CONNECT_DIALOG_TO");
		final JLabel topLabel = new JLabel(topText);
		
		final JLabel devLabel = new JLabel(Toolbox.getString("LABEL_DEVICES"));
		deviceList = new JList(DeviceRegistry.getDeviceListData());
		deviceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// This dialog is the listener for both lists; valueChanged tells them apart by event
		// source.
		deviceList.addListSelectionListener(this);
		JScrollPane deviceScroll = new JScrollPane(deviceList);
		
		final JLabel parLabel = new JLabel(Toolbox.getString("LABEL_PARAMETERS"));
		parameterList = new JList();
		parameterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		parameterList.addListSelectionListener(this);
		parameterList.setCellRenderer(new DeviceCellRenderer());
		JScrollPane parScroll = new JScrollPane(parameterList);
		
		statusLabel = new JLabel();
		
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		// OK stays disabled until a parameter that accepts a destination connection is selected.
		okButton.setEnabled(false);
                getRootPane().setDefaultButton(okButton);
		
		Container c = getContentPane();
		// Absolute layout: every component gets explicit bounds below, so resizing is turned off
		// to keep them in place.
		c.setLayout(null);
		setSize(595,320);
		setLocation(x,y);
		
		topLabel.setBounds(5, 5, 590, 20);
		c.add(topLabel);
		
		devLabel.setBounds(5, 30, 230, 20);
		c.add(devLabel);
		deviceScroll.setBounds(5, 55, 230, 200);
		c.add(deviceScroll);
		
		parLabel.setBounds(240, 30, 350, 20);
		c.add(parLabel);
		parScroll.setBounds(240, 55, 350, 200);
		c.add(parScroll);
		
		statusLabel.setBounds(5, 268, 390, 20);
		c.add(statusLabel);
		
		cancelButton.setBounds(380, 260, 100, 28);
		c.add(cancelButton);
		okButton.setBounds(500, 260, 100, 28);
		c.add(okButton);
		
		// Must be the last step: with a modal dialog this call does not return until the dialog is
		// closed.
		setVisible(true);
	}
	
	/**
		Handles the cancel and ok buttons.
		
		@param e the event
	*/
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancelButton) {
			dispose();
		}
		else if (e.getSource() == okButton) {
			try {
				// Only reached when OK is enabled, which requires a connectable, non-null
				// selectedParameter.
				source.link(selectedParameter);
			}
			catch(Exception ex) {
				Toolbox.handleException(ex, this);
			}
			// The dialog closes even when the connection fails, after the error has been reported.
			dispose();
		}
	}
	
	/**
		Handles selection changes in the device list, and in the parameter list.
		
		Selecting a new device also causes the parameter list to display that
		device's parameters instead. When a new parameter is selected, then
		the OK button is enabled if it is an allowed connection, otherwise
		the status label shows that it is not allowed.
		
		@param e the event
	*/
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate events while a selection is still being dragged, so the model is
		// swapped once per final choice.
		if (e.getValueIsAdjusting()) {
			// ignore
		} 
		else if (e.getSource() == deviceList) {
			selectedDevice = (Device) deviceList.getSelectedValue();
			if (selectedDevice == null) {
				parameterList.setListData(new Object[0]);
				return;
			}
			ParameterListModel model = selectedDevice.getParameterTable().getListModel();
			// Replacing the model clears the parameter selection, so selectedParameter must be
			// re-chosen before OK is used.
			parameterList.setModel(model);
			parameterList.requestFocus();
		}
		else if (e.getSource() == parameterList) {
			parameterList.ensureIndexIsVisible(parameterList.getSelectedIndex());
			selectedParameter = (Parameter) parameterList.getSelectedValue();
			if (selectedParameter == null) {
				okButton.setEnabled(false);
				statusLabel.setText("");
			} else if (selectedParameter.isDestinationConnectable()) {
				okButton.setEnabled(true);
				statusLabel.setText(selectedParameter.toString());
			} else {
				okButton.setEnabled(false);
				statusLabel.setText(Toolbox.getString("CONNECTION_NOT_ALLOWED"));
			}
		}
	}
}
