/*
 * Provides the options panel for configuring a dw24X-family phantom device, where a type, an
 * option set, a serial mode, a variant or I/O sub-type, protocol and library check boxes, an IP
 * address and a firmware are chosen. The constructor fills the widgets with defaults for a new
 * device, or reads them back from an edited phantom's FbCapabilities. actionPerformed keeps the
 * boxes consistent with one another, and each edit in the IP field notifies the parent dialog.
 * verifyDevice packs the current selections into the capability words caps0, caps1 and caps3, then
 * adds one device per entered address or replaces the edited phantom.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device$SoftwareVersion;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Device$Factory;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareSelector;
import com.briririx.savvy.model.IpDeviceAddress;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import lombok.SneakyThrows;

/**
 * Acts as its own listener: ActionListener for the combo and check boxes that update each other,
 * and DocumentListener for the IP field.
 */
class Dw24xConfigurer
				extends OptionsPanel
				implements ActionListener, DocumentListener
{
	private DeviceType deviceType;
	private ModelSelector modelPanel;
	private JComboBox swVersionBox;
	private JComboBox typeBox;
	private JComboBox optionSetBox;
	private JComboBox modeBox;
	/**
	 * Only one of variantBox and ioBox is visible at a time; dw25 types use ioBox, the other types
	 * use variantBox, and verifyDevice reads whichever matches the selected type.
	 */
	private JComboBox variantBox;
	private JComboBox ioBox;
	private JCheckBox panelCheck;
	private JCheckBox mbusTcpCheck;
	private JCheckBox eipPcccCheck;
	private JCheckBox mbusRtuSlaveCheck;
	private JCheckBox mbusRtuMasterCheck;
	private JCheckBox lib1Check;
	private JCheckBox lib2Check;
	private JCheckBox lib3Check;
	private JCheckBox lib6Check;
	private JCheckBox lib8Check;
	private JCheckBox lib9Check;
	private JCheckBox lib10Check;
	private JTextField ipField;
	private FirmwareSelector firmwareSelector;
	/**
	 * Receives an "update" ActionEvent on every IP text change.
	 */
	private DeviceDialog parentDialog;

	/** creates a panel for new devices */
	Dw24xConfigurer(DeviceDialog parent, DeviceType deviceType)
	{
		this(parent, deviceType, null);
	}

	/** creates a panel for new devices, or for editing the given phantom device */
	@SneakyThrows
	Dw24xConfigurer(DeviceDialog parent, DeviceType deviceType, Device device)
	{
		super();
		parentDialog = parent;
		this.deviceType = deviceType;

		JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
		modelPanel = deviceType.createModelSelector(parent);
		JLabel swVersionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
		swVersionBox =
						new JComboBox(deviceType.getPhantomSoftwareVersions(8192));
		swVersionBox.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));

		// Each supported device type gets its own pair or triple of type names; any other type
		// throws, and @SneakyThrows lets that checked Exception leave the constructor, so no panel
		// is built.
		if (DeviceType.M7S == deviceType) {
			typeBox = new JComboBox(new String[] {"dw241", "dw240", "dw250"});
		}
		else if (DeviceType.ODP2 == deviceType) {
				typeBox = new JComboBox(new String[] {"dw244", "dw254"});
		}
		else if (DeviceType.ODE3 == deviceType) {
				typeBox = new JComboBox(new String[] {"dw248", "dw258"});
		}
		else if (DeviceType.LTPB == deviceType) {
				typeBox = new JComboBox(new String[] {"dw244S", "dw254S"});
		}
		else if (DeviceType.CAN_MASTER == deviceType) {
				typeBox = new JComboBox(new String[] {"dw249", "dw259"});
		} else {
			throw new Exception("unsupported Device Type for dw24X Configurer: " + deviceType);
		}
		// Listeners are attached before the initial selections below, so those selections already
		// run actionPerformed and its cascades.
		typeBox.addActionListener(this);


		optionSetBox =
						new JComboBox(new String[] {"-A", "-B", "-C", "-D"});
		optionSetBox.addActionListener(this);
		modeBox = new JComboBox(new String[] {"M", "S", "X"});
		modeBox.addActionListener(this);

		variantBox = new JComboBox();
		ConfigOption[] options = getOptionsForUnit(deviceType);

		for (int i = 0; i < options.length; i++) {
			variantBox.addItem(options[i]);
		}
		// The row count equals the number of options, so the whole list shows without scrolling.
		variantBox.setMaximumRowCount(options.length);
		variantBox.addActionListener(this);

		// "RL" is offered only in demo mode, and "CL" is not offered; when an edited device's
		// capabilities call for either, it is added to the list below.
		if (Capabilities.isDemoModeActive()) {
			ioBox = new JComboBox(new String[] {"S7", "HV", "XD", "XA", "RL"});
		} else {
			ioBox = new JComboBox(new String[] {"S7", "HV", "XD", "XA"});
		}

		panelCheck =
						new JCheckBox(Toolbox.getString("OPTION_PANEL"));
		mbusTcpCheck =
						new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP"));
		eipPcccCheck =
						new JCheckBox(Toolbox.getString("OPTION_EIP_PCCC"));
		mbusRtuSlaveCheck =
						new JCheckBox(Toolbox.getString("OPTION_MBUS_RTU_SLAVE"));
		mbusRtuSlaveCheck.addActionListener(this);
		mbusRtuMasterCheck =
						new JCheckBox(
										Toolbox.getString("OPTION_MBUS_RTU_MASTER"));
		mbusRtuMasterCheck.addActionListener(this);

		lib1Check = new JCheckBox(Toolbox.getString("OPTION_LIB_1"));
		lib2Check = new JCheckBox(Toolbox.getString("OPTION_LIB_2"));
		lib3Check = new JCheckBox(Toolbox.getString("OPTION_LIB_3"));
		lib6Check = new JCheckBox(Toolbox.getString("OPTION_LIB_6"));
		lib8Check = new JCheckBox(Toolbox.getString("OPTION_LIB_8"));
		lib9Check = new JCheckBox(Toolbox.getString("OPTION_LIB_9"));
		lib10Check = new JCheckBox(Toolbox.getString("OPTION_LIB_10"));
		JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
		ipField = new JTextField();
		// The width goes into both the minimum and preferred size, so GridBagLayout does not
		// shrink the field when space is short.
		Dimension prefSize = ipField.getPreferredSize();
		prefSize.width = 200;
		ipField.setMinimumSize(prefSize);
		ipField.setPreferredSize(prefSize);
		ipField.getDocument().addDocumentListener(this);
		JLabel firmwareLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
		firmwareSelector =
			Firmware.getIdList(7);

		// New device defaults: mode index 0 ("M") sets the master check, and option set "-D" (the
		// last entry) fires its listener, which selects the matching protocol and library checks.
		if (device == null) {
			modeBox.setSelectedIndex(0);
			typeBox.setSelectedIndex(typeBox.getItemCount() - 1);
			optionSetBox.setSelectedIndex(optionSetBox.getItemCount() - 1);
			variantBox.setSelectedItem(dw24xIo);
			swVersionBox.setSelectedIndex(swVersionBox.getItemCount() - 1);
			ipField.setText(nextFreeIp());
		}
		else {
			assert device.isPhantom();

			Device$Model model = device.getModel();
			if (modelPanel != null && model != null) {
				modelPanel.setModel(model);
			}

			Device$SoftwareVersion swv = device.getSoftwareVersion();
			if (swv != null) {
				swVersionBox.setSelectedItem(swv);
			}

			// From here the widgets are derived from the phantom's capabilities rather than from
			// defaults.
			FbCapabilities deviceFbeCapabilities = device.getProgram().getTree();

			if (!deviceFbeCapabilities.isFbeModelF()) {
				variantBox.setVisible(true);
				ioBox.setVisible(false);

				// The first option whose matches() accepts the capabilities is chosen; if none
				// matches, the box keeps its first item.
				for (int i = 0; i < options.length; i++) {
					if (options[i].matches(deviceType, deviceFbeCapabilities)) {
						variantBox.setSelectedIndex(i);
						break;
					}
				}
			}
			else {
				variantBox.setVisible(false);
				ioBox.setVisible(true);

				if (deviceFbeCapabilities.isFbeModelG()) {
					ioBox.setSelectedItem("HV");
				} else if (deviceFbeCapabilities.isFbeModelH()) {
					// "CL" is never offered for new devices; it is added only here, so the stored
					// sub-type can be shown.
					ioBox.addItem("CL");
					ioBox.setSelectedItem("CL");
				} else if (deviceFbeCapabilities.isFbeModelI()) {
					ioBox.setSelectedItem("XD");
				} else if (deviceFbeCapabilities.isFbeModelJ()) {
					ioBox.setSelectedItem("XA");
				} else if (deviceFbeCapabilities.isFbeModelK()) {
					// In demo mode "RL" is already in the list, so it is added only when demo mode
					// is off, which avoids a duplicate entry.
					if (!Capabilities.isDemoModeActive()) {
						ioBox.addItem("RL");
					}
					ioBox.setSelectedItem("RL");
				} else {
					ioBox.setSelectedItem("S7");
				}

				// The last entry of every type list begins with "dw25", and selecting it keeps
				// ioBox visible through the typeBox listener.
				typeBox.setSelectedIndex(typeBox.getItemCount() - 1);
			}

			// Counts nested option-set conditions: panel firmware, mode 2, flag 30 and bit 1 give
			// 1 ("-B"); adding bits 2 and 9 gives 2 ("-C"); adding bits 3 and 6 gives 3 ("-D");
			// otherwise 0 ("-A").
			int optionSet = 0;
			if (
					deviceFbeCapabilities.hasFbeFirmware()
							&& deviceFbeCapabilities.isFirmwareMode2()
			) {
				if (
						deviceFbeCapabilities.hasFirmwareFlag30()
								&& deviceFbeCapabilities.hasFbeBit(1)
				) {
					optionSet++;
					if (
							deviceFbeCapabilities.hasFbeBit(2)
									&& deviceFbeCapabilities.hasFbeBit(9)
					) {
						optionSet++;
						if (
								deviceFbeCapabilities.hasFbeBit(3)
										&& deviceFbeCapabilities.hasFbeBit(6)
						) {
							optionSet++;
						}
					}
				}
			}

			// This fires the option-set listener, which overwrites the check boxes with that
			// preset, so the check boxes are set again from the capabilities below.
			optionSetBox.setSelectedIndex(optionSet);

			panelCheck.setSelected(deviceFbeCapabilities.hasFbeFirmware());
			mbusTcpCheck.setSelected(deviceFbeCapabilities.isFirmwareMode2());
			eipPcccCheck.setSelected(deviceFbeCapabilities.hasFirmwareFlag30());
			mbusRtuMasterCheck.setSelected(
							deviceFbeCapabilities.isFwSerialType2());
			mbusRtuSlaveCheck.setSelected(
							deviceFbeCapabilities.isFwSerialType1());

			// Serial type 2 maps to "M", type 1 to "S", neither to "X"; the mode listener then
			// sets the master and slave checks from the same flags.
			if (deviceFbeCapabilities.isFwSerialType2()) {
				modeBox.setSelectedIndex(0);
			}
			else if (deviceFbeCapabilities.isFwSerialType1()) {
				modeBox.setSelectedIndex(1);
			}
			else {
				modeBox.setSelectedIndex(2);
			}

			lib1Check.setSelected(deviceFbeCapabilities.hasFbeBit(1));
			lib2Check.setSelected(deviceFbeCapabilities.hasFbeBit(2));
			lib3Check.setSelected(deviceFbeCapabilities.hasFbeBit(3));
			lib6Check.setSelected(deviceFbeCapabilities.hasFbeBit(6));
			lib8Check.setSelected(deviceFbeCapabilities.hasFbeBit(8));
			lib9Check.setSelected(deviceFbeCapabilities.hasFbeBit(9));
			lib10Check.setSelected(deviceFbeCapabilities.hasFbeBit(10));

			int major = device.getFirmware2().getMajorVersion();
			firmwareSelector.setSelectedFirmware(major);
		}

		// All five selectors share one row; the hidden one of variantBox and ioBox takes no space.
		Box chooserPanel = Box.createHorizontalBox();
		chooserPanel.add(typeBox);
		chooserPanel.add(optionSetBox);
		chooserPanel.add(modeBox);
		chooserPanel.add(variantBox);
		chooserPanel.add(ioBox);

		// Labels sit in column 0, aligned east, and controls in column 1, aligned west; rows 1 and
		// 15 (model panel and IP) are filled only for new devices.
		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.insets = new Insets(2, 5, 2, 5);
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 2;
		add(chooserPanel, gc);
		gc.gridy = 1;
		if (modelPanel != null && device == null) {
			add(modelPanel, gc);
		}
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridy = 2;
		if (modelPanel != null) {
			add(swVersionLabel, gc);
		}
		// The IP label and field are left out when editing, because an existing phantom keeps its
		// address.
		gc.gridy = 15;
		if (device == null) {
			add(ipLabel, gc);
		}
		gc.gridy = 16;
		add(firmwareLabel, gc);
		gc.anchor = GridBagConstraints.WEST;
		gc.gridx = 1;
		gc.gridy = 2;
		if (modelPanel != null) {
			add(swVersionBox, gc);
		}
		gc.gridy = 3;
		add(panelCheck, gc);
		gc.gridy = 4;
		add(mbusTcpCheck, gc);
		gc.gridy = 5;
		add(eipPcccCheck, gc);
		gc.gridy = 6;
		add(mbusRtuMasterCheck, gc);
		gc.gridy = 7;
		add(mbusRtuSlaveCheck, gc);
		gc.gridy = 8;
		add(lib1Check, gc);
		gc.gridy = 9;
		add(lib2Check, gc);
		gc.gridy = 10;
		add(lib3Check, gc);
		gc.gridy = 11;
		add(lib6Check, gc);
		gc.gridy = 12;
		add(lib9Check, gc);
		gc.gridy = 13;
		add(lib8Check, gc);
		gc.gridy = 14;
		add(lib10Check, gc);
		gc.gridy = 15;

		if (device == null) {
			add(ipField, gc);
		}

		gc.gridy = 16;
		add(firmwareSelector, gc);
	}

	/**
	 * Builds the capabilities from the panel's settings and either adds
	 * phantom devices for the entered address (or address range) or
	 * updates the given phantom device.
	 */
	@Override
	public boolean verifyDevice(Device phantom)
					throws IOException, IllegalAccessException,
					InterruptedException, NoSuchMethodException,
					InvocationTargetException
	{
		// Without a model selector, a blank model and a null software version are used.
		Device$Model model = new Device$Model(0, null);
		Device$SoftwareVersion swv = null;

		if (modelPanel != null) {
			model = modelPanel.getModel();
			swv =
							(Device$SoftwareVersion) swVersionBox.getSelectedItem();
		}

		// caps0 starts at 33 with library bits ORed in, caps1 takes the model flags and caps3
		// starts from the device type's extra flags plus protocol and serial bits.
		int caps0 = 33;
		int caps1 = 0;
		int caps3 = getExtraFlags(deviceType);

		if (panelCheck.isSelected()) caps3 |= 0x20000000;
		if (mbusTcpCheck.isSelected()) caps3 |= 0x80000000;
		if (eipPcccCheck.isSelected()) caps3 |= 0x40000000;


		if (mbusRtuMasterCheck.isSelected()) {
			caps3 |= 0x20000;
		}
		if (mbusRtuSlaveCheck.isSelected()) {
			caps3 |= 0x10000;
		}

		if (lib1Check.isSelected()) caps0 |= 2;
		if (lib2Check.isSelected()) caps0 |= 4;
		if (lib3Check.isSelected()) caps0 |= 8;
		if (lib6Check.isSelected()) caps0 |= 0x40;
		if (lib8Check.isSelected()) caps0 |= 0x100;
		if (lib9Check.isSelected()) caps0 |= 0x200;
		if (lib10Check.isSelected()) caps0 |= 0x400;


		// Each dw25 sub-type value equals the S7 value 0xa4a74 with further bits set in the
		// 0x700000 range, for example HV adds 0x300000.
		if (((String) typeBox.getSelectedItem()).startsWith("dw25")) {

			// select the model flags from the dw25X I/O sub-type:
			String ioType = (String) ioBox.getSelectedItem();

			if ("S7".equals(ioType)) {
				caps1 |= 0xa4a74;
			}
			else if ("HV".equals(ioType)) {
				caps1 |= 0x3a4a74;
			}
			else if ("CL".equals(ioType)) {
				caps1 |= 0x2a4a74;
			}
			else if ("XD".equals(ioType)) {
				caps1 |= 0x1a4a74;
			}
			else if ("XA".equals(ioType)) {
				caps1 |= 0x5a4a74;
			}
			else if ("RL".equals(ioType)) {
				caps1 |= 0x7a4a74;
			}
			else {
				// An unknown sub-type falls back to the S7 flags after a warning on standard
				// output.
				System.out.println("WARNING: unhandled dw25X option type");
				caps1 |= 0xa4a74;
			}
		}
		else {
			// For dw24X types the variant supplies both model flags (always with 0x4000 added) and
			// extra flags; without a ConfigOption selection, caps1 stays 0.
			Object optionItem = variantBox.getSelectedItem();

			if (optionItem instanceof ConfigOption) {
				ConfigOption test = (ConfigOption) optionItem;

				caps1 |= (test.modelFlags | 0x4000);
				caps3 |= test.extraFlags;
			}
		}

		FbCapabilities caps =
						new FbCapabilities(caps0, Capabilities.getCurrentVendor().id, caps1, caps3);
		// The same model object, carrying these capabilities, is passed to every device added
		// below.
		model.setCapabilities(caps);


		// A dash marks a range in the last octet: for "a.b.c.5-7" the prefix is "a.b.c", start is
		// 5 and end is 7, so three devices are added; a malformed number throws
		// NumberFormatException.
		if (phantom == null) {
			String ipText = ipField.getText();
			int index = ipText.indexOf('-');

			if (index != -1) {
				int dotIndex = ipText.lastIndexOf('.');
				String ipPrefix = ipText.substring(0, dotIndex);
				int startVal =
								Integer.parseInt(ipText.substring(dotIndex + 1, index));
				int endVal =
								Integer.parseInt(ipText.substring(index + 1));

				// The range is inclusive; when the end is below the start, no device is added.
				for (int i = startVal; i <= endVal; i++) {
					addDevice(deviceType, new IpDeviceAddress(InetAddress.getByName(ipPrefix + "." + i)),
										model, swv, firmwareSelector.getSelectedFirmware());
				}
			}
			else {
				addDevice(deviceType,
									new IpDeviceAddress(InetAddress.getByName(ipText)), model,
									swv, firmwareSelector.getSelectedFirmware());
			}
		}
		else {
			// When editing, the existing phantom is replaced in place, and the IP field is not
			// read.
			Device$Factory.replace(phantom, model, swv, firmwareSelector.getSelectedFirmware());
		}

		return true;
	}

	/**
	 * Verifies the address (only relevant when creating from scratch)
	 */
	@Override
	public boolean isInputValidFor(Device phantom)
	{
		// An edited phantom needs no address check, since its IP field is never shown.
		return phantom != null || isValidAddress(ipField.getText());
	}

	/**
	 * DocumentListener interface method. Invoked when the document changes.
	 */
	@Override
	public void changedUpdate(DocumentEvent e)
	{
		notifyParent();
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		notifyParent();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		notifyParent();
	}

	/**
	 * Called by all three DocumentListener methods, so each insert, removal or attribute change in
	 * the IP field produces one notice.
	 */
	private void notifyParent()
	{
		// send notice to parent that panel has changed
		parentDialog.actionPerformed(new ActionEvent(this, 0, "update"));
	}

	/**
	 * ActionListener interface method. Keeps the combo boxes and check
	 * boxes consistent with each other.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// "dw241" forces mode "X" and the basic variant; leaving it while the basic variant is
		// selected moves to the network variant; a "dw25" prefix switches the visible selector to
		// ioBox.
		if (e.getSource() == typeBox) {
			String choice = (String) typeBox.getSelectedItem();

			if (choice.equals("dw241")) {
				modeBox.setSelectedIndex(2);
				variantBox.setSelectedItem(dw24xBasic);
			}
			else if (variantBox.getSelectedItem().equals(dw24xBasic)) {
				variantBox.setSelectedItem(dw24xNetwork);
			}

			if (choice.startsWith("dw25")) {
				variantBox.setVisible(false);
				ioBox.setVisible(true);
			}
			else {
				variantBox.setVisible(true);
				ioBox.setVisible(false);
			}
		}
		else if (e.getSource() == optionSetBox) {
			if (optionSetBox.getSelectedItem().equals("-A")) {
				panelCheck.setSelected(true);
				mbusTcpCheck.setSelected(true);
				eipPcccCheck.setSelected(false);
				lib1Check.setSelected(false);
				lib2Check.setSelected(false);
				lib3Check.setSelected(false);
				lib6Check.setSelected(false);
				lib8Check.setSelected(false);
				lib9Check.setSelected(false);
				lib10Check.setSelected(false);
			}
			else if (optionSetBox.getSelectedItem().equals("-B")) {
				panelCheck.setSelected(true);
				mbusTcpCheck.setSelected(true);
				eipPcccCheck.setSelected(true);
				lib1Check.setSelected(true);
				lib2Check.setSelected(false);
				lib3Check.setSelected(false);
				lib6Check.setSelected(false);
				lib8Check.setSelected(false);
				lib9Check.setSelected(false);
				lib10Check.setSelected(false);
			}
			else if (optionSetBox.getSelectedItem().equals("-C")) {
				panelCheck.setSelected(true);
				mbusTcpCheck.setSelected(true);
				eipPcccCheck.setSelected(true);
				lib1Check.setSelected(true);
				lib2Check.setSelected(true);
				lib3Check.setSelected(false);
				lib6Check.setSelected(false);
				lib8Check.setSelected(false);
				lib9Check.setSelected(true);
				lib10Check.setSelected(false);
			}
			else if (optionSetBox.getSelectedItem().equals("-D")) {
				panelCheck.setSelected(true);
				mbusTcpCheck.setSelected(true);
				eipPcccCheck.setSelected(true);
				lib1Check.setSelected(true);
				lib2Check.setSelected(true);
				lib3Check.setSelected(true);
				lib6Check.setSelected(true);
				lib8Check.setSelected(false);
				lib9Check.setSelected(true);
				lib10Check.setSelected(false);
			}
		}
		else if (e.getSource() == modeBox) {
			// A serial mode "M" or "S" is not kept with type "dw241", so that type is changed to
			// "dw240", which in turn runs the typeBox branch.
			if (modeBox.getSelectedItem().equals("M")) {
				if (typeBox.getSelectedItem().equals("dw241")) {
					typeBox.setSelectedItem("dw240");
				}

				mbusRtuMasterCheck.setSelected(true);
				mbusRtuSlaveCheck.setSelected(false);
			}
			else if (modeBox.getSelectedItem().equals("S")) {
				if (typeBox.getSelectedItem().equals("dw241")) {
					typeBox.setSelectedItem("dw240");
				}
				mbusRtuMasterCheck.setSelected(false);
				mbusRtuSlaveCheck.setSelected(true);
			}
			else if (modeBox.getSelectedItem().equals("X")) {
				mbusRtuMasterCheck.setSelected(false);
				mbusRtuSlaveCheck.setSelected(false);
			}
		}
		else if (e.getSource() == variantBox) {
			// Choosing the variant whose model flags are 2676 forces type "dw241"; choosing any
			// other variant moves away from "dw241" to "dw240".
			if (((ConfigOption) variantBox.getSelectedItem()).modelFlags ==
							2676) {
				typeBox.setSelectedItem("dw241");
			}
			else if (typeBox.getSelectedItem().equals("dw241")) {
				typeBox.setSelectedItem("dw240");
			}
		}
		else if (e.getSource() == mbusRtuSlaveCheck) {
			// Checking or unchecking a serial box updates modeBox, whose own listener then sets
			// both serial checks again.
			if (mbusRtuSlaveCheck.isSelected()) {
				modeBox.setSelectedItem("S");
			}
			else {
				modeBox.setSelectedItem("X");
			}
		}
		else if (e.getSource() == mbusRtuMasterCheck) {
			if (mbusRtuMasterCheck.isSelected()) {
				modeBox.setSelectedItem("M");
			}
			else {
				modeBox.setSelectedItem("X");
			}
		}
	}
}
