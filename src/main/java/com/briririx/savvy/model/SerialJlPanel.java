/*
 * Swing panel that collects a JL drive model, firmware version, bit rate, and group and unit IDs,
 * then registers a phantom drive with those settings. The constructor builds and lays out the
 * selectors. verifyDevice reads them and encodes an address spec in the $JL pipe layout that
 * SerialJlAddress.describe writes. The spec uses the name phantom in place of a real port and
 * carries no backing file.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.DeviceDialog;
import com.briririx.savvy.ui.OptionsPanel;
import com.briririx.savvy.ui.JLModelSelector;
import com.briririx.savvy.ui.ModelSelector;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/*
 * Options panel for JL over a serial port.
 */
public class SerialJlPanel extends OptionsPanel {

    /*
     * Label / selector pairs
     */
    private ModelSelector modelSelector;
    /**
     * Its items are SerialJlAddress.baudRates, so the selected index is written as the spec's baud
     * index.
     */
    private JComboBox baudBox;
    private JComboBox versionBox;
    private JComboBox groupBox;
    private JComboBox unitBox;

    /**
     * Instantiate GUI for adding a serial drive to workspace.
     * 
     * @param container
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    public SerialJlPanel(DeviceDialog container)
    throws IllegalAccessException, NoSuchMethodException,
           InvocationTargetException {
        
        // model
        JLabel modelLabel = new JLabel(Toolbox.getString("LABEL_MODEL"));
        modelSelector = new JLModelSelector(container);
        
        // firmware version
        JLabel versionLabel = new JLabel(Toolbox.getString("LABEL_VERSION"));
        // Lists the software versions of the JLX drive type; the last entry is preselected below.
        versionBox = new JComboBox(DeviceType.DRIVE_JLX.getPhantomSoftwareVersions(4096));
        versionBox.setToolTipText(Toolbox.getString("TOOLTIP_SW_VERSION"));
        versionBox.setSelectedIndex(versionBox.getItemCount() - 1);

        baudBox = new JComboBox(SerialJlAddress.baudRates);
        baudBox.setSelectedItem(SerialJlAddress.defaultBaudRate);
        JLabel groupLbl = new JLabel("GID");
        // ID choices match the serial dialog, 0 to 7 for groups and 0 to 15 for units, so every
        // choice parses and fits parseAddress's range checks.
        groupBox = new JComboBox(new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7",
        });
        JLabel unitLbl = new JLabel("UID");
        unitBox = new JComboBox(new String[] {
            "0", "1", "2", "3", "4", "5", "6", "7",
            "8", "9", "10", "11", "12", "13", "14", "15",
        });
        
        // Group everything into a layout
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(2, 5, 2, 5);
        gc.anchor = GridBagConstraints.EAST;
        // Labels go in column 0 aligned east and selectors in column 1 aligned west; row 2 holds
        // only the baud box.
        gc.gridx = 0; gc.gridy = 0; this.add(modelLabel, gc);
        gc.gridx = 0; gc.gridy = 1; this.add(versionLabel, gc);
        gc.gridx = 0; gc.gridy = 3; this.add(groupLbl, gc);
        gc.gridx = 0; gc.gridy = 4; this.add(unitLbl, gc);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1; gc.gridy = 0; this.add(modelSelector, gc);
        gc.gridx = 1; gc.gridy = 1; this.add(versionBox, gc);
        gc.gridx = 1; gc.gridy = 2; this.add(baudBox, gc);
        gc.gridx = 1; gc.gridy = 3; this.add(groupBox, gc);
        gc.gridx = 1; gc.gridy = 4; this.add(unitBox, gc);
    } // SerialJlPanel (constructor)

    /**
     * Instantiate phantom at workspace with selected variables.
     */
    @Override
    protected boolean verifyDevice(Device template)
        throws IllegalAccessException, NoSuchMethodException,
               InvocationTargetException, MalformedURLException {

        Device$Model model = modelSelector.getModel();
        Device$SoftwareVersion version =
            (Device$SoftwareVersion) versionBox.getSelectedItem();
        int baudIndex = baudBox.getSelectedIndex();
        int groupId = Integer.parseInt((String) groupBox.getSelectedItem());
        int unitId = Integer.parseInt((String) unitBox.getSelectedItem());
        /*
         * Build a $JL address spec for the phantom device.
         */
        StringBuffer phantomSpec = new StringBuffer();
        // For example, baud index 7, GID 2 and UID 5 give $JL|phantom|7|2|5.
        phantomSpec.append("$JL");
        phantomSpec.append("|");
        phantomSpec.append("phantom");
        phantomSpec.append("|");
        phantomSpec.append(baudIndex);
        phantomSpec.append("|");
        phantomSpec.append(groupId);
        phantomSpec.append("|");
        phantomSpec.append(unitId);

        // Registers a JLX phantom addressed by this spec string rather than by a SerialJlAddress,
        // so no port is looked up or opened here.
        Device$Factory.addDevice(DeviceType.DRIVE_JLX,
                new StringDeviceAddress(phantomSpec.toString()), model, version, 0);

        // Always returns true; a failure inside addDevice surfaces only as an exception.
        return true;
    } // probeDevice

    @Override
    public boolean isInputValid() {
        // Input is always reported valid, since the combo boxes offer only fixed choices.
        return true;
    }

} // class
