/*
 * Shows a dialog that combines a device selection grid with a name text field. When the user
 * confirms with OK, it writes the entered text as the panel name of each device the grid reports
 * as selected. The grid comes from a GroupOperation built with a ModuleOptionFilter. The selection
 * is read only after the modal dialog returns, so the user's choices in the grid decide which
 * devices change.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Menu item for doing a group device name operation
 */
public class SetPanelNameAllMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    /**
     * Create a menu item to perform a group device naming operation
     * @param enabled If the name change group operation is enabled
     */
    public SetPanelNameAllMenuItem(AbstractFrame owner, boolean enabled) {
        super(Toolbox.getString("TITLE_DEVICE_SET_PANEL_NAME_ALL"));
        setEnabled(enabled);
        this.owner = owner;
    }

    @Override
    void performAction() 
    throws IllegalAccessException, 
           InstantiationException, 
           NoSuchMethodException, 
           InvocationTargetException {
            
        // The grid placed in the dialog and the later getSelectedDevices call come from this one
        // GroupOperation, so both must use the same op for the user's grid selection to take
        // effect.
        GroupOperation op = new GroupOperation(new ModuleOptionFilter());
        JComponent grid = op.createView(400, 250);
            
        JTextField nameField = new JTextField();
        Box nameArea = Box.createHorizontalBox();
        nameArea.setBackground(Palette.WHITE);
        nameArea.add(new JLabel(Toolbox.getString("LABEL_NAME")));
        nameArea.add(nameField);
        nameArea.add(Box.createHorizontalGlue());

        JPanel dp = new JPanel(new BorderLayout());
        dp.add(grid, BorderLayout.CENTER);
        dp.add(nameArea, BorderLayout.SOUTH);

        int selection = JOptionPane.showConfirmDialog(
        		null, 
        		dp, 
        		Toolbox.getString("TITLE_SET_PANEL_NAME"), 
        		JOptionPane.OK_CANCEL_OPTION, 
        		JOptionPane.QUESTION_MESSAGE, 
        		Toolbox.getIcon("wrenchQuery.jpg"));
        // Cancel or closing the dialog leaves every name unchanged. An empty text field is still
        // applied, so each selected device gets an empty panel name.
        if (selection == JOptionPane.OK_OPTION) {
            String result = nameField.getText();

            Iterator iter = op.getSelectedDevices().iterator();
            while (iter.hasNext()) {
                ((Device)iter.next()).getFirmware2().setPanelName(result);
            }
        }
    }

}
