/*
 * Shows a modal Swing dialog for editing a device's capability header and writes the result back
 * through the device's firmware object. editCapabilities builds every control from scratch, seeds
 * each one from the device's capability, owner and extra bits, and on OK packs the selections into
 * an eight-byte header. While the dialog is open, actionPerformed answers the buttons and feature
 * boxes. The fields are the state these two share, and they stay null until editCapabilities
 * creates them. Presets and library buttons only change selections and enabled states; nothing is
 * written until the user confirms.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Acts as the single ActionListener for every button and for the feature check boxes, and tells
 * them apart by comparing the event source with each field.
 */
class CapabilityEditor implements ActionListener {

	private JButton resetButton;
	private JButton autoButton;

	/**
	 * Product presets: each clears the form to defaults, picks one serial, PL/JL or CAN choice,
	 * then disables every product preset so only one applies until Reset or Auto.
	 */
	private JButton smartyDw240Button;
	private JButton smartyDw244Button;
	private JButton smartyDw248Button;
	private JButton smartyDw244SButton;
	private JButton smartyDw249Button;

	private JButton speedyDw220v2Button;
	private JButton speedyDw221v2Button;
	private JButton speedyDw222v2Button;
	private JButton speedyDw224v2Button;
	private JButton speedyDw225v2Button;
	private JButton speedyDw227v2Button;
	private JButton speedyDw228Button;
	private JButton speedyDw224SButton;
	private JButton speedyDw229Button;

	/**
	 * Library buttons each add one feature or protocol and then disable themselves, so each
	 * applies once until resetDefaults enables it again.
	 */
	private JButton lib04Button;
	private JButton lib05Button;
	private JButton lib06Button;
	private JButton lib10Button;
	private JButton lib20Button;
	private JButton lib25Button;
	private JButton lib26Button;
	private JButton lib29Button;
	private JButton lib39Button;
	private JButton lib58Button;

	/**
	 * Letter presets: A to D set the protocol flags and feature boxes 1, 2, 3, 6, 8 and 9 to fixed
	 * patterns, while M, S and X only choose a serial radio; none of them disables a button.
	 */
	private JButton presetAButton;
	private JButton presetBButton;
	private JButton presetCButton;
	private JButton presetDButton;

	private JButton presetMButton;
	private JButton presetSButton;
	private JButton presetXButton;

	/**
	 * Each group keeps one radio selected at a time. On OK the serial choice goes to bits 16 to 19
	 * of the variant word, the CAN choice to bits 20 to 22 and JL/X to bit 28.
	 */
	private ButtonGroup variantGroup;

	private JRadioButton plxRadio;
	private JRadioButton jlxRadio;

	private ButtonGroup serialGroup;

	private JRadioButton serialNoneRadio;
	private JRadioButton serialModbusSlaveRadio;
	private JRadioButton serialModbusMasterRadio;
	private JRadioButton serialOde2Radio;
	private JRadioButton serialOdpRadio;
	private JRadioButton serialHvacRadio;
	private JRadioButton serialYaskawaRadio;
	private JRadioButton serialModbus2Radio;

	private ButtonGroup canGroup;

	private JRadioButton canNoneRadio;
	private JRadioButton canP2Radio;
	private JRadioButton canE3Radio;
	private JRadioButton canSewRadio;
	private JRadioButton canGenericRadio;

	/**
	 * Each box maps to one high bit of the extra word: ModbusTCP bit 31, EIP/PCCC bit 30 and
	 * savvyPanel bit 29, with the same masks used for reading and writing.
	 */
	private JCheckBox modbusTcpCheck;
	private JCheckBox eipPcccCheck;
	private JCheckBox savvyPanelCheck;

	private JTextField ownerIdField;

	/**
	 * Index i holds capability bit i; the constructor sizes the array to 15, which fixes the
	 * dialog to bits 0 to 14.
	 */
	private JCheckBox[] featureChecks;

	/**
	 * Created only when editCapabilities is called with extendedFirmware true, and read only in
	 * that case.
	 */
	private JTextField extFirmwareField;

	/**
	 * The device being edited; its bits seed the dialog and its firmware object receives the new
	 * header.
	 */
	final Fbe2100Device config;

	/**
	 * Only stores the device and allocates the empty check-box array. Every other control is
	 * created in editCapabilities, which must therefore run before the listener or the helpers.
	 */
	CapabilityEditor(Fbe2100Device fbedevice) {

		config = fbedevice;
		featureChecks = new JCheckBox[15];

	}

	/**
	 * Brings up a capabilities dialog
	 * 
	 * @param extendedFirmware
	 *            if true, a hex field for an extended firmware code is shown
	 * @return true if user said ok, if false, no change intended
	 */

	public boolean editCapabilities(boolean extendedFirmware) {

		// i indexes the feature boxes; variant collects the word whose upper 16 bits become the
		// last two header bytes.
		int i;
		int variant;

		resetButton = new JButton("Reset");
		resetButton.setToolTipText("Reset all capabilities");
		resetButton.addActionListener(this);

		autoButton = new JButton("Auto");
		autoButton.setToolTipText("Automatic set-up based on hardware");
		autoButton.addActionListener(this);

		smartyDw240Button = new JButton("dw240");
		smartyDw240Button.setToolTipText("Smarty");
		smartyDw240Button.addActionListener(this);

		smartyDw244Button = new JButton("dw244");
		smartyDw244Button.setToolTipText("Smarty for Optidrive P2");
		smartyDw244Button.addActionListener(this);

		smartyDw248Button = new JButton("dw248");
		smartyDw248Button.setToolTipText("Smarty for Optidrive E3");
		smartyDw248Button.addActionListener(this);

		smartyDw244SButton = new JButton("dw244S");
		smartyDw244SButton.setToolTipText("Smarty for SEW LTP-B");
		smartyDw244SButton.addActionListener(this);

		smartyDw249Button = new JButton("dw249");
		smartyDw249Button.setToolTipText("Smarty for CANopen Master");
		smartyDw249Button.addActionListener(this);

		speedyDw220v2Button = new JButton("dw220v2");
		speedyDw220v2Button.setToolTipText("Speedy for Modbus");
		speedyDw220v2Button.addActionListener(this);

		speedyDw221v2Button = new JButton("dw221v2");
		speedyDw221v2Button.setToolTipText("Speedy for PL");
		speedyDw221v2Button.addActionListener(this);

		speedyDw222v2Button = new JButton("dw222v2");
		speedyDw222v2Button.setToolTipText("Speedy for Optidrive E2");
		speedyDw222v2Button.addActionListener(this);

		speedyDw224v2Button = new JButton("dw224v2");
		speedyDw224v2Button.setToolTipText("Speedy for Optidrive P2");
		speedyDw224v2Button.addActionListener(this);

		speedyDw225v2Button = new JButton("dw225v2");
		speedyDw225v2Button.setToolTipText("Speedy for Yaskawa F7");
		speedyDw225v2Button.addActionListener(this);

		speedyDw227v2Button = new JButton("dw227v2");
		speedyDw227v2Button.setToolTipText("Speedy for JL");
		speedyDw227v2Button.addActionListener(this);

		speedyDw228Button = new JButton("dw228");
		speedyDw228Button.setToolTipText("Speedy for Optidrive E3");
		speedyDw228Button.addActionListener(this);

		speedyDw224SButton = new JButton("dw224S");
		speedyDw224SButton.setToolTipText("Speedy for SEW LTP-B");
		speedyDw224SButton.addActionListener(this);

		speedyDw229Button = new JButton("dw229");
		speedyDw229Button.setToolTipText("Speedy for CANopen Master");
		speedyDw229Button.addActionListener(this);

		// Product presets in one column: the Smarty group, a gap, the Speedy group, then Auto and
		// Reset pushed to the bottom by the glue.
		Box ddwBox = Box.createVerticalBox();
		ddwBox.add(smartyDw240Button);
		ddwBox.add(smartyDw244Button);
		ddwBox.add(smartyDw248Button);
		ddwBox.add(smartyDw244SButton);
		ddwBox.add(smartyDw249Button);
		ddwBox.add(Box.createVerticalStrut(10));
		ddwBox.add(speedyDw220v2Button);
		ddwBox.add(speedyDw221v2Button);
		ddwBox.add(speedyDw222v2Button);
		ddwBox.add(speedyDw224v2Button);
		ddwBox.add(speedyDw225v2Button);
		ddwBox.add(speedyDw227v2Button);
		ddwBox.add(speedyDw228Button);
		ddwBox.add(speedyDw224SButton);
		ddwBox.add(speedyDw229Button);
		ddwBox.add(Box.createVerticalGlue());
		ddwBox.add(autoButton);
		ddwBox.add(Box.createVerticalStrut(5));
		ddwBox.add(resetButton);
		ddwBox.add(Box.createVerticalStrut(5));

		presetAButton = new JButton("A");
		presetAButton.addActionListener(this);

		presetBButton = new JButton("B");
		presetBButton.addActionListener(this);

		presetCButton = new JButton("C");
		presetCButton.addActionListener(this);

		presetDButton = new JButton("D");
		presetDButton.addActionListener(this);

		presetMButton = new JButton("M");
		presetMButton.addActionListener(this);

		presetSButton = new JButton("S");
		presetSButton.addActionListener(this);

		presetXButton = new JButton("X");
		presetXButton.addActionListener(this);

		lib04Button = new JButton("-04");
		lib04Button.setToolTipText("ModbusTCP Slave");
		lib04Button.addActionListener(this);

		lib05Button = new JButton("-05");
		lib05Button.setToolTipText("Lib1 Process Control");
		lib05Button.addActionListener(this);

		lib06Button = new JButton("-06");
		lib06Button.setToolTipText("Lib2 Winder Control");
		lib06Button.addActionListener(this);

		lib10Button = new JButton("-10");
		lib10Button.setToolTipText("Lib3 Advanced Math");
		lib10Button.addActionListener(this);

		lib20Button = new JButton("-20");
		lib20Button.setToolTipText("ModbusRTU Slave");
		lib20Button.addActionListener(this);

		lib25Button = new JButton("-25");
		lib25Button.setToolTipText("EIP/PCCC Server");
		lib25Button.addActionListener(this);

		lib26Button = new JButton("-26");
		lib26Button.setToolTipText("savvyPanel");
		lib26Button.addActionListener(this);

		lib29Button = new JButton("-29");
		lib29Button.setToolTipText("Lib 6 Solar");
		// Enabled at start only when the firmware version is at least 0x2017; resetDefaults later
		// enables it together with the other library buttons.
		lib29Button.setEnabled(config.getFirmwareVersion() >= 0x2017);
		lib29Button.addActionListener(this);

		lib39Button = new JButton("-39");
		lib39Button.setToolTipText("Lib 9 Precision Motion");
		lib39Button.addActionListener(this);

		lib58Button = new JButton("-58");
		lib58Button.setToolTipText("ModbusRTU Master");
		lib58Button.addActionListener(this);

		Box libBox = Box.createVerticalBox();
		libBox.add(presetAButton);
		libBox.add(presetBButton);
		libBox.add(presetCButton);
		libBox.add(presetDButton);
		libBox.add(presetMButton);
		libBox.add(presetSButton);
		libBox.add(presetXButton);
		libBox.add(Box.createVerticalStrut(5));

		libBox.add(lib04Button);
		libBox.add(lib05Button);
		libBox.add(lib06Button);
		libBox.add(lib10Button);
		libBox.add(lib20Button);
		libBox.add(lib25Button);
		libBox.add(lib26Button);
		libBox.add(lib29Button);
		libBox.add(lib39Button);
		libBox.add(lib58Button);
		libBox.add(Box.createVerticalStrut(5));
		libBox.add(Box.createVerticalGlue());

		// Etched frame around both preset columns, with struts keeping them apart and off the
		// border.
		Box wrenchBox = Box.createHorizontalBox();
		wrenchBox.setBorder(BorderFactory.createEtchedBorder());

		wrenchBox.add(Box.createHorizontalStrut(5));
		wrenchBox.add(ddwBox);
		wrenchBox.add(Box.createHorizontalStrut(10));
		wrenchBox.add(libBox);
		wrenchBox.add(Box.createHorizontalStrut(5));

		// The current header values seed the controls. oid is also the fallback that is kept when
		// the owner field does not parse on OK.
		int cap = config.getCapabilityBits();
		int oid = config.getOwnerId();
		int extra = config.getExtraBits();

		// serial menu

		serialNoneRadio = new JRadioButton("EIA-485 None");
		serialModbusSlaveRadio = new JRadioButton("EIA-485 ModbusRTU Slave");
		serialModbusMasterRadio = new JRadioButton("EIA-485 ModbusRTU Master");
		serialOde2Radio = new JRadioButton("EIA-485 ODE2");
		serialOdpRadio = new JRadioButton("EIA-485 ODP");
		serialHvacRadio = new JRadioButton("EIA-485 Optidrive HVAC");
		serialYaskawaRadio = new JRadioButton("EIA-485 Yaskawa F7");
		serialModbus2Radio = new JRadioButton("EIA-485 Modbus2 (debug)");

		serialGroup = new ButtonGroup();
		serialGroup.add(serialNoneRadio);
		serialGroup.add(serialModbusSlaveRadio);
		serialGroup.add(serialModbusMasterRadio);
		serialGroup.add(serialOde2Radio);
		serialGroup.add(serialOdpRadio);
		serialGroup.add(serialHvacRadio);
		serialGroup.add(serialYaskawaRadio);
		serialGroup.add(serialModbus2Radio);

		// None is selected first as the default. In a ButtonGroup, setSelected(true) moves the
		// choice and setSelected(false) leaves it as it is, so if several tests on extra were
		// true, the last true one in this order would win.
		serialNoneRadio.setSelected(true);

		serialModbusSlaveRadio.setSelected(FbCapabilities.isSerialType1(extra));
		serialModbusMasterRadio
				.setSelected(FbCapabilities.isSerialType2(extra));
		serialOde2Radio.setSelected(FbCapabilities.isSerialType3(extra));
		serialOdpRadio.setSelected(FbCapabilities.isSerialType4(extra));
		serialHvacRadio.setSelected(FbCapabilities.isSerialType5(extra));

		serialYaskawaRadio.setSelected(FbCapabilities.isSerialType8(extra));
		serialModbus2Radio.setSelected(FbCapabilities.isSerialType6(extra));

		// PL / JL

		plxRadio = new JRadioButton("PL/X (503606 only)");
		jlxRadio = new JRadioButton("JL/X (503606 only)");

		variantGroup = new ButtonGroup();
		variantGroup.add(plxRadio);
		variantGroup.add(jlxRadio);

		// Bit 28 of extra selects JL/X; when it is clear PL/X is selected, so one of the pair is
		// always on.
		if ((extra & 0x10000000) != 0) {

			jlxRadio.setSelected(true);
		} else {

			plxRadio.setSelected(true);
		}

		// CANopen menu

		canNoneRadio = new JRadioButton("CANopen None");
		canP2Radio = new JRadioButton("CANopen Optidrive P2");
		canE3Radio = new JRadioButton("CANopen Optidrive E3");
		canSewRadio = new JRadioButton("CANopen SEW LTP-B");
		canGenericRadio = new JRadioButton("CANopen Generic Master");

		canGroup = new ButtonGroup();
		canGroup.add(canNoneRadio);
		canGroup.add(canP2Radio);
		canGroup.add(canE3Radio);
		canGroup.add(canSewRadio);
		canGroup.add(canGenericRadio);

		// Same pattern as the serial group: None by default, and the last true test wins.
		canNoneRadio.setSelected(true);
		canP2Radio.setSelected(FbCapabilities.isCanType1(extra));
		canE3Radio.setSelected(FbCapabilities.isCanType2(extra));
		canSewRadio.setSelected(FbCapabilities.isCanType3(extra));
		canGenericRadio.setSelected(FbCapabilities.isCanType4(extra));

		// misc menu

		modbusTcpCheck = new JCheckBox("ModbusTCP Slave",
				(extra & 0x80000000) != 0);
		eipPcccCheck = new JCheckBox("EIP/PCCC Server",
				(extra & 0x40000000) != 0);
		savvyPanelCheck = new JCheckBox("savvyPanel",
				(extra & 0x20000000) != 0);

		// extended firmware menu

		if (extendedFirmware) {

			// Starts at 0, which adds nothing if OK is pressed unchanged; the text is parsed as
			// hexadecimal.
			extFirmwareField = new JTextField("0", 6);
		}
		// Middle column: serial radios, the PL/JL pair, CAN radios, the protocol boxes and, when
		// requested, the hex field.
		Box serialBox = Box.createVerticalBox();
		serialBox.add(serialNoneRadio);
		serialBox.add(serialModbusSlaveRadio);
		serialBox.add(serialModbusMasterRadio);
		serialBox.add(serialOde2Radio);
		serialBox.add(serialOdpRadio);
		serialBox.add(serialHvacRadio);
		serialBox.add(serialYaskawaRadio);
		serialBox.add(serialModbus2Radio);
		serialBox.add(Box.createVerticalStrut(10));
		serialBox.add(plxRadio);
		serialBox.add(jlxRadio);
		serialBox.add(Box.createVerticalStrut(20));
		serialBox.add(canNoneRadio);
		serialBox.add(canP2Radio);
		serialBox.add(canE3Radio);
		serialBox.add(canSewRadio);
		serialBox.add(canGenericRadio);
		serialBox.add(Box.createVerticalStrut(10));
		serialBox.add(modbusTcpCheck);
		serialBox.add(eipPcccCheck);
		serialBox.add(Box.createVerticalStrut(10));
		serialBox.add(savvyPanelCheck);

		if (extendedFirmware) {

			serialBox.add(Box.createVerticalStrut(10));
			serialBox.add(extFirmwareField);
		}
		serialBox.add(Box.createVerticalGlue());

		JPanel oidBox = new JPanel();
		oidBox.add(new JLabel("Owner ID"));

		// Owner ID is shown in decimal and parsed as decimal on OK.
		ownerIdField = new JTextField(Integer.toString(oid), 6);
		oidBox.add(ownerIdField);

		Box libFeatures = Box.createVerticalBox();

		// one check box for each of the 15 feature bits

		for (i = 0; i < featureChecks.length; i++) {

			// Box i starts checked when bit i of the capability word is set; for example, cap 0x21
			// checks boxes 0 and 5. updateFeatureColor then shades only boxes 0, 4, 5 and 7.
			featureChecks[i] = new JCheckBox(FbCapabilities.describeFbLib(i),
					(cap & (1 << i)) != 0);
			featureChecks[i].addActionListener(this);
			libFeatures.add(featureChecks[i]);
			updateFeatureColor(i);
		}

		if (featureChecks[0].isSelected() == false) {

			featureChecks[0].setBackground(ViewUtils.COLOR_ORANGE);
		}
		if (featureChecks[4].isSelected() == true) {

			featureChecks[4].setBackground(ViewUtils.COLOR_ORANGE);
		}
		if (featureChecks[5].isSelected() == false) {

			featureChecks[5].setBackground(ViewUtils.COLOR_ORANGE);
		}
		if (featureChecks[7].isSelected() == true) {

			featureChecks[7].setBackground(ViewUtils.COLOR_ORANGE);
		}
		libFeatures.add(Box.createVerticalStrut(10));
		libFeatures.add(Box.createVerticalGlue());
		libFeatures.add(oidBox);

		Box inputBox = Box.createHorizontalBox();
		inputBox.add(wrenchBox);
		inputBox.add(Box.createHorizontalStrut(20));
		inputBox.add(serialBox);
		inputBox.add(Box.createHorizontalStrut(5));
		inputBox.add(libFeatures);
		inputBox.add(Box.createHorizontalGlue());

		// Blocks until the dialog closes, and the buttons call actionPerformed on this object
		// while it is open. Any result other than OK, including closing the window, writes nothing
		// and returns false.
		if (JOptionPane.showConfirmDialog(null, inputBox,
				"Modify dwM7 Capabilities", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg")) == JOptionPane.OK_OPTION) {

			// Rebuilds the capability word from the boxes: box i adds 1 << i, so boxes 0 and 5
			// give 0x21, and only bits 0 to 14 can be set.
			cap = 0;

			for (i = 0; i < featureChecks.length; i++) {

				if (featureChecks[i].isSelected()) {

					cap += 1 << i;
				}
			}

			// The if-else chain adds at most one serial code, and None adds nothing.
			variant = 0;

			if (serialModbusSlaveRadio.isSelected()) {

				variant += 0x10000;
			} else if (serialModbusMasterRadio.isSelected()) {

				variant += 0x20000;
			} else if (serialOde2Radio.isSelected()) {

				variant += 0x30000;
			} else if (serialOdpRadio.isSelected()) {

				variant += 0x40000;
			} else if (serialHvacRadio.isSelected()) {

				variant += 0x50000;
			} else if (serialYaskawaRadio.isSelected()) {

				variant += 0x80000;
			} else if (serialModbus2Radio.isSelected()) {

				variant += 0x60000;
			}
			if (jlxRadio.isSelected()) {

				variant += 0x10000000;
			}
			if (extendedFirmware) {

				// The field is read as hexadecimal. Text that is not a hex number adds no code.
				int ef = 0;
				try {
					ef = Integer.parseInt(extFirmwareField.getText(), 16);
				} catch (NumberFormatException ex) {
					// Ignore
				}

				// Keeps the code to 16 bits so that after the shift by 16 it fits the upper half
				// word; a negative entry such as -1 also falls back to 0.
				if ((ef < 0) || (ef > 0xffff)) {

					ef = 0;
				}
				// The OR merges the code into bits 16 to 31 on top of the serial and JL/X bits
				// already set. For example, code 1A with Modbus slave selected gives 0x1A0000 |
				// 0x10000 = 0x1B0000.
				variant = variant | (ef << 16);

				System.out.println("NOTE: added extended firmware code "
						+ Device.formatHexWord(ef) + " -> " + Device.formatHexWord(variant));
			}
			// The CAN code goes to bits 20 to 22, added after the extended code has been merged.
			if (canP2Radio.isSelected()) {

				variant += 0x100000;
			} else if (canE3Radio.isSelected()) {

				variant += 0x200000;
			} else if (canSewRadio.isSelected()) {

				variant += 0x300000;
			} else if (canGenericRadio.isSelected()) {

				variant += 0x400000;
			}
			// The flags take bits 31, 30 and 29. Adding 0x80000000 to an int sets the sign bit,
			// and the unsigned shifts below carry it into the top byte.
			if (modbusTcpCheck.isSelected()) {

				variant += 0x80000000;
			}
			if (eipPcccCheck.isSelected()) {

				variant += 0x40000000;
			}
			if (savvyPanelCheck.isSelected()) {

				variant += 0x20000000;
			}
			try {
				// Decimal owner ID: values outside 0 to 32767 become 0, and text that does not
				// parse leaves oid at the value read from the device.
				oid = Integer.parseInt(ownerIdField.getText());

				if ((oid < 0) || (oid > 32767))
					oid = 0;
			} catch (NumberFormatException ex) {
				// Ignore
			}
			// Header layout, big-endian: bytes 0 and 1 hold the capability word, 2 and 3 the owner
			// ID, 4 and 5 zero, and 6 and 7 the upper 16 bits of variant. For example, Modbus
			// slave, CAN E3 and ModbusTCP give variant 0x80210000, so byte 6 is 0x80 and byte 7 is
			// 0x21. The low 16 bits of variant are not written, and no code above sets them.
			byte[] inBuf = new byte[8];
			inBuf[0] = (byte) (cap >>> 8);
			inBuf[1] = (byte) cap;
			inBuf[2] = (byte) (oid >>> 8);
			inBuf[3] = (byte) oid;
			inBuf[4] = (byte) 0;
			inBuf[5] = (byte) 0;
			inBuf[6] = (byte) (variant >>> 24);
			inBuf[7] = (byte) (variant >>> 16);

			// Hands the eight bytes to the device's firmware object before reporting success.
			config.firmware.writeHeader(inBuf);

			return true;
		} else {

			return false;
		}
	}

	/**
	 * Dispatches on the event source with one if-else chain, so at most one branch runs per event;
	 * feature boxes other than 0, 4, 5 and 7 fall through and do nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		if (e.getSource() == resetButton) {

			resetDefaults();
		} else if (e.getSource() == autoButton) {

			// Auto starts from full defaults and then narrows them to the hardware model.
			resetDefaults();
			applyFirmwareState();
		} else if (e.getSource() == smartyDw240Button) {

			// Smarty presets reset everything, choose a CAN radio (dw240 keeps CAN None) and lock
			// all product presets until Reset or Auto.
			resetDefaults();
			disableAllPresets();
		} else if (e.getSource() == smartyDw244Button) {

			resetDefaults();
			canP2Radio.setSelected(true);
			disableAllPresets();
		} else if (e.getSource() == smartyDw248Button) {

			resetDefaults();
			canE3Radio.setSelected(true);
			disableAllPresets();
		} else if (e.getSource() == smartyDw244SButton) {

			resetDefaults();
			canSewRadio.setSelected(true);
			disableAllPresets();
		} else if (e.getSource() == smartyDw249Button) {

			resetDefaults();
			canGenericRadio.setSelected(true);
			disableAllPresets();
		} else if (e.getSource() == speedyDw220v2Button) {

			// Speedy presets start from applyLibDefaults, which already turns on savvyPanel and
			// ModbusTCP, then pick one serial, PL/JL or CAN choice.
			applyLibDefaults();
			serialModbusMasterRadio.setSelected(true);
		} else if (e.getSource() == speedyDw221v2Button) {

			applyLibDefaults();
			plxRadio.setSelected(true);
		} else if (e.getSource() == speedyDw222v2Button) {

			applyLibDefaults();
			serialOde2Radio.setSelected(true);
		} else if (e.getSource() == speedyDw224v2Button) {

			applyLibDefaults();
			canP2Radio.setSelected(true);
		} else if (e.getSource() == speedyDw225v2Button) {

			applyLibDefaults();
			serialYaskawaRadio.setSelected(true);
		} else if (e.getSource() == speedyDw227v2Button) {

			applyLibDefaults();
			jlxRadio.setSelected(true);
		} else if (e.getSource() == speedyDw228Button) {

			applyLibDefaults();
			canE3Radio.setSelected(true);
		} else if (e.getSource() == speedyDw224SButton) {

			applyLibDefaults();
			canSewRadio.setSelected(true);
		} else if (e.getSource() == speedyDw229Button) {

			applyLibDefaults();
			canGenericRadio.setSelected(true);
		} else if (e.getSource() == presetAButton) {

			// Presets A to D build on each other. A clears EIP/PCCC and features 1, 2, 3, 6, 8 and
			// 9; B adds EIP/PCCC and feature 1; C adds features 2 and 9; D adds 3 and 6. All four
			// leave feature 8 clear and do not touch the radios or the other feature boxes.
			savvyPanelCheck.setSelected(true);
			modbusTcpCheck.setSelected(true);
			eipPcccCheck.setSelected(false);
			featureChecks[1].setSelected(false);
			featureChecks[2].setSelected(false);
			featureChecks[3].setSelected(false);
			featureChecks[6].setSelected(false);
			featureChecks[8].setSelected(false);
			featureChecks[9].setSelected(false);
		} else if (e.getSource() == presetBButton) {

			savvyPanelCheck.setSelected(true);
			modbusTcpCheck.setSelected(true);
			eipPcccCheck.setSelected(true);
			featureChecks[1].setSelected(true);
			featureChecks[2].setSelected(false);
			featureChecks[3].setSelected(false);
			featureChecks[6].setSelected(false);
			featureChecks[8].setSelected(false);
			featureChecks[9].setSelected(false);
		} else if (e.getSource() == presetCButton) {

			savvyPanelCheck.setSelected(true);
			modbusTcpCheck.setSelected(true);
			eipPcccCheck.setSelected(true);
			featureChecks[1].setSelected(true);
			featureChecks[2].setSelected(true);
			featureChecks[3].setSelected(false);
			featureChecks[6].setSelected(false);
			featureChecks[8].setSelected(false);
			featureChecks[9].setSelected(true);
		} else if (e.getSource() == presetDButton) {

			savvyPanelCheck.setSelected(true);
			modbusTcpCheck.setSelected(true);
			eipPcccCheck.setSelected(true);
			featureChecks[1].setSelected(true);
			featureChecks[2].setSelected(true);
			featureChecks[3].setSelected(true);
			featureChecks[6].setSelected(true);
			featureChecks[8].setSelected(false);
			featureChecks[9].setSelected(true);
		} else if (e.getSource() == presetMButton) {

			// M, S and X only move the serial selection.
			serialModbusMasterRadio.setSelected(true);
		} else if (e.getSource() == presetSButton) {

			serialModbusSlaveRadio.setSelected(true);
		} else if (e.getSource() == presetXButton) {

			serialNoneRadio.setSelected(true);
		} else if (e.getSource() == lib04Button) {

			// Each library button sets what it stands for and then disables itself. -06 sets
			// feature 1 as well as 2, the same box that -05 sets.
			modbusTcpCheck.setSelected(true);
			lib04Button.setEnabled(false);
		} else if (e.getSource() == lib05Button) {

			featureChecks[1].setSelected(true);
			lib05Button.setEnabled(false);
		} else if (e.getSource() == lib06Button) {

			featureChecks[1].setSelected(true);
			featureChecks[2].setSelected(true);
			lib06Button.setEnabled(false);
		} else if (e.getSource() == lib10Button) {

			featureChecks[3].setSelected(true);
			lib10Button.setEnabled(false);
		} else if (e.getSource() == lib20Button) {

			// -20 and -58 pick different radios in the one serial group, so pressing either one
			// disables both.
			serialModbusSlaveRadio.setSelected(true);
			lib20Button.setEnabled(false);
			lib58Button.setEnabled(false);
		} else if (e.getSource() == lib25Button) {

			eipPcccCheck.setSelected(true);
			lib25Button.setEnabled(false);
		} else if (e.getSource() == lib26Button) {

			savvyPanelCheck.setSelected(true);
			lib26Button.setEnabled(false);
		} else if (e.getSource() == lib29Button) {

			featureChecks[6].setSelected(true);
			lib29Button.setEnabled(false);
		} else if (e.getSource() == lib39Button) {

			featureChecks[9].setSelected(true);
			lib39Button.setEnabled(false);
		} else if (e.getSource() == lib58Button) {

			serialModbusMasterRadio.setSelected(true);
			lib20Button.setEnabled(false);
			lib58Button.setEnabled(false);
		} else if (e.getSource() == featureChecks[0]) {

			// Only boxes 0, 4, 5 and 7 change colour when clicked.
			updateFeatureColor(0);
		} else if (e.getSource() == featureChecks[4]) {

			updateFeatureColor(4);
		} else if (e.getSource() == featureChecks[5]) {

			updateFeatureColor(5);
		} else if (e.getSource() == featureChecks[7]) {

			updateFeatureColor(7);
		}
	}

	/**
	 * Shades a box orange and opaque when it differs from the state resetDefaults gives it. Boxes
	 * 0 and 5 are checked by default and go orange when cleared; boxes 4 and 7 are cleared by
	 * default and go orange when checked. Opaque makes the fill visible, and the white branch
	 * turns it off again. Any other index is ignored.
	 */
	private void updateFeatureColor(int u) {

		if (u == 0) {

			if (featureChecks[0].isSelected()) {

				featureChecks[0].setBackground(Color.WHITE);
				featureChecks[0].setOpaque(false);
			} else {

				featureChecks[0].setBackground(ViewUtils.COLOR_ORANGE);
				featureChecks[0].setOpaque(true);
			}
		} else if (u == 4) {

			if (featureChecks[4].isSelected()) {

				featureChecks[4].setBackground(ViewUtils.COLOR_ORANGE);
				featureChecks[4].setOpaque(true);
			} else {

				featureChecks[4].setBackground(Color.WHITE);
				featureChecks[4].setOpaque(false);
			}
		} else if (u == 5) {

			if (featureChecks[5].isSelected()) {

				featureChecks[5].setBackground(Color.WHITE);
				featureChecks[5].setOpaque(false);
			} else {

				featureChecks[5].setBackground(ViewUtils.COLOR_ORANGE);
				featureChecks[5].setOpaque(true);
			}
		} else if (u == 7) {

			if (featureChecks[7].isSelected()) {

				featureChecks[7].setBackground(ViewUtils.COLOR_ORANGE);
				featureChecks[7].setOpaque(true);
			} else {

				featureChecks[7].setBackground(Color.WHITE);
				featureChecks[7].setOpaque(false);
			}
		}
	}

	/**
	 * Enables only the product presets that fit the hardware model in the option bits (the low 12
	 * bits and bits 16-19, as Dwm7Device's model names), and locks the groups that hardware cannot
	 * use. Unknown values fall back to full defaults with everything enabled.
	 */
	private void applyFirmwareState() {

		// The mask keeps bits 0 to 11 and 16 to 19. For example, option bits 0x12474 become
		// 0x10474, which lands in the branch that enables dw240 to dw244S. Every case sets all
		// fourteen product buttons explicitly.
		switch (config.getOptionBits() & 0x0F0FFF) {

		case 0x71:

			smartyDw240Button.setEnabled(false);
			smartyDw244Button.setEnabled(false);
			smartyDw248Button.setEnabled(false);
			smartyDw244SButton.setEnabled(false);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(false);
			speedyDw221v2Button.setEnabled(true);
			speedyDw222v2Button.setEnabled(false);
			speedyDw224v2Button.setEnabled(false);
			speedyDw225v2Button.setEnabled(false);
			speedyDw227v2Button.setEnabled(true);
			speedyDw228Button.setEnabled(false);
			speedyDw224SButton.setEnabled(false);
			speedyDw229Button.setEnabled(false);
			// The lock helpers also force None on the groups they disable, so the written variant
			// carries no code for those groups.
			disableSerialGroup();
			disableCanGroup();
			break;

		case 0x72:

			smartyDw240Button.setEnabled(false);
			smartyDw244Button.setEnabled(false);
			smartyDw248Button.setEnabled(false);
			smartyDw244SButton.setEnabled(false);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(true);
			speedyDw221v2Button.setEnabled(false);
			speedyDw222v2Button.setEnabled(true);
			speedyDw224v2Button.setEnabled(false);
			speedyDw225v2Button.setEnabled(true);
			speedyDw227v2Button.setEnabled(false);
			speedyDw228Button.setEnabled(false);
			speedyDw224SButton.setEnabled(false);
			speedyDw229Button.setEnabled(false);
			disableCanGroup();
			disableVariantGroup();
			break;

		case 0x73:

			smartyDw240Button.setEnabled(false);
			smartyDw244Button.setEnabled(false);
			smartyDw248Button.setEnabled(false);
			smartyDw244SButton.setEnabled(false);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(false);
			speedyDw221v2Button.setEnabled(false);
			speedyDw222v2Button.setEnabled(false);
			speedyDw224v2Button.setEnabled(true);
			speedyDw225v2Button.setEnabled(false);
			speedyDw227v2Button.setEnabled(false);
			speedyDw228Button.setEnabled(true);
			speedyDw224SButton.setEnabled(true);
			speedyDw229Button.setEnabled(false);
			disableSerialGroup();
			disableVariantGroup();
			break;

		case 0xa74:

			smartyDw240Button.setEnabled(true);
			smartyDw244Button.setEnabled(false);
			smartyDw248Button.setEnabled(false);
			smartyDw244SButton.setEnabled(false);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(false);
			speedyDw221v2Button.setEnabled(false);
			speedyDw222v2Button.setEnabled(false);
			speedyDw224v2Button.setEnabled(false);
			speedyDw225v2Button.setEnabled(false);
			speedyDw227v2Button.setEnabled(false);
			speedyDw228Button.setEnabled(false);
			speedyDw224SButton.setEnabled(false);
			speedyDw229Button.setEnabled(false);
			disableSerialGroup();
			disableCanGroup();
			disableVariantGroup();
			break;

		case 0x10174:
		case 0x10474:
		case 0x10574:
		case 0x10974:

		case 0x20174:
		case 0x20474:
		case 0x20574:
		case 0x20974:

		case 0x50174:
		case 0x50474:
		case 0x50574:
		case 0x50974:
			// Twelve values share this branch: dw240 to dw244S are enabled, dw249 and all Speedy
			// presets are disabled, and only PL/JL is locked.
			smartyDw240Button.setEnabled(true);
			smartyDw244Button.setEnabled(true);
			smartyDw248Button.setEnabled(true);
			smartyDw244SButton.setEnabled(true);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(false);
			speedyDw221v2Button.setEnabled(false);
			speedyDw222v2Button.setEnabled(false);
			speedyDw224v2Button.setEnabled(false);
			speedyDw225v2Button.setEnabled(false);
			speedyDw227v2Button.setEnabled(false);
			speedyDw228Button.setEnabled(false);
			speedyDw224SButton.setEnabled(false);
			speedyDw229Button.setEnabled(false);
			disableVariantGroup();
			break;

		case 0x10274:
		case 0x20274:
		case 0x50274:

			// Sets the same states as the branch above for three more values.
			smartyDw240Button.setEnabled(true);
			smartyDw244Button.setEnabled(true);
			smartyDw248Button.setEnabled(true);
			smartyDw244SButton.setEnabled(true);
			smartyDw249Button.setEnabled(false);
			speedyDw220v2Button.setEnabled(false);
			speedyDw221v2Button.setEnabled(false);
			speedyDw222v2Button.setEnabled(false);
			speedyDw224v2Button.setEnabled(false);
			speedyDw225v2Button.setEnabled(false);
			speedyDw227v2Button.setEnabled(false);
			speedyDw228Button.setEnabled(false);
			speedyDw224SButton.setEnabled(false);
			speedyDw229Button.setEnabled(false);
			disableVariantGroup();
			break;

		default:

			// Unknown models get full defaults, repeating what Auto did just before the switch.
			resetDefaults();
			break;
		}
	}

	/**
	 * Returns the form to its baseline: groups enabled with None chosen, the three protocol boxes
	 * off, only features 0 and 5 checked, owner ID 0, and every preset and library button enabled.
	 * The PL/JL selection stays as it was; only its radios are enabled again.
	 */
	private void resetDefaults() {

		setGroupEnabled(serialGroup, true);

		serialNoneRadio.setSelected(true);

		setGroupEnabled(canGroup, true);

		canNoneRadio.setSelected(true);

		modbusTcpCheck.setSelected(false);

		eipPcccCheck.setSelected(false);

		savvyPanelCheck.setSelected(false);

		setGroupEnabled(variantGroup, true);

		for (int i = 0; i < featureChecks.length; i++) {

			featureChecks[i].setSelected(false);
		}
		// Features 0 and 5 are the defaults, which is why updateFeatureColor flags them when they
		// are cleared.
		featureChecks[0].setSelected(true);
		featureChecks[5].setSelected(true);
		ownerIdField.setText("0");

		smartyDw240Button.setEnabled(true);
		smartyDw244Button.setEnabled(true);
		smartyDw248Button.setEnabled(true);
		smartyDw244SButton.setEnabled(true);
		smartyDw249Button.setEnabled(true);

		speedyDw220v2Button.setEnabled(true);
		speedyDw221v2Button.setEnabled(true);
		speedyDw222v2Button.setEnabled(true);
		speedyDw224v2Button.setEnabled(true);
		speedyDw225v2Button.setEnabled(true);
		speedyDw227v2Button.setEnabled(true);
		speedyDw228Button.setEnabled(true);
		speedyDw224SButton.setEnabled(true);
		speedyDw229Button.setEnabled(true);

		lib04Button.setEnabled(true);
		lib05Button.setEnabled(true);
		lib06Button.setEnabled(true);
		lib10Button.setEnabled(true);
		lib20Button.setEnabled(true);
		lib25Button.setEnabled(true);
		lib26Button.setEnabled(true);
		lib29Button.setEnabled(true);
		lib39Button.setEnabled(true);
		lib58Button.setEnabled(true);
	}

	/**
	 * Locks the fourteen product buttons but leaves Auto, Reset, the letter presets and the
	 * library buttons alone.
	 */
	private void disableAllPresets() {

		smartyDw240Button.setEnabled(false);
		smartyDw244Button.setEnabled(false);
		smartyDw248Button.setEnabled(false);
		smartyDw244SButton.setEnabled(false);
		smartyDw249Button.setEnabled(false);

		speedyDw220v2Button.setEnabled(false);
		speedyDw221v2Button.setEnabled(false);
		speedyDw222v2Button.setEnabled(false);
		speedyDw224v2Button.setEnabled(false);
		speedyDw225v2Button.setEnabled(false);
		speedyDw227v2Button.setEnabled(false);
		speedyDw228Button.setEnabled(false);
		speedyDw224SButton.setEnabled(false);
		speedyDw229Button.setEnabled(false);
	}

	/**
	 * Selects None before disabling so the locked group keeps no other choice, and disables -20
	 * and -58 because each of them selects a serial radio.
	 */
	private void disableSerialGroup() {

		serialNoneRadio.setSelected(true);

		setGroupEnabled(serialGroup, false);

		lib20Button.setEnabled(false);
		lib58Button.setEnabled(false);
	}

	/**
	 * The same lock for CAN; no library button selects a CAN radio, so no button is disabled here.
	 */
	private void disableCanGroup() {

		canNoneRadio.setSelected(true);

		setGroupEnabled(canGroup, false);
	}

	/**
	 * Unlike the other locks, this keeps the current PL/JL selection, so the JL/X bit is still
	 * written as chosen.
	 */
	private void disableVariantGroup() {

		setGroupEnabled(variantGroup, false);
	}

	/**
	 * Baseline for Speedy presets: a full reset, then savvyPanel and ModbusTCP turned on with
	 * their -26 and -04 buttons disabled as if pressed, and all product presets locked.
	 */
	private void applyLibDefaults() {

		resetDefaults();

		savvyPanelCheck.setSelected(true);
		lib04Button.setEnabled(false);
		modbusTcpCheck.setSelected(true);
		lib26Button.setEnabled(false);
		disableAllPresets();
	}

	/**
	 * Casts each member to JRadioButton; every group in this class holds only radios, and any
	 * other kind of member would throw ClassCastException.
	 */
	@SuppressWarnings("rawtypes")
	private void setGroupEnabled(ButtonGroup bg, boolean mode) {

		Enumeration e = bg.getElements();

		while (e.hasMoreElements()) {

			((JRadioButton) e.nextElement()).setEnabled(mode);
		}
	}
}
