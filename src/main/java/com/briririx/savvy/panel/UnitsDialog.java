/*
 * Modal dialog that defines a base unit plus up to three alternates and stores them as an encoded
 * byte spec in a tile of a device's user data. Its three tabs offer a fixed preset, a tailored
 * group picked from one unit category, or a custom group typed as names with scaler and offset;
 * the showing tab decides which inputs buildUnitsSpec reads. Checkbox handlers keep alternate 3
 * checked only while alternate 2 is, repacking as rows appear or hide. On OK, submit writes the
 * spec to the chosen device, commits and fires an event.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Unit;
import com.briririx.savvy.BaseUnit;
import com.briririx.savvy.UnitCategory;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class UnitsDialog extends JDialog implements ActionListener {

	/**
	 * When null the dialog creates a new tile; otherwise it replaces this tile's data, and the
	 * device combo is fixed to the tile's device.
	 */
	private UserData.PanelTileD tile;
	private String    panelName;
	/**
	 * Position of a new tile; these three values are read only when tile is null.
	 */
	private int       pageIndex;
	private int       colIndex;
	private int       rowIndex;

	private JTabbedPane  tabbedPane;
	private JComboBox    presetCombo;
	private JLabel       presetLabel;
	private JComboBox    unitsTypeCombo;
	private JComboBox    baseUnitCombo;
	private JTextField   baseUnitScaleField;
	private JComboBox    alt1Combo;
	private JTextField   alt1ScaleField;
	private JCheckBox    alt2Check;
	private JComboBox    alt2Combo;
	private JTextField   alt2ScaleField;
	private JCheckBox    alt3Check;
	private JComboBox    alt3Combo;
	private JTextField   alt3ScaleField;

	private JTextField   customNameField;
	private JTextField   customAlt1NameField;
	private JTextField   customAlt1ScalerField;
	private JTextField   customAlt1OffsetField;

	private JCheckBox    customAlt2Check;
	private JTextField   customAlt2NameField;
	private JTextField   customAlt2ScalerField;
	private JTextField   customAlt2OffsetField;

	private JCheckBox    customAlt3Check;
	private JTextField   customAlt3NameField;
	private JTextField   customAlt3ScalerField;
	private JTextField   customAlt3OffsetField;

	private JComboBox    deviceCombo;
	private JButton      cancelButton;
	private JButton      okButton;

	/**
	 * Groups offered on the common tab; the combo shows the first one until the user picks
	 * another.
	 */
	private static final UnitGroup[] PRESETS = {
		new UnitGroup(Unit.PRESET1_BASE,
		                new Unit[] { Unit.PRESET1_ALT1 }),
		new UnitGroup(Unit.PRESET2_BASE,
		                new Unit[] { Unit.PRESET2_ALT1, Unit.PRESET2_ALT2 }),
		new UnitGroup(Unit.PRESET3_BASE,
		                new Unit[] { Unit.PRESET3_ALT1, Unit.PRESET3_ALT2, Unit.PRESET3_ALT3 }),
		new UnitGroup(Unit.PRESET4_BASE,
		                new Unit[] { Unit.PRESET4_ALT1 }),
	};

	/**
	 * Passes a null tile, so OK creates a new tile at the given page, column and row.
	 */
	public UnitsDialog(Frame frame, String panelName, int pageIndex, int colIndex, int rowIndex) {
		this(frame, null, panelName, pageIndex, colIndex, rowIndex);
	}

	public UnitsDialog(Frame frame, UserData.PanelTileD tile,
	                   String panelName, int pageIndex, int colIndex, int rowIndex) {
		super(frame);
		this.tile        = tile;
		this.panelName   = panelName;
		this.pageIndex   = pageIndex;
		this.colIndex    = colIndex;
		this.rowIndex    = rowIndex;

		// Because the dialog is modal and setVisible(true) is the constructor's last step, the
		// constructor returns only after the dialog has been closed.
		setModal(true);
		setResizable(false);
		setTitle(Toolbox.getString("TITLE_CREATE_UNITS_TILE"));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setBackground(ViewUtils.DISABLED_BACKGROUND);

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		// One constraints object is reused for all three grids, so gridx and gridy are reset at
		// the start of each panel while the 5-pixel insets carry over.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.gridx = 0;
		c.gridy = 0;
		presetCombo = new JComboBox(PRESETS);
		presetCombo.addActionListener(UnitsDialog.this);
		topPanel.add(presetCombo, c);
		c.gridy = 1;
		presetLabel = new JLabel();
		topPanel.add(presetLabel, c);


		// Tailored units

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new GridBagLayout());
		c.gridx = 0;
		c.gridy = 0;
		centerPanel.add(new JLabel("Units Type"), c);
		c.gridx = 1;

		unitsTypeCombo = new JComboBox(Unit.categories);
		unitsTypeCombo.setMaximumRowCount(20);
		unitsTypeCombo.addActionListener(UnitsDialog.this);
		centerPanel.add(unitsTypeCombo, c);
		c.gridx = 0;
		c.gridy = 1;
		centerPanel.add(new JLabel("Base Unit"), c);
		c.gridx = 1;

		baseUnitCombo = new JComboBox();
		baseUnitCombo.addActionListener(UnitsDialog.this);
		centerPanel.add(baseUnitCombo, c);
		c.gridx = 2;

		baseUnitScaleField = new JTextField(12);
		centerPanel.add(baseUnitScaleField, c);
		c.gridx = 0;
		c.gridy = 2;
		centerPanel.add(new JLabel("Alternate 1"), c);
		c.gridx = 1;

		alt1Combo = new JComboBox();
		alt1Combo.addActionListener(UnitsDialog.this);
		centerPanel.add(alt1Combo, c);
		c.gridx = 2;

		alt1ScaleField = new JTextField(12);
		centerPanel.add(alt1ScaleField, c);
		c.gridx = 0;
		c.gridy = 3;

		alt2Check = new JCheckBox("Alternate 2");
		alt2Check.addActionListener(UnitsDialog.this);
		centerPanel.add(alt2Check, c);
		c.gridx = 1;

		alt2Combo = new JComboBox();
		alt2Combo.addActionListener(UnitsDialog.this);
		centerPanel.add(alt2Combo, c);
		c.gridx = 2;

		alt2ScaleField = new JTextField(12);
		centerPanel.add(alt2ScaleField, c);
		c.gridx = 0;
		c.gridy = 4;

		alt3Check = new JCheckBox("Alternate 3");
		alt3Check.addActionListener(UnitsDialog.this);
		centerPanel.add(alt3Check, c);
		c.gridx = 1;

		alt3Combo = new JComboBox();
		alt3Combo.addActionListener(UnitsDialog.this);
		centerPanel.add(alt3Combo, c);
		c.gridx = 2;

		alt3ScaleField = new JTextField(12);
		centerPanel.add(alt3ScaleField, c);

		// custom units
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		bottomPanel.add(new JLabel("Name"), c);
		c.gridx = 2;
		bottomPanel.add(new JLabel("Scaler"), c);
		c.gridx = 3;
		bottomPanel.add(new JLabel("Offset"), c);
		c.gridx = 0;
		c.gridy = 1;
		bottomPanel.add(new JLabel("Base Unit"), c);
		c.gridx = 1;

		customNameField = new JTextField(12);
		bottomPanel.add(customNameField, c);
		c.gridx = 0;
		c.gridy = 2;
		bottomPanel.add(new JLabel("Alternate 1"), c);
		c.gridx = 1;

		customAlt1NameField = new JTextField(12);
		bottomPanel.add(customAlt1NameField, c);
		c.gridx = 2;

		customAlt1ScalerField = new JTextField(9);
		// Scaler 1.0 and offset 0.0 are the starting values for every custom alternate row until
		// the user edits them.
		customAlt1ScalerField.setText("1.0");
		bottomPanel.add(customAlt1ScalerField, c);
		c.gridx = 3;

		customAlt1OffsetField = new JTextField(9);
		customAlt1OffsetField.setText("0.0");
		bottomPanel.add(customAlt1OffsetField, c);
		c.gridx = 0;
		c.gridy = 4;

		customAlt2Check = new JCheckBox("Alternate 2");
		customAlt2Check.addActionListener(UnitsDialog.this);
		bottomPanel.add(customAlt2Check, c);
		c.gridx = 1;

		customAlt2NameField = new JTextField(12);
		bottomPanel.add(customAlt2NameField, c);
		c.gridx = 2;

		customAlt2ScalerField = new JTextField(9);
		customAlt2ScalerField.setText("1.0");
		bottomPanel.add(customAlt2ScalerField, c);
		c.gridx = 3;

		customAlt2OffsetField = new JTextField(9);
		customAlt2OffsetField.setText("0.0");
		bottomPanel.add(customAlt2OffsetField, c);
		c.gridx = 0;
		c.gridy = 5;

		customAlt3Check = new JCheckBox("Alternate 3");
		customAlt3Check.addActionListener(UnitsDialog.this);
		bottomPanel.add(customAlt3Check, c);
		c.gridx = 1;

		customAlt3NameField = new JTextField(12);
		bottomPanel.add(customAlt3NameField, c);
		c.gridx = 2;

		customAlt3ScalerField = new JTextField(9);
		customAlt3ScalerField.setText("1.0");
		bottomPanel.add(customAlt3ScalerField, c);
		c.gridx = 3;

		customAlt3OffsetField = new JTextField(9);
		customAlt3OffsetField.setText("0.0");
		bottomPanel.add(customAlt3OffsetField, c);

		// 'tabbed pane'
		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("common", topPanel);
		tabbedPane.addTab("tailored", centerPanel);
		tabbedPane.addTab("custom", bottomPanel);

		// bottom panel
		JLabel deviceLabel = new JLabel("device");
		deviceCombo  = new JComboBox();
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(UnitsDialog.this);
		okButton     = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(UnitsDialog.this);
		getRootPane().setDefaultButton(okButton);

		Box bottomRow = new Box(BoxLayout.X_AXIS);
		bottomRow.add(deviceLabel);
		bottomRow.add(Box.createHorizontalStrut(5));
		bottomRow.add(deviceCombo);
		bottomRow.add(Box.createHorizontalStrut(5));
		bottomRow.add(Box.createHorizontalGlue());
		bottomRow.add(cancelButton);
		bottomRow.add(Box.createHorizontalStrut(5));
		bottomRow.add(okButton);
		bottomRow.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		Container parent = getContentPane();
		parent.setLayout(new BorderLayout());
		parent.add(tabbedPane, BorderLayout.CENTER);
		parent.add(bottomRow,  BorderLayout.SOUTH);

		// Order matters: updateUnitsType fills the unit combos before updateAlt2 and updateAlt3
		// read their selections, and the check handlers hide the unchecked rows before the final
		// pack sizes the dialog.
		updatePresetLabel();
		updateUnitsType();
		updateAlt2();
		updateAlt3();
		updateCustomAlt2();
		updateCustomAlt3();
		populateDevices(tile==null?null:tile.getDevice());

		pack();
		ViewUtils.centerOn(UnitsDialog.this, frame);
		setVisible(true);
	}

	/**
	 * Fills the device combo with the devices that pass the flag check, in directory sort order,
	 * and preselects the one with the lowest load below 1.0. For example, loads 0.7, 0.4 and 0.9
	 * select the 0.4 device, and if every load is 1.0 or more nothing is selected. A suggested
	 * device, as when editing a tile, is selected instead and the combo is disabled so the tile
	 * stays on its device.
	 */
	private void populateDevices(Device suggestion) {
		deviceCombo.removeAllItems();
		boolean firstTile=PanelData.getVisibleTiles().isEmpty();
		double bestCpu=1.0;
		Device best=null;
		List list=Directory.getDeviceList();
		Collections.sort(list, Directory.getSortComparator());
		Iterator i=list.iterator();
		while (i.hasNext()) {
			Device device=(Device)i.next();
			// With no visible tiles yet, compatibility is tested without a panel name.
			if (device.isDeviceFlagged(firstTile?null:panelName)) {
				deviceCombo.addItem(device);
				double v=device.getUserData().getLoad();
				// Strict less-than keeps the earlier device in sort order when two share the
				// lowest load.
				if (v<bestCpu) {
					bestCpu=v;
					best=device;
				}
			}
		}
		// Select an appropriate default device,
		// so the dialog is ready for an OK in the common case.
		if (suggestion==null) {
			deviceCombo.setSelectedItem(best);
		} else {
			deviceCombo.setSelectedItem(suggestion);
			deviceCombo.setEnabled(false);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			// The dialog stays open when submit fails, so the user can correct the input after the
			// error has been shown.
			if (submit()) {
				dispose();
			}
		} else if (source == presetCombo) {
			updatePresetLabel();
		} else if (source == customAlt2Check) {
			updateCustomAlt2();
		} else if (source == customAlt3Check) {
			updateCustomAlt3();
		} else if (source == unitsTypeCombo) {
			updateUnitsType();
		} else if (source == baseUnitCombo) {
			updateBaseUnit();
		} else if (source == alt1Combo) {
			updateAlt1Unit();
		} else if (source == alt2Check) {
			updateAlt2();
		} else if (source == alt2Combo) {
			updateAlt2Unit();
		} else if (source == alt3Check) {
			updateAlt3();
		} else if (source == alt3Combo) {
			updateAlt3Unit();
		} else {
			throw new RuntimeException("unhandled Action in UnitsDialog: "+source);
		}
	}

	private void updatePresetLabel() {
		UnitGroup preset = (UnitGroup) presetCombo.getSelectedItem();
		presetLabel.setText(preset.getLabel());

	}

	/**
	 * Rebuilds all four unit combos from the chosen category's units and refreshes their name
	 * fields. Index 1 is selected for alternate 1, so each category needs at least two units.
	 * Alternates 2 and 3 take indexes 2 and 3 only when the list is long enough; otherwise they
	 * keep the model's first item.
	 */
	private void updateUnitsType() {
		Unit[] units = ((UnitCategory) unitsTypeCombo.getSelectedItem()).getAllUnits();
		baseUnitCombo.setModel(new DefaultComboBoxModel(units));
		updateBaseUnit();
		alt1Combo.setModel(new DefaultComboBoxModel(units));
		alt1Combo.setSelectedIndex(1);
		updateAlt1Unit();
		alt2Combo.setModel(new DefaultComboBoxModel(units));
		if (alt2Combo.getItemCount() >= 3) {
			alt2Combo.setSelectedIndex(2);
		}
		updateAlt2Unit();
		alt3Combo.setModel(new DefaultComboBoxModel(units));
		if (alt3Combo.getItemCount() >= 4) {
			alt3Combo.setSelectedIndex(3);
		}
		updateAlt3Unit();
	}

	/**
	 * Shows the selected unit's name in the field beside the base combo, looking the unit up by
	 * index in the current category.
	 */
	private void updateBaseUnit() {
		Unit unit = ((UnitCategory) unitsTypeCombo.getSelectedItem()).
			getUnit(baseUnitCombo.getSelectedIndex());
		baseUnitScaleField.setText(unit.name);
	}

	private void updateAlt1Unit() {
		Unit unit = ((UnitCategory) unitsTypeCombo.getSelectedItem()).
			getUnit(alt1Combo.getSelectedIndex());
		alt1ScaleField.setText(unit.name);
	}

	/**
	 * Unchecking alternate 2 also unchecks alternate 3, since a third alternate needs a second.
	 * setSelected fires no ActionEvent, so updateAlt3 is called directly. It then sees alternate 3
	 * unchecked and does not call back here, so the two methods cannot loop.
	 */
	private void updateAlt2() {
		boolean selected = alt2Check.isSelected();
		if (!selected) {
			alt3Check.setSelected(false);
			updateAlt3();
		}
		alt2Combo.setVisible(selected);
		alt2ScaleField.setVisible(selected);
		updateAlt2Unit();
		// Packs again so the dialog grows or shrinks with the row that was shown or hidden.
		pack();
		repaint();
	}

	/**
	 * When the box is unchecked the field is blanked instead of looking up a unit.
	 */
	private void updateAlt2Unit() {
		if (alt2Check.isSelected()) {
			Unit unit = ((UnitCategory) unitsTypeCombo.getSelectedItem()).
				getUnit(alt2Combo.getSelectedIndex());
			alt2ScaleField.setText(unit.name);
		} else {
			alt2ScaleField.setText("");
		}
	}

	/**
	 * Checking alternate 3 forces alternate 2 on; updateAlt2 then sees it checked and does not
	 * call back here.
	 */
	private void updateAlt3() {
		boolean selected = alt3Check.isSelected();
		if (selected) {
			alt2Check.setSelected(true);
			updateAlt2();
		}
		alt3Combo.setVisible(selected);
		alt3ScaleField.setVisible(selected);
		updateAlt3Unit();
		pack();
		repaint();
	}

	private void updateAlt3Unit() {
		if (alt3Check.isSelected()) {
			Unit unit = ((UnitCategory) unitsTypeCombo.getSelectedItem()).
				getUnit(alt3Combo.getSelectedIndex());
			alt3ScaleField.setText(unit.name);
		} else {
			alt3ScaleField.setText("");
		}
	}

	/**
	 * Same pairing as updateAlt2, applied to the custom tab. Unchecking also resets the row's
	 * name, scaler and offset to blank, 1.0 and 0.0, so a later check starts from those defaults.
	 */
	private void updateCustomAlt2() {
		boolean selected = customAlt2Check.isSelected();
		if (!selected) {
			customAlt3Check.setSelected(false);
			updateCustomAlt3();
		}
		if (!selected) {
			customAlt2NameField.setText("");
			customAlt2ScalerField.setText("1.0");
			customAlt2OffsetField.setText("0.0");
		}
		customAlt2NameField.setVisible(selected);
		customAlt2ScalerField.setVisible(selected);
		customAlt2OffsetField.setVisible(selected);
		pack();
		repaint();
	}

	private void updateCustomAlt3() {
		boolean selected = customAlt3Check.isSelected();
		if (selected) {
			customAlt2Check.setSelected(true);
			updateCustomAlt2();
		}
		if (!selected) {
			customAlt3NameField.setText("");
			customAlt3ScalerField.setText("1.0");
			customAlt3OffsetField.setText("0.0");
		}
		customAlt3NameField.setVisible(selected);
		customAlt3ScalerField.setVisible(selected);
		customAlt3OffsetField.setVisible(selected);
		pack();
		repaint();
	}

	/**
	 * Builds a UnitGroup from whichever tab is showing and returns its encoding. On the tailored
	 * and custom tabs the alternate 3 box is tested first, which relies on alternate 3 implying
	 * alternate 2. A custom scaler or offset that is not a number makes Double.parseDouble throw
	 * NumberFormatException, which submit shows to the user.
	 */
	private byte[] buildUnitsSpec() throws Exception {
		UnitGroup preset = null;
		switch (tabbedPane.getSelectedIndex()) {
			case 0:
				// preset
				preset = (UnitGroup) presetCombo.getSelectedItem();
				break;
			case 1:
				// tailored
				if (alt3Check.isSelected()) {
					preset = new UnitGroup(
						(Unit) baseUnitCombo.getSelectedItem(),
						new Unit[] {
							(Unit) alt1Combo.getSelectedItem(),
							(Unit) alt2Combo.getSelectedItem(),
							(Unit) alt3Combo.getSelectedItem(),
						});
				} else if (alt2Check.isSelected()) {
					preset = new UnitGroup(
						(Unit) baseUnitCombo.getSelectedItem(),
						new Unit[] {
							(Unit) alt1Combo.getSelectedItem(),
							(Unit) alt2Combo.getSelectedItem(),
						});
				} else {
					preset = new UnitGroup(
						(Unit) baseUnitCombo.getSelectedItem(),
						new Unit[] {
							(Unit) alt1Combo.getSelectedItem(),
						});
				}
				break;
			case 2:
				// custom
				BaseUnit group = new BaseUnit(customNameField.getText(), "");
				Unit base = new Unit(customAlt1NameField.getText(),
				                     "",
				                     group,
				                     Double.parseDouble(customAlt1ScalerField.getText()),
				                     Double.parseDouble(customAlt1OffsetField.getText()));
				Unit alt2 = null;
				Unit alt3 = null;
				if (customAlt3Check.isSelected()) {
					alt2 = new Unit(customAlt2NameField.getText(),
					                "",
					                group,
					                Double.parseDouble(customAlt2ScalerField.getText()),
					                Double.parseDouble(customAlt2OffsetField.getText()));
					alt3 = new Unit(customAlt3NameField.getText(),
					                "",
					                group,
					                Double.parseDouble(customAlt3ScalerField.getText()),
					                Double.parseDouble(customAlt3OffsetField.getText()));
					preset = new UnitGroup(group,
					                         new Unit[] { base, alt2, alt3 });

				} else if (customAlt2Check.isSelected()) {
					alt2 = new Unit(customAlt2NameField.getText(),
					                "",
					                group,
					                Double.parseDouble(customAlt2ScalerField.getText()),
					                Double.parseDouble(customAlt2OffsetField.getText()));
					preset = new UnitGroup(group, new Unit[] { base, alt2 });
				} else {
					preset = new UnitGroup(group,
					                         new Unit[] { base });
				}
				break;
			default:
				throw new Exception("Unexpected index in tabbed pane");
		}
		return preset.encode();
	}

	/**
	 * Checks the chosen device and writes the spec into its user data, returning true only when
	 * every step succeeded. A locked device shows a message and returns false without touching any
	 * data. Any exception, including bad number input, is shown to the user and also returns
	 * false.
	 */
	private boolean submit() {
		try {
			Device device=(Device)deviceCombo.getSelectedItem();
			if (device==null) {
				throw new RuntimeException("Null device in LoginDialog");
			} else
			if (device.isLocked()) {
				Toolbox.showMessage((Object) Toolbox.getString("ERROR_DEV_LOCKED"));
				return false;
			}
			UserData userData = device.getUserData();
			if (userData==null) {
				throw new RuntimeException(device+" has null user data (LoginDialog)");
			}
			byte[] spec = buildUnitsSpec();
			// A new tile is added as type 13 at the stored page, column and row, with the spec as
			// its data. An existing tile is removed, given the new spec and copied back in.
			if (tile == null) {
				userData.addTile(13,
				                      pageIndex, colIndex, rowIndex, 0, 0, 0, 0, 0, 0, spec);
			} else {
				userData.removeTile(tile);
				tile.setData(spec);
				userData.copyTile(tile);
			}
			userData.commit();
			userData.fireEvent(new DeviceEvent(userData, 33));
			return true;
		} catch (Exception ex) {
			Toolbox.showError(ex);
			return  false;
		}
	}

	/**
	 * Returns the bytes a name takes in the encoding: its UTF-8 length plus one prefix byte, so
	 * "abc" gives 4. Names over 40 bytes throw, as in writeString, so the computed size matches
	 * what is written.
	 */
	public static int utf8Length(String name) {
		try {
			byte[] utf8 = name.getBytes("UTF-8");
			if (utf8.length > 40) {
				throw new Exception("String is too long: [" + name + "]");
			}
			return utf8.length+1;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Writes one prefix byte holding the UTF-8 length, with bit 0x80 set when more is true, then
	 * the name's bytes, and returns the next free offset. The 40-byte limit keeps the length below
	 * 0x80, so the flag bit never overlaps it. For example, "abc" with more true writes 0x83, 'a',
	 * 'b', 'c' and returns offset+4.
	 */
	public static int writeString(int offset,
									byte[] buf, String name, boolean more) {
		try {
			byte[] utf8 = name.getBytes("UTF-8");
			int len = utf8.length;
			if (len > 40) {
				throw new Exception("String is too long: [" + name + "]");
			}
			buf[offset++] = (byte) (len | (more ? 0x80 : 0x00));
			int i = 0;
			while (i < len) {
				buf[offset++] = utf8[i++];
			}
			return offset;
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Writes the IEEE 754 bits of value as eight bytes, most significant first, and returns
	 * offset+8. For example, 1.0 has bits 0x3FF0000000000000 and writes 3F F0 followed by six zero
	 * bytes.
	 */
	public static int writeDouble(int offset,
	                                   byte[] buf, double value) {
		long bits = Double.doubleToLongBits(value);
		buf[offset++] = (byte) (bits >>> 56);
		buf[offset++] = (byte) ((bits >>> 48) & 0xFF);
		buf[offset++] = (byte) ((bits >>> 40) & 0xFF);
		buf[offset++] = (byte) ((bits >>> 32) & 0xFF);
		buf[offset++] = (byte) ((bits >>> 24) & 0xFF);
		buf[offset++] = (byte) ((bits >>> 16) & 0xFF);
		buf[offset++] = (byte) ((bits >>> 8) & 0xFF);
		buf[offset++] = (byte) (bits & 0xFF);
		return offset;
	}

	/**
	 * Encodes the base name, then for each alternate its name, its scaler relative to the base as
	 * a double, and an offset double only when that offset is nonzero; the 0x80 flag on the name
	 * tells a reader whether the offset follows. The first loop sizes the array with the same
	 * arithmetic the second loop uses to write. Example: base "a" (factor 1, offset 0) and
	 * alternate "bc" (factor 0.5, offset 0) give scaler 0.5 and offset 0, so the length is 2 + 3 +
	 * 8 = 13.
	 */
	public static byte[] encodeUnits(Unit base, Unit[] alternative) {
		int length = utf8Length(base.name);
		boolean specifyOffset;
		double scaler;
		double unitOffset;
		double baseOffset = base.offset;
		for (int i = 0; i < alternative.length; ++i) {
			length += utf8Length(alternative[i].name);
			length += 8; // explicit scaler
			scaler = alternative[i].factor / base.factor;
			// This is the alternate's offset once the base offset has been scaled across. For
			// example, base offset 10, scaler 2 and alternate offset 30 give 30 - 2 * 10 = 10, so
			// an explicit offset is written.
			unitOffset = alternative[i].offset - scaler * baseOffset;
			if (unitOffset != 0.0D) {
				length += 8; // explicit offset
			}
		}
		byte[] spec = new byte[length];
		int offset = 0;
		offset = writeString(offset, spec, base.name, false);
		for (int i = 0; i < alternative.length; ++i) {
			scaler = alternative[i].factor / base.factor;
			unitOffset = alternative[i].offset - scaler * baseOffset;
			specifyOffset = unitOffset != 0.0D;
			offset = writeString(offset, spec, alternative[i].name, specifyOffset);
			offset = writeDouble(offset, spec, scaler);
			if (specifyOffset) {
				offset = writeDouble(offset, spec, unitOffset);
			}
		}
		return spec;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// After erasure the cast is unchecked, so any Throwable leaves unchanged; callers write
		// throw sneakyThrow(t) only so the compiler sees their method end.
		throw (T) thrown;
	}

}
