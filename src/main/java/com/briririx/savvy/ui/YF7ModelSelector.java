package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceYaskawaF7;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JDialog;

/**
 * UI components for selecting a Yaskawa F7 model.
 */
public class YF7ModelSelector extends ModelSelector {
    
    //
    // properties
    //
    private JComboBox modelBox;
    
    /** 
     * Construct UI components for selecting a Yaskawa F7 model.
     */
    public YF7ModelSelector(JDialog dialog) {
        super(dialog);
        
        // create the combo box model of Drive choices
        modelBox = new JComboBox(DeviceYaskawaF7.getModels());
        // Selects the first model by default; this assumes getModels returns at least one entry.
        modelBox.setSelectedIndex(0);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0; c.gridy = 0;
        c.anchor = GridBagConstraints.EAST;
        add(modelBox, c);
    }
    
    //
    // methods
    //
    
    @Override
    public Device$Model getModel() {
        // Returns a new Model copied from the selection, so the combo box entry itself is not
        // handed out.
        return new Device$Model( (Device$Model) modelBox.getSelectedItem() );
    }
    
    @Override
    public void setModel(Device$Model m) {
        modelBox.setSelectedItem(m);
    }
}
