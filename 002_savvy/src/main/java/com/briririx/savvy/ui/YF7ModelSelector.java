/*
 * Model picker that fills a combo box from DeviceYaskawaF7.getModels() and starts on the first
 * entry. getModel builds a new Device.Model from the selected entry, and setModel selects a given
 * model in the list.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceYaskawaF7;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

public class YF7ModelSelector extends ModelSelector {

    private JComboBox modelComboBox = new JComboBox(DeviceYaskawaF7.getModels());

    public YF7ModelSelector(JDialog dialog) {
        super(dialog);

        // With an empty model list, selecting index 0 throws IllegalArgumentException, so
        // construction fails.
        modelComboBox.setSelectedIndex(0);

        // Layout combo box.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(modelComboBox, gridBagConstraints);
    }

    @Override
    public Device.Model getModel() {
        return new Device.Model((Device.Model)modelComboBox.getSelectedItem());
    }

    @Override
    public void setModel(Device.Model model) {
        // The combo box is not editable, so a model that is not equal to any entry leaves the
        // current selection unchanged.
        modelComboBox.setSelectedItem(model);
    }

}
