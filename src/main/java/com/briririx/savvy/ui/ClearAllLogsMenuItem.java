/*
 * Menu item that lets the user pick devices and clears their logs: it builds a GroupOperation
 * filtered by ModuleActiveFilter, shows its tree view in an OK/Cancel dialog, and on OK calls
 * clearLog on the firmware of each selected device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ClearAllLogsMenuItem extends DMenuItem { 
    public ClearAllLogsMenuItem(boolean enable) {
        super(Toolbox.getString("TITLE_DEVICE_CLEAR_ALL_LOGS"));
        setEnabled(enable);
    }
        
    @Override
    void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        GroupOperation op = new GroupOperation(new ModuleActiveFilter());
        JComponent tree =op.createView(400, 250);
        JPanel selector = new JPanel(new BorderLayout());
        selector.add(tree, BorderLayout.CENTER);
        
        int result = JOptionPane.showConfirmDialog(null, selector, Toolbox.getString("TITLE_DEVICE_CLEAR_ALL_LOGS"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
        // Cancel or closing the dialog gives a value other than OK_OPTION and clears nothing; an
        // empty selection list makes the loop do nothing.
        if (result == JOptionPane.OK_OPTION) {
            ArrayList<Device> items = op.getSelectedDevices();
            Iterator<Device> i = items.iterator();
            while (i.hasNext()) {
                Device d = i.next();
                // Devices are handled one at a time in list order; an exception from one clearLog
                // call ends the loop, leaving the later devices untouched.
                d.getFirmware2().clearLog();
            }
        }
    }
}
