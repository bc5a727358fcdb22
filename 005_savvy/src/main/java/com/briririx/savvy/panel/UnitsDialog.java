/*
 * Modal Swing dialog that lets the user pick or define a set of units for a panel tile, encode it
 * as a byte array and store it on a device. Three tabs offer a preset UnitGroup, a base unit plus
 * up to three alternates chosen from one units type, or typed names with scale and offset. The
 * selected tab decides which controls buildUnitsData reads. Button, combo and check box events
 * arrive at actionPerformed, which routes them to update methods that keep the optional alternate
 * rows consistent. On OK, submit encodes the group through UnitGroup.encode and encodeUnits, then
 * creates or replaces the tile in the chosen device's user data and queues a data task.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Unit;
import com.briririx.savvy.UnitBase;
import com.briririx.savvy.UnitsType;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DataTask;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.DeviceRegistry;
import com.briririx.savvy.model.PanelModel;
import com.briririx.savvy.ui.UiUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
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

import lombok.SneakyThrows;

public class UnitsDialog extends JDialog implements ActionListener {

    /**
     * Tile being edited, or null when the dialog creates a new tile; this decides both how submit
     * stores the data and whether the device selector is locked.
     */
    private UserData.PanelTileD tile;
    /**
     * Passed to Device.canAddTile when the panel already has tiles, to filter which devices are
     * offered.
     */
    private String tileName;
    /**
     * This value and the two parameters below are read only by submit when it creates a new tile;
     * an edited tile keeps its own settings.
     */
    private int tileType;
    private int tileParam1;
    private int tileParam2;
    /**
     * Its selected index picks the source of the units in buildUnitsData, so the tab order set in
     * the constructor must match that switch.
     */
    private JTabbedPane tabs;

    private JComboBox typeCombo;
    private JLabel descriptionLabel;

    private JComboBox unitsTypeCombo;

    private JComboBox baseUnitCombo;
    private JTextField baseUnitField;

    private JComboBox alt1Combo;
    private JTextField alt1Field;

    private JCheckBox alt2Check;
    private JComboBox alt2Combo;
    private JTextField alt2Field;

    private JCheckBox alt3Check;
    private JComboBox alt3Combo;
    private JTextField alt3Field;

    private JTextField customBaseName;
    private JTextField customAlt1Name;
    private JTextField customAlt1Scaler;
    private JTextField customAlt1Offset;
    private JCheckBox customAlt2Check;
    private JTextField customAlt2Name;
    private JTextField customAlt2Scaler;
    private JTextField customAlt2Offset;
    private JCheckBox customAlt3Check;
    private JTextField customAlt3Name;
    private JTextField customAlt3Scaler;
    private JTextField customAlt3Offset;

    private JComboBox deviceCombo;

    private JButton cancelButton;
    private JButton okButton;

    /**
     * Preset groups offered in the common tab; the combo shows each group's unit names through
     * UnitGroup.toString, and descriptionLabel shows their symbols through getLabel.
     */
    private static final UnitGroup[] GROUPS = {
            new UnitGroup(Unit.GROUP_ONE_BASE, new Unit[] {Unit.GROUP_ONE_ALTERNATE}),
            new UnitGroup(Unit.GROUP_TWO_BASE, new Unit[] {Unit.GROUP_TWO_FIRST_ALTERNATE, Unit.GROUP_TWO_SECOND_ALTERNATE}),
            new UnitGroup(Unit.GROUP_THREE_BASE, new Unit[] {Unit.GROUP_THREE_FIRST_ALTERNATE, Unit.GROUP_THREE_SECOND_ALTERNATE, Unit.GROUP_THREE_THIRD_ALTERNATE}),
            new UnitGroup(Unit.GROUP_FOUR_BASE, new Unit[] {Unit.GROUP_FOUR_ALTERNATE})
    };


    /**
     * Opens the dialog for a new tile.
     */
    public UnitsDialog(Frame parentFrame, String tileName, int tileType, int tileParam1, int tileParam2) {
        this(parentFrame, null, tileName, tileType, tileParam1, tileParam2);
    }

    /**
     * Builds every control, runs the update methods once to set the initial rows and texts, then
     * shows the dialog. Because the dialog is modal, setVisible(true) at the end blocks, so the
     * constructor returns only after the dialog has been disposed.
     */
    public UnitsDialog(Frame parentFrame, UserData.PanelTileD tile, String tileName, int tileType, int tileParam1, int tileParam2) {
        super(parentFrame);
        this.tile = tile;
        this.tileName = tileName;
        this.tileType = tileType;
        this.tileParam1 = tileParam1;
        this.tileParam2 = tileParam2;

        setModal(true);
        setResizable(false);
        setTitle(Toolbox.getString("TITLE_CREATE_UNITS_TILE"));

        // Closing the window disposes it without calling submit, so nothing is saved, the same as
        // Cancel.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setBackground(UiUtils.BACKGROUND);

        JPanel commonUnitsPanel = new JPanel();
        {
            commonUnitsPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(5, 5, 5, 5);

            constraints.gridx = 0;
            constraints.gridy = 0;
            // A JComboBox built from an array selects its first element, so updateTypeDescription
            // has a group to read during construction.
            typeCombo = new JComboBox(GROUPS);
            typeCombo.addActionListener(this);
            commonUnitsPanel.add(typeCombo, constraints);
            constraints.gridy++;
            descriptionLabel = new JLabel();
            commonUnitsPanel.add(descriptionLabel, constraints);
        }

        JPanel selectUnitsPanel = new JPanel();
        {
            selectUnitsPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(5, 5, 5, 5);

            constraints.gridx = 0;
            constraints.gridy = 0;
            selectUnitsPanel.add(new JLabel("Units Type"), constraints);
            constraints.gridx++;
            unitsTypeCombo = new JComboBox(Unit.TYPES);
            unitsTypeCombo.setMaximumRowCount(20);
            unitsTypeCombo.addActionListener(this);
            selectUnitsPanel.add(unitsTypeCombo, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            selectUnitsPanel.add(new JLabel("Base Unit"), constraints);
            constraints.gridx++;
            baseUnitCombo = new JComboBox();
            baseUnitCombo.addActionListener(this);
            selectUnitsPanel.add(baseUnitCombo, constraints);
            constraints.gridx++;
            baseUnitField = new JTextField(12);
            selectUnitsPanel.add(baseUnitField, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            selectUnitsPanel.add(new JLabel("Alternate 1"), constraints);
            constraints.gridx++;
            alt1Combo = new JComboBox();
            alt1Combo.addActionListener(this);
            selectUnitsPanel.add(alt1Combo, constraints);
            constraints.gridx++;
            alt1Field = new JTextField(12);
            selectUnitsPanel.add(alt1Field, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            alt2Check = new JCheckBox("Alternate 2");
            alt2Check.addActionListener(this);
            selectUnitsPanel.add(alt2Check, constraints);
            constraints.gridx++;
            alt2Combo = new JComboBox();
            alt2Combo.addActionListener(this);
            selectUnitsPanel.add(alt2Combo, constraints);
            constraints.gridx++;
            alt2Field = new JTextField(12);
            selectUnitsPanel.add(alt2Field, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            alt3Check = new JCheckBox("Alternate 3");
            alt3Check.addActionListener(this);
            selectUnitsPanel.add(alt3Check, constraints);
            constraints.gridx++;
            alt3Combo = new JComboBox();
            alt3Combo.addActionListener(this);
            selectUnitsPanel.add(alt3Combo, constraints);
            constraints.gridx++;
            alt3Field = new JTextField(12);
            selectUnitsPanel.add(alt3Field, constraints);
        }

        JPanel customUnitsPanel = new JPanel();
        {
            customUnitsPanel.setLayout(new GridBagLayout());
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.insets = new Insets(5, 5, 5, 5);

            // The header row starts at column 1 so Name, Scaler and Offset sit above the input
            // columns, leaving column 0 for the row labels.
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.gridwidth = 1;
            customUnitsPanel.add(new JLabel("Name"), constraints);
            constraints.gridx++;
            customUnitsPanel.add(new JLabel("Scaler"), constraints);
            constraints.gridx++;
            customUnitsPanel.add(new JLabel("Offset"), constraints);

            constraints.gridx = 0;
            constraints.gridy = 1;
            customUnitsPanel.add(new JLabel("Base Unit"), constraints);
            constraints.gridx = 1;
            customBaseName = new JTextField(12);
            customUnitsPanel.add(customBaseName, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            customUnitsPanel.add(new JLabel("Alternate 1"), constraints);
            constraints.gridx = 1;
            customAlt1Name = new JTextField(12);
            customUnitsPanel.add(customAlt1Name, constraints);
            constraints.gridx++;
            customAlt1Scaler = new JTextField(9);
            // Scale 1.0 and offset 0.0 are the identity defaults; updateCustomAlt2 and
            // updateCustomAlt3 restore these same texts whenever an alternate row is hidden.
            customAlt1Scaler.setText("1.0");
            customUnitsPanel.add(customAlt1Scaler, constraints);
            constraints.gridx++;
            customAlt1Offset = new JTextField(9);
            customAlt1Offset.setText("0.0");
            customUnitsPanel.add(customAlt1Offset, constraints);


            constraints.gridx = 0;
            constraints.gridy += 2;
            customAlt2Check = new JCheckBox("Alternate 2");
            customAlt2Check.addActionListener(this);
            customUnitsPanel.add(customAlt2Check, constraints);
            constraints.gridx = 1;
            customAlt2Name = new JTextField(12);
            customUnitsPanel.add(customAlt2Name, constraints);
            constraints.gridx++;
            customAlt2Scaler = new JTextField(9);
            customAlt2Scaler.setText("1.0");
            customUnitsPanel.add(customAlt2Scaler, constraints);
            constraints.gridx++;
            customAlt2Offset = new JTextField(9);
            customAlt2Offset.setText("0.0");
            customUnitsPanel.add(customAlt2Offset, constraints);

            constraints.gridx = 0;
            constraints.gridy++;
            customAlt3Check = new JCheckBox("Alternate 3");
            customAlt3Check.addActionListener(this);
            customUnitsPanel.add(customAlt3Check, constraints);
            constraints.gridx = 1;
            customAlt3Name = new JTextField(12);
            customUnitsPanel.add(customAlt3Name, constraints);
            constraints.gridx++;
            customAlt3Scaler = new JTextField(9);
            customAlt3Scaler.setText("1.0");
            customUnitsPanel.add(customAlt3Scaler, constraints);
            constraints.gridx++;
            customAlt3Offset = new JTextField(9);
            customAlt3Offset.setText("0.0");
            customUnitsPanel.add(customAlt3Offset, constraints);
        }

        // Tab order fixes the indices 0, 1 and 2 that buildUnitsData switches on.
        tabs = new JTabbedPane();
        tabs.addTab("common", commonUnitsPanel);
        tabs.addTab("tailored", selectUnitsPanel);
        tabs.addTab("custom", customUnitsPanel);

        JLabel deviceLabel = new JLabel("device");
        // No listener is registered here; the device selection is read only when submit runs.
        deviceCombo = new JComboBox();

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        // Pressing Enter triggers OK, so it goes through submit just like a click.
        getRootPane().setDefaultButton(okButton);

        Box bottomRowBox = new Box(BoxLayout.X_AXIS);
        bottomRowBox.add(deviceLabel);
        bottomRowBox.add(Box.createHorizontalStrut(5));
        bottomRowBox.add(deviceCombo);
        bottomRowBox.add(Box.createHorizontalStrut(5));
        bottomRowBox.add(Box.createHorizontalGlue());
        bottomRowBox.add(cancelButton);
        bottomRowBox.add(Box.createHorizontalStrut(5));
        bottomRowBox.add(okButton);
        bottomRowBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(tabs, BorderLayout.CENTER);
        contentPane.add(bottomRowBox, BorderLayout.SOUTH);

        // Both alternate check boxes start unchecked, so these calls hide the optional rows and
        // clear their fields before pack sizes the window. updateBaseUnits runs before them so the
        // unit combos already hold the first units type's units.
        updateTypeDescription();
        updateBaseUnits();
        updateAlt2();
        updateAlt3();
        updateCustomAlt2();
        updateCustomAlt3();
        // An edited tile pins its current device; a new tile lets populateDevices preselect one.
        populateDevices(tile == null ? null : tile.getDevice());

        pack();
        UiUtils.placeRelativeTo(this, parentFrame);
        // Blocks here until dispose is called, because the dialog is modal.
        setVisible(true);
    }

    /**
     * Fills the device selector with every device that canAddTile accepts, in the order of the
     * registry comparator; Collections.sort reorders the returned list in place. Without a fixed
     * device, the one with the smallest used memory fraction is preselected. The running minimum
     * starts at 1.0 and only a strictly smaller fraction replaces it, so a device at 1.0 or above
     * is never preselected and ties keep the earlier device. E.g. fractions 0.7, 0.4, 0.4 pick the
     * second device. If none qualify, the selection is cleared and submit later raises an error.
     */
    private void populateDevices(Device selectedDevice) {
        deviceCombo.removeAllItems();

        boolean emptyPanel = PanelModel.getTiles().isEmpty();

        double lowestUsedMemoryFraction = 1.0;
        Device lowestUsedMemoryDevice = null;
        List<Device> devices = DeviceRegistry.getDevices();
        Collections.sort(devices, DeviceRegistry.deviceComparator());

        for (Device d : devices) {
            // An empty panel passes null instead of the tile name to canAddTile.
            if (d.canAddTile(emptyPanel ? null : tileName)) {
                deviceCombo.addItem(d);
                double thisUsedFraction = d.getUserData().getUsedMemoryFraction();
                if (thisUsedFraction < lowestUsedMemoryFraction) {
                    lowestUsedMemoryFraction = thisUsedFraction;
                    lowestUsedMemoryDevice = d;
                }
            }
        }

        if (selectedDevice == null) {
            deviceCombo.setSelectedItem(lowestUsedMemoryDevice);
        } else {
            deviceCombo.setSelectedItem(selectedDevice);
            // Disabled so an edited tile stays on the device it already belongs to.
            deviceCombo.setEnabled(false);
        }
    }

    /**
     * Dispatches on the event source. Every control given this listener in the constructor needs a
     * branch here, since an unmatched source throws. OK disposes only when submit returns true, so
     * a refused or failed save leaves the dialog open for correction. Programmatic
     * setSelectedIndex calls in updateBaseUnits can also arrive here and simply refresh the
     * matching text field again.
     */
    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();

        if (source == cancelButton) {
            dispose();
        } else if (source == okButton) {
            if (submit()) {
                dispose();
            }
        } else if (source == typeCombo) {
            updateTypeDescription();
        } else if (source == customAlt2Check) {
            updateCustomAlt2();
        } else if (source == customAlt3Check) {
            updateCustomAlt3();
        } else if (source == unitsTypeCombo) {
            updateBaseUnits();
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
            throw new RuntimeException("unhandled Action in UnitsDialog: " + source);
        }
    }

    private void updateTypeDescription() {
        // The cast holds because typeCombo is built only from GROUPS.
        UnitGroup selected = (UnitGroup)typeCombo.getSelectedItem();
        descriptionLabel.setText(selected.getLabel());
    }

    /**
     * Rebuilds all four unit combos from the selected units type and preselects positions 0, 1, 2
     * and 3 so the base and alternates start out different. Alternate 1 is moved to index 1
     * unconditionally, so each units type must have at least two units. Alternates 2 and 3 move
     * only when the type has at least 3 or 4 units; otherwise they stay on index 0, which
     * DefaultComboBoxModel selects on creation. E.g. a type with three units gives base 0,
     * alternate 1 index 1, alternate 2 index 2, alternate 3 index 0.
     */
    private void updateBaseUnits() {
        Unit[] availableUnits = ((UnitsType)unitsTypeCombo.getSelectedItem()).getUnits();

        baseUnitCombo.setModel(new DefaultComboBoxModel(availableUnits));
        updateBaseUnit();

        // Each combo gets its own model; combos sharing one model would also share one selection.
        alt1Combo.setModel(new DefaultComboBoxModel(availableUnits));
        alt1Combo.setSelectedIndex(1);
        updateAlt1Unit();

        alt2Combo.setModel(new DefaultComboBoxModel(availableUnits));
        if (alt2Combo.getItemCount() >= 3) alt2Combo.setSelectedIndex(2);
        updateAlt2Unit();

        alt3Combo.setModel(new DefaultComboBoxModel(availableUnits));
        if (alt3Combo.getItemCount() >= 4) alt3Combo.setSelectedIndex(3);
        updateAlt3Unit();
    }

    private void updateBaseUnit() {
        // Looks the unit up by combo index in the selected type's list, which relies on the combo
        // model having been built from that same getUnits order in updateBaseUnits.
        Unit selectedBaseUnit = ((UnitsType)unitsTypeCombo.getSelectedItem()).getUnit(baseUnitCombo.getSelectedIndex());
        baseUnitField.setText(selectedBaseUnit.name);
    }

    private void updateAlt1Unit() {
        Unit selectedAlt1Unit = ((UnitsType)unitsTypeCombo.getSelectedItem()).getUnit(alt1Combo.getSelectedIndex());
        alt1Field.setText(selectedAlt1Unit.name);
    }

    /**
     * Unchecking Alternate 2 also unchecks Alternate 3 and hides its row, keeping the rule that
     * alternate 3 implies alternate 2. setSelected fires no ActionEvent, hence the explicit
     * updateAlt3 call. The calls cannot loop: updateAlt3 calls back into updateAlt2 only when
     * alternate 3 is checked, and it has just been unchecked. pack then resizes the dialog to the
     * changed set of visible controls.
     */
    private void updateAlt2() {
        boolean showAlt2 = alt2Check.isSelected();
        if (!showAlt2) {
            alt3Check.setSelected(false);
            updateAlt3();
        }
        alt2Combo.setVisible(showAlt2);
        alt2Field.setVisible(showAlt2);
        updateAlt2Unit();
        pack();
        repaint();
    }

    /**
     * A hidden alternate gets an empty field rather than a stale unit name.
     */
    private void updateAlt2Unit() {
        if (alt2Check.isSelected()) {
            Unit selectedAlt2Unit = ((UnitsType)unitsTypeCombo.getSelectedItem()).getUnit(alt2Combo.getSelectedIndex());
            alt2Field.setText(selectedAlt2Unit.name);
        } else {
            alt2Field.setText("");
        }
    }

    /**
     * Checking Alternate 3 forces Alternate 2 on; updateAlt2 then sees its box checked and does
     * not call back here.
     */
    private void updateAlt3() {
        boolean showAlt3 = alt3Check.isSelected();
        if (showAlt3) {
            alt2Check.setSelected(true);
            updateAlt2();
        }
        alt3Combo.setVisible(showAlt3);
        alt3Field.setVisible(showAlt3);
        updateAlt3Unit();
        pack();
        repaint();
    }

    private void updateAlt3Unit() {
        if (alt3Check.isSelected()) {
            Unit selectedAlt3Unit = ((UnitsType)unitsTypeCombo.getSelectedItem()).getUnit(alt3Combo.getSelectedIndex());
            alt3Field.setText(selectedAlt3Unit.name);
        } else {
            alt3Field.setText("");
        }
    }

    /**
     * Same dependency as updateAlt2, for the custom tab. Hiding the second alternate also resets
     * its name, scale and offset to the defaults, so old values never reappear when the row is
     * shown again.
     */
    private void updateCustomAlt2() {
        boolean showAlt2 = customAlt2Check.isSelected();
        if (!showAlt2) {
            customAlt3Check.setSelected(false);
            updateCustomAlt3();
        }
        if (!showAlt2) {
            customAlt2Name.setText("");
            customAlt2Scaler.setText("1.0");
            customAlt2Offset.setText("0.0");
        }

        customAlt2Name.setVisible(showAlt2);
        customAlt2Scaler.setVisible(showAlt2);
        customAlt2Offset.setVisible(showAlt2);

        pack();
        repaint();
    }

    /**
     * Checking the third custom alternate forces the second on through updateCustomAlt2, which
     * then does not call back; unchecking it resets its fields to the defaults.
     */
    private void updateCustomAlt3() {
        boolean showAlt3 = customAlt3Check.isSelected();
        if (showAlt3) {
            customAlt2Check.setSelected(true);
            updateCustomAlt2();
        }
        if (!showAlt3) {
            customAlt3Name.setText("");
            customAlt3Scaler.setText("1.0");
            customAlt3Offset.setText("0.0");
        }

        customAlt3Name.setVisible(showAlt3);
        customAlt3Scaler.setVisible(showAlt3);
        customAlt3Offset.setVisible(showAlt3);

        pack();
        repaint();
    }

    /**
     * Turns the active tab's inputs into a UnitGroup and returns its encoding. In the tailored tab
     * the units are the combos' selected items, and the check boxes decide how many alternates are
     * included. In the custom tab each typed name is paired with a scale and offset parsed by
     * Double.parseDouble, so a blank or non-numeric entry throws NumberFormatException, which
     * submit catches and shows while the dialog stays open.
     */
    private byte[] buildUnitsData() throws Exception {
        UnitGroup selectedUnits;
        switch (tabs.getSelectedIndex()) {
            case 0: // use selected common group
                selectedUnits = (UnitGroup)typeCombo.getSelectedItem();
                break;
            case 1: // use chosen units
                // Alternate 3 is tested first because it can only be checked together with
                // Alternate 2.
                if (alt3Check.isSelected()) {
                    selectedUnits = new UnitGroup((Unit)baseUnitCombo.getSelectedItem(), new Unit[]{
                            (Unit)alt1Combo.getSelectedItem(),
                            (Unit)alt2Combo.getSelectedItem(),
                            (Unit)alt3Combo.getSelectedItem()
                    });
                } else if (alt2Check.isSelected()) {
                    selectedUnits= new UnitGroup((Unit)baseUnitCombo.getSelectedItem(), new Unit[]{
                            (Unit)alt1Combo.getSelectedItem(),
                            (Unit)alt2Combo.getSelectedItem()
                    });
                } else {
                    selectedUnits = new UnitGroup((Unit)baseUnitCombo.getSelectedItem(), new Unit[]{
                            (Unit)alt1Combo.getSelectedItem()
                    });
                }
                break;
            case 2: // create custom units array
                // Every custom alternate is built against myBase, the base unit made from the
                // typed base name.
                UnitBase myBase = new UnitBase(customBaseName.getText(), "");
                Unit a1 = new Unit(customAlt1Name.getText(), "", myBase,
                        Double.parseDouble(customAlt1Scaler.getText()), Double.parseDouble(customAlt1Offset.getText()));
                Unit a2 = null;
                Unit a3 = null;
                if (customAlt3Check.isSelected()) {
                    a2 = new Unit(customAlt2Name.getText(), "", myBase,
                            Double.parseDouble(customAlt2Scaler.getText()), Double.parseDouble(customAlt2Offset.getText()));
                    a3 = new Unit(customAlt3Name.getText(), "", myBase,
                            Double.parseDouble(customAlt3Scaler.getText()), Double.parseDouble(customAlt3Offset.getText()));
                    selectedUnits = new UnitGroup(myBase, new Unit[]{a1, a2, a3});
                } else if (customAlt2Check.isSelected()) {
                    a2 = new Unit(customAlt2Name.getText(), "", myBase,
                            Double.parseDouble(customAlt2Scaler.getText()), Double.parseDouble(customAlt2Offset.getText()));
                    selectedUnits = new UnitGroup(myBase, new Unit[]{a1, a2});
                } else {
                    selectedUnits = new UnitGroup(myBase, new Unit[]{a1});
                }
                break;
            default:
                // Reached only if the pane gains tabs beyond the three added in the constructor.
                throw new Exception("Unexpected index in tabbed pane");
        }
        return selectedUnits.encode();
    }

    /**
     * Saves the encoded units to the selected device and returns whether the dialog may close. A
     * locked device produces a message and false; any exception, from parsing or encoding
     * included, is shown and also returns false. A new tile is created from the constructor's type
     * and parameters, while an existing tile is removed, given the new data and added back. In
     * both cases the user data is marked changed and a DataTask carrying it is queued.
     */
    private boolean submit() {
        try {
            Device theDevice = (Device)deviceCombo.getSelectedItem();
            if (theDevice == null) {
                throw new RuntimeException("Null device in LoginDialog");
            }
            if (theDevice.isLocked()) {
                Toolbox.showMessage((Object) Toolbox.getString("ERROR_DEV_LOCKED"));
                return false;
            }
            UserData userDataPart = theDevice.getUserData();
            if (userDataPart == null) {
                throw new RuntimeException(theDevice + " has null user data (LoginDialog)");
            }

            // Encoding runs before any change to the user data, so a parse or length error leaves
            // the device's tiles untouched.
            byte[] unitsData = buildUnitsData();

            if (tile == null) {
                userDataPart.createTile(13, tileType, tileParam1, tileParam2, 0, 0, 0, 0, 0, 0, unitsData);
            } else {
                userDataPart.removeTile(tile);
                tile.setData(unitsData);
                userDataPart.addTile(tile);
            }

            userDataPart.markChanged();

            DataTask dataTask = new DataTask(userDataPart, 33);
            userDataPart.queueTask(dataTask);

            return true;
        } catch (Exception ex) {
            Toolbox.showException(ex);
            return false;
        }
    }

    /**
     * Size of one string in the encoding: one length byte plus its UTF-8 bytes, e.g. "kg" takes 3.
     * SneakyThrows lets the checked exceptions from getBytes and the length check escape without a
     * throws clause.
     */
    @SneakyThrows
    public static int encodedLength(String s) {
        byte[] stringBytes = s.getBytes("UTF-8");
        // The limit counts UTF-8 bytes, not characters, so 30 characters of two bytes each (60
        // bytes) are rejected.
        if (stringBytes.length > 40) {
            throw new Exception("String is too long: [" + s + "]");
        } else {
            return 1 + stringBytes.length;
        }
    }

    /**
     * Writes s at index i as a length byte followed by its UTF-8 bytes and returns the index just
     * past them. The count is at most 40, so it fits in the low seven bits and the top bit 0x80
     * stays free for the joined flag. E.g. "kg" with joined true writes 0x82 and two bytes,
     * returning i + 3. dst must have been sized with encodedLength, or the write runs past its end
     * and throws.
     */
    @SneakyThrows
    public static int writeString(int i, byte[] dst, String s, boolean joined) {
        byte[] stringBytes = s.getBytes("UTF-8");
        int characters = stringBytes.length;
        if (characters > 40) {
            throw new Exception("String is too long: [" + s + "]");
        } else {
            dst[i++] = (byte) (characters | (joined ? 0x80 : 0x00));
            System.arraycopy(stringBytes, 0, dst, i, characters);
            return i + characters;
        }
    }

    /**
     * Writes the IEEE 754 bits of d as 8 bytes, most significant first, and returns i + 8. E.g.
     * 1.0 has bits 0x3FF0000000000000, written as 3F F0 followed by six zero bytes.
     */
    public static int writeDouble(int i, byte[] dst, double d) {
        long raw = Double.doubleToLongBits(d);
        dst[i++] = (byte) (raw >>> 56);
        dst[i++] = (byte) ((raw >>> 48) & 0xFFL);
        dst[i++] = (byte) ((raw >>> 40) & 0xFFL);
        dst[i++] = (byte) ((raw >>> 32) & 0xFFL);
        dst[i++] = (byte) ((raw >>> 24) & 0xFFL);
        dst[i++] = (byte) ((raw >>> 16) & 0xFFL);
        dst[i++] = (byte) ((raw >>> 8) & 0xFFL);
        dst[i++] = (byte) (raw & 0xFFL);
        return i;
    }

    /**
     * Encodes a unit group: the base unit's name, then for each alternate its name,
     * its scale relative to the base unit and, when non-zero, its offset relative
     * to the base unit. An alternate's length byte has its top bit set when an
     * offset follows.
     *
     * @param unitBase the base unit.
     * @param list the alternate units.
     * @return the encoded array.
     */
    public static byte[] encodeUnits(Unit unitBase, Unit[] list) {
        // This first pass sizes the buffer exactly and must use the same offset test as the
        // writing loop below; if the two disagree the array is too short or ends in unused zero
        // bytes. E.g. base scale 1 and offset 0 with an alternate of scale 1.8, offset 32 and a
        // one-byte name: ratio 1.8, offset 32 - 1.8 * 0 = 32, non-zero, so that alternate takes 2
        // + 8 + 8 = 18 bytes.
        int buflen = encodedLength(unitBase.name);
        for (int j = 0; j < list.length; j++) {
            buflen += encodedLength(list[j].name);
            buflen += 8;
            double tmp = list[j].scale / unitBase.scale;
            buflen += list[j].offset - tmp * unitBase.offset == 0.0 ? 0 : 8;
        }

        byte[] dst = new byte[buflen];
        int lidx = writeString(0, dst, unitBase.name, false);

        for (int j = 0; j < list.length; j++) {
            // E.g. base scale 2, offset 10 and alternate scale 4, offset 20 give g = 2 and h = 20
            // - 2 * 10 = 0, so no offset is written and the length byte's top bit stays clear.
            double g = list[j].scale / unitBase.scale;
            double h = list[j].offset - g * unitBase.offset;
            boolean offset = (h != 0.0);
            lidx = writeString(lidx, dst, list[j].name, offset);
            lidx = writeDouble(lidx, dst, g);
            if (offset) {
                lidx = writeDouble(lidx, dst, h);
            }
        }
        // When both passes agree, lidx equals buflen here and every byte has been written.
        return dst;
    }

}
