package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.model.Device$SoftwareVersion;
import java.net.InetAddress;

/**
 * Form for adding devices of a given type, or editing an existing one: model,
 * software version, options, libraries, IP address and firmware.
 */
class DeviceFormPanel extends OptionsPanel implements java.awt.event.ActionListener, javax.swing.event.DocumentListener
{
	/**
	 * Null when the device type offers no model choice; the model and version rows are then left
	 * off the form, and verifyDevice uses a default model with no version.
	 */
	private com.briririx.savvy.model.DeviceType						deviceType;
	private com.briririx.savvy.ui.ModelSelector						modelSelector;
	private javax.swing.JComboBox									versionCombo;
	protected javax.swing.JCheckBox									panelCheck, mbusTcpCheck, eipPcccCheck;
	protected javax.swing.JCheckBox									lib1Check, lib2Check, lib3Check, 
									lib6Check, lib7Check, lib8Check, lib9Check, lib10Check;
	private javax.swing.JTextField									ipField;
	private com.briririx.savvy.model.FirmwareSelector				firmwareSelector;
	private com.briririx.savvy.ui.DeviceDialog						dialog;

	DeviceFormPanel(com.briririx.savvy.ui.DeviceDialog dialog, com.briririx.savvy.model.DeviceType deviceType)
	{
		this(dialog, deviceType, null);
	}

	DeviceFormPanel(com.briririx.savvy.ui.DeviceDialog dialog, com.briririx.savvy.model.DeviceType deviceType, com.briririx.savvy.model.Device device)
	{
		this.dialog = dialog;
		this.deviceType = deviceType;

		javax.swing.JLabel modelLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("LABEL_MODEL"));
		this.modelSelector = deviceType.createModelSelector(dialog);

		javax.swing.JLabel versionLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("LABEL_VERSION"));
		// 8192 is passed straight to the device type, which supplies the list of software versions
		// offered.
		this.versionCombo = new javax.swing.JComboBox(deviceType.getPhantomSoftwareVersions(8192));
		this.versionCombo.setToolTipText(com.briririx.savvy.Toolbox.getString("TOOLTIP_SW_VERSION"));

		javax.swing.JLabel optionsLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("OPTION_LABEL"));
		this.panelCheck = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_PANEL"));
		this.mbusTcpCheck = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_MBUS_TCP"));
		this.eipPcccCheck = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_EIP_PCCC"));
		this.lib1Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_1"));
		this.lib2Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_2"));
		this.lib3Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_3"));
		this.lib6Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_6"));
		this.lib7Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_7"));
		this.lib8Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_8"));
		this.lib9Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_9"));
		this.lib10Check = new javax.swing.JCheckBox(com.briririx.savvy.Toolbox.getString("OPTION_LIB_10"));

		javax.swing.JLabel ipLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("DIALOG_IP_ADDR"));
		this.ipField = new javax.swing.JTextField();
		java.awt.Dimension dim = this.ipField.getPreferredSize();
		dim.width = 200;
		this.ipField.setMinimumSize(dim);
		this.ipField.setPreferredSize(dim);
		// Every edit of the address text makes the dialog check the form again through fireUpdate.
		this.ipField.getDocument().addDocumentListener(this);

		javax.swing.JLabel firmwareVersionLabel = new javax.swing.JLabel(com.briririx.savvy.Toolbox.getString("LABEL_FIRMWARE_VERSION"));
		// The firmware choices come from the family reported by getFirmwareFamily, which
		// subclasses may override.
		this.firmwareSelector = com.briririx.savvy.model.Firmware.getIdList(getFirmwareFamily(deviceType));
		// Changing the firmware changes which library options are allowed, so the selector must
		// report its changes to this panel.
		this.firmwareSelector.addActionListener(this);

		if(device == null)
		{
			// Add mode...set default values on the form.  Select the last
			//	version and turn on the panel and Modbus TCP options.
			this.panelCheck.setSelected(true);
			this.mbusTcpCheck.setSelected(true);
			// Assumes the device type offers at least one software version; with an empty list the
			// index would be -1.
			this.versionCombo.setSelectedIndex(this.versionCombo.getItemCount() - 1);
			this.ipField.setText(nextFreeIp());
		}
		else
		{
			// Edit mode...populate the form with the properties of the passed device
			assert device.isPhantom();

			com.briririx.savvy.model.Device$Model model = device.getModel();
			// The selector is set even in edit mode, but it is only added to the layout in add
			// mode, so the model shows but cannot be changed.
			if(this.modelSelector != null && model != null)	this.modelSelector.setModel(model);

			com.briririx.savvy.model.Device$SoftwareVersion version = device.getSoftwareVersion();
			if(version != null) this.versionCombo.setSelectedItem(version);

			// The check boxes start from the device's current capability flags.
			if(model != null)
			{
			com.briririx.savvy.model.FbCapabilities caps = model.getCapabilities();
			this.panelCheck.setSelected(caps.hasFbeFirmware());
			this.mbusTcpCheck.setSelected(caps.isFirmwareMode2());
			this.eipPcccCheck.setSelected(caps.hasFirmwareFlag30());
			this.lib1Check.setSelected(caps.hasFbeBit(1));
			this.lib2Check.setSelected(caps.hasFbeBit(2));
			this.lib3Check.setSelected(caps.hasFbeBit(3));
			this.lib6Check.setSelected(caps.hasFbeBit(6));
			this.lib7Check.setSelected(caps.hasFbeBit(7));
			this.lib8Check.setSelected(caps.hasFbeBit(8));
			this.lib9Check.setSelected(caps.hasFbeBit(9));
			this.lib10Check.setSelected(caps.hasFbeBit(10));
			}

			int id = device.getFirmware2().getMajorVersion();
			this.firmwareSelector.setSelectedFirmware(id);
		}
		
		// Enable or disable the library options for the selected firmware.
		updateLibraryOptions();

		// Layout the form
		super.setLayout(new java.awt.GridBagLayout());
		java.awt.GridBagConstraints cst = new java.awt.GridBagConstraints();
		cst.insets = new java.awt.Insets(2, 5, 2, 5);
		cst.anchor = java.awt.GridBagConstraints.EAST;
		cst.gridx = 0;
		cst.gridy = 1;
		// Column 0 holds the right-aligned labels and column 1 the left-aligned controls. Rows 0
		// and 13 hold the model selector and the IP address, and both are shown only when adding.
		if(this.modelSelector != null)  super.add(versionLabel, cst);
        cst.gridy = 2;
		super.add(optionsLabel, cst);
        cst.gridy = 13;
		if(device == null) super.add(ipLabel, cst);
        cst.gridy = 14;
		super.add(firmwareVersionLabel, cst);

        cst.anchor = java.awt.GridBagConstraints.WEST;
		cst.gridx = 1;
		cst.gridy = 0;
		// Row 0 has no label in column 0.
		if(this.modelSelector != null && device == null) super.add(this.modelSelector, cst);
        cst.gridy = 1;
		if(this.modelSelector != null) super.add(this.versionCombo, cst);
        cst.gridy = 2;
		super.add(this.panelCheck, cst);
        cst.gridy = 3;
		super.add(this.mbusTcpCheck, cst);
        cst.gridy = 4;
		super.add(this.eipPcccCheck, cst);
        cst.gridy = 5;
		super.add(this.lib1Check, cst);
        cst.gridy = 6;
		super.add(this.lib2Check, cst);
        cst.gridy = 7;
		super.add(this.lib3Check, cst);
        cst.gridy = 8;
		super.add(this.lib6Check, cst);
        cst.gridy = 9;
		super.add(this.lib7Check, cst);
        cst.gridy = 10;
		super.add(this.lib9Check, cst);
        cst.gridy = 11;
		super.add(this.lib8Check, cst);
        cst.gridy = 12;
		super.add(this.lib10Check, cst);
        cst.gridy = 13;
        if(device == null) super.add(this.ipField, cst);
        cst.gridy = 14;
        super.add(this.firmwareSelector, cst);
	}

	/**
	 * Add a device for each IP address entered in the form, or update the given
	 * device, using the settings entered in the form.
	 * 
	 * @param device The device to update, or <code>null</code> to add new devices.
	 */
	@Override
	public boolean verifyDevice(com.briririx.savvy.model.Device device)
			throws java.io.IOException,IllegalAccessException,InterruptedException,
						NoSuchMethodException,java.lang.reflect.InvocationTargetException
	{
		// Get the model and version selections.
		com.briririx.savvy.model.Device$Model model = new com.briririx.savvy.model.Device$Model(0, null);
		// These defaults are used when the device type has no model selector.
		com.briririx.savvy.model.Device$SoftwareVersion version = null;

		// Get the numeric value for the selected firmware version
		int fwVersion = this.firmwareSelector.getSelectedFirmware(); 
		
		// Firmware IDs from 8448 on are the newer kind
		boolean newFwVersion = fwVersion >= 8448;
		
		if(this.modelSelector != null)
		{
			model = this.modelSelector.getModel();
			version = (com.briririx.savvy.model.Device$SoftwareVersion)this.versionCombo.getSelectedItem();
		}

		// Get the options.
		int capability = 33;	// bits 0 and 5 are always set
		int feature = com.briririx.savvy.Capabilities.getCurrentVendor().id;
		int optionBits = getOptionBits(deviceType, newFwVersion);
		int specialCapabilities = getSpecialCapabilities(deviceType, newFwVersion);
		if(this.panelCheck.isSelected()) specialCapabilities |= 0x20000000; 
		// 0x80000000 is the int sign bit, so specialCapabilities is negative whenever Modbus TCP
		// is selected.
		if(this.mbusTcpCheck.isSelected()) specialCapabilities |= 0x80000000; 
		if(this.eipPcccCheck.isSelected()) specialCapabilities |= 0x40000000;
		if(this.lib1Check.isSelected()) capability |= 2;
		if(this.lib2Check.isSelected()) capability |= 4;
		if(this.lib3Check.isSelected()) capability |= 8;
		if(this.lib6Check.isSelected()) capability |= 0x40;
		if(this.lib7Check.isSelected()) capability |= 0x80;
		if(this.lib8Check.isSelected()) capability |= 0x100;
		if(this.lib9Check.isSelected()) capability |= 0x200;
		if(this.lib10Check.isSelected()) capability |= 0x400;
		
		com.briririx.savvy.model.FbCapabilities fbCapabilities = new com.briririx.savvy.model.FbCapabilities(capability, feature, optionBits,specialCapabilities);
		// The capabilities are attached to the model object, and that model is shared by every
		// device added from a range.
		model.setCapabilities(fbCapabilities);

		// add/update the device(s)
		if(device == null)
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
					// The devices are added one by one. If an address in the range fails to
					// resolve, the exception stops the loop and the devices added before it are
					// kept.
					InetAddress addr = InetAddress.getByName(prefix + "." + i);
					addDevice(this.deviceType,new com.briririx.savvy.model.IpDeviceAddress(addr), model, version, fwVersion);
				}
			}
			else
			{
				// Add a single device
				InetAddress addr = InetAddress.getByName(ipAddr);
				addDevice(this.deviceType, new com.briririx.savvy.model.IpDeviceAddress(addr), model, version, fwVersion);
			}
		}
		else
		{
			// Update the passed device.
			com.briririx.savvy.model.Device$Factory.replace(device, model, version, fwVersion);
		}
		return true;
	}
	
	protected int getFirmwareFamily(com.briririx.savvy.model.DeviceType deviceType)
	{
		return deviceType.getFirmwareFamily();
	}

	/**
	 * Get the option bits for the indicated device type.
	 * 
	 * @param deviceType
	 * @param newFwVersion <code>true</code> for the newer firmware
	 * @return Option bits for the device capabilities.
	 */
	protected int getOptionBits(com.briririx.savvy.model.DeviceType deviceType, boolean newFwVersion)
	{
		if(newFwVersion)
		{
			return OptionsPanel.getSettingCode(deviceType);
		}
		else
		{
			return OptionsPanel.getSettingMask(deviceType);
		}
	}

	/**
	 * Get the device type specific special capability flag bits for the indicated
	 * device type and firmware.
	 * 
	 * @param deviceType
	 * @param newFwVersion <code>true</code> for the newer firmware
	 * @return Special capability bits for the device capabilities.
	 */
	protected int getSpecialCapabilities(com.briririx.savvy.model.DeviceType deviceType,	boolean newFwVersion)
	{
		return newFwVersion ? getExtraFlags(deviceType) : getFeatureFlags(deviceType);  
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
		// The IP field is hidden in edit mode, so it is not checked.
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
	
	// java.awt.event.ActionListener methods
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		// Only events from the firmware selector matter here.
		if(event.getSource() == this.firmwareSelector)
		{
			updateLibraryOptions();
		}
		return;
	}

	/**
	 * Enable or disable the library selection elements appropriately for the
	 * selected firmware ID.
	 */
	protected void updateLibraryOptions()
	{
		// Library 7 and libraries 9 and 10 are mutually exclusive depending on whether the
		// firmware supports multicast. A library that becomes disabled is also unselected, so
		// verifyDevice never sets its bit.
		if(com.briririx.savvy.model.Firmware.isMulticastCapable(this.firmwareSelector.getSelectedFirmware()))
		{
			// Multicast supported: library 7 unchecked and disabled; libraries 9 and 10 enabled
			this.lib7Check.setSelected(false);
			this.lib7Check.setEnabled(false);
			this.lib9Check.setEnabled(true);
			this.lib10Check.setEnabled(true);
		}
		else
		{
			// Multicast not supported: library 7 enabled; libraries 9 and 10 unchecked and disabled
			this.lib9Check.setSelected(false);
			this.lib9Check.setEnabled(false);
			this.lib10Check.setSelected(false);
			this.lib10Check.setEnabled(false);
			this.lib7Check.setEnabled(true);
		}	
	}
	
	/**
	 * Fire an action to tell the parent dialog to verify the data.
	 */
	private void fireUpdate()
	{
		// The dialog receives an event whose source is this panel and whose command is "update",
		// and then checks the form again. Because this happens on every keystroke, isInputValidFor
		// must stay cheap.
		this.dialog.actionPerformed(new java.awt.event.ActionEvent(this, 0, "update"));
	}
	
}
