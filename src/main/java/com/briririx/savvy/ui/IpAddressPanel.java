package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import java.net.InetAddress;

/**
 * Form for adding devices of a given type and model by IP address.
 */
class IpAddressPanel extends OptionsPanel implements javax.swing.event.DocumentListener
{
	/**
	 * This form offers no option, version or firmware choices. Every device gets the given model,
	 * the default operator-station software version and firmware ID 12364.
	 */
	private com.briririx.savvy.model.DeviceType			deviceType;
	com.briririx.savvy.model.Device$Model 				model;
	private javax.swing.JTextField							ipField;
	private com.briririx.savvy.ui.DeviceDialog				dialog;

	IpAddressPanel(	com.briririx.savvy.ui.DeviceDialog dialog,
						com.briririx.savvy.model.DeviceType deviceType, com.briririx.savvy.model.Device$Model model)
	{
		this.dialog = dialog;
		this.deviceType = deviceType;
		// The same model object is passed to every device that verifyDevice adds.
		this.model = model;

		javax.swing.JLabel ipLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("DIALOG_IP_ADDR"));
		this.ipField = new javax.swing.JTextField();
		java.awt.Dimension dim = this.ipField.getPreferredSize();
		dim.width = 200;
		this.ipField.setMinimumSize(dim);
		this.ipField.setPreferredSize(dim);
		// The listener is attached before the default text is set, so that setting the text
		// already tells the dialog to check the form.
		this.ipField.getDocument().addDocumentListener(this);

		this.ipField.setText(nextFreeIp());
		
		// Layout the form
		super.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints cst = new java.awt.GridBagConstraints();
		cst.insets = new java.awt.Insets(2, 5, 2, 5);
		cst.anchor = java.awt.GridBagConstraints.EAST;
		cst.gridx = 0;
		cst.gridy = 0;
		super.add(ipLabel, cst);

        cst.anchor = java.awt.GridBagConstraints.WEST;
		cst.gridx = 1;
		cst.gridy = 0;
        // Row 0 is the only row: the label sits in column 0, aligned right, and the field in
        // column 1, aligned left.
        super.add(this.ipField, cst);
	}

	/**
	 * Get the IP address or address range from the form and add a device
	 * for each address.
	 */
	@Override
	public boolean verifyDevice(com.briririx.savvy.model.Device device)
		throws java.net.UnknownHostException
	{
		String ipAddr = this.ipField.getText();
		int dashPos = ipAddr.indexOf('-');
		if(dashPos != -1)
		{
			// This is a range of IP addresses to add.  Extract and parse the IP address
			//	prefix and host portion of the first and last addresses in the range.
			int lastDot = ipAddr.lastIndexOf('.');
			String prefix = ipAddr.substring(0, lastDot);
			int first = Integer.parseInt(ipAddr.substring(lastDot+1, dashPos));
			int last = Integer.parseInt(ipAddr.substring(dashPos+1));

			for(int i = first; i<=last; i++)
			{
				// If an address fails to resolve, UnknownHostException stops the loop and the
				// devices added before it are kept.
				InetAddress addr = InetAddress.getByName(prefix + "." + i);
				// The device parameter is ignored. This panel only adds devices and never updates
				// them.
				addDevice(this.deviceType,new com.briririx.savvy.model.IpDeviceAddress(addr), this.model,  com.briririx.savvy.model.DeviceOpStn.DEFAULT_VERSION, 12364);
			}
		}
		else
		{
			// Add a single device
			InetAddress addr = InetAddress.getByName(ipAddr);
			addDevice(this.deviceType, new com.briririx.savvy.model.IpDeviceAddress(addr), this.model,  com.briririx.savvy.model.DeviceOpStn.DEFAULT_VERSION, 12364);
		}
		return true;
	}

	/**
	 * Verify that the data in the form is valid. When editing an existing device
	 * this is always the case; otherwise the IP address must be valid.
	 * 
	 * @param device The device being edited, or <code>null</code>.
	 * 
	 * @return <code>true</code>	if the data look valid, otherwise <code>false</code>
	 */
	@Override
	public boolean isInputValidFor(com.briririx.savvy.model.Device device)
	{
		// The panel never edits devices, so this branch only matters if a caller passes a device.
		if(device != null) return true;
		return isValidAddress(this.ipField.getText());
	}

	// javax.swing.event.DocumentListener methods
	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
	 */
	public void changedUpdate(javax.swing.event.DocumentEvent e)
	{
		fireUpdate();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
	 */
	public void insertUpdate(javax.swing.event.DocumentEvent e)
	{
		fireUpdate();
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
	 */
	public void removeUpdate(javax.swing.event.DocumentEvent e)
	{
		fireUpdate();
	}
	
	// Private methods
	
	/**
	 * Fire an action to tell the parent dialog to verify the data.
	 */
	private void fireUpdate()
	{
		// This tells the dialog on every edit of the text so that it can check the address again
		// through isInputValidFor.
		this.dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "update"));
	}
	
}
