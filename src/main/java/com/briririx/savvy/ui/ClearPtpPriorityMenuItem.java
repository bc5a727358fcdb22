/*
 * Menu item that lets the user pick PTP-capable devices and resets the network of the Dwm7Device
 * ones: a GroupOperation built on PtpCapableFilter supplies the device tree, a confirm dialog
 * shows it, and on OK resetNetwork is called on each selected device whose firmware is a
 * Dwm7Device.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Dwm7Device;
import com.briririx.savvy.model.Firmware;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ClearPtpPriorityMenuItem extends DMenuItem {
    private AbstractFrame owner;
    
    public ClearPtpPriorityMenuItem(AbstractFrame parent, boolean enable) {
        super("Clear PTP Priority");
        setIcon(Toolbox.getIcon("factory.gif"));
        setEnabled(enable);
        owner = parent;
    }
        
    @Override
    void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The filter admits only devices whose firmware major version is above 0x2100, so only
        // those are listed; being listed does not make a device's firmware a Dwm7Device.
        GroupOperation op = new GroupOperation(new PtpCapableFilter(this));
        JComponent tree =op.createView(400, 250);
        JPanel selector = new JPanel(new BorderLayout());
        selector.add(tree, BorderLayout.CENTER);
        
        int result = JOptionPane.showConfirmDialog(null, selector, "Clear PTP Priority", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
        if (result == JOptionPane.OK_OPTION) {
            ArrayList<Device> items = op.getSelectedDevices();
            Iterator<Device> i = items.iterator();
            while (i.hasNext()) {
                Device d = i.next();
                Firmware fw = d.getFirmware2();
                // Only Dwm7Device firmware is sent the cleared priority (resetNetwork: PTP priority 0), so other selected devices are
                // skipped.
                if (fw instanceof Dwm7Device) {
	                Dwm7Device dwm7 = (Dwm7Device)fw;
	                // A failure on one device ends the loop and propagates, so later selected
	                // devices are not reset.
	                dwm7.resetNetwork();
                }
            }
        }
    }
}
