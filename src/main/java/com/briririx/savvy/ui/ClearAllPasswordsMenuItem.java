/*
 * Menu item that clears the password of several devices at once: a GroupOperation limited by
 * HasModuleFilter shows a device tree in an OK/Cancel dialog, and on OK each selected device's
 * firmware gets an empty password through setPassword.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ClearAllPasswordsMenuItem extends DMenuItem {
    private AbstractFrame selection;
    
    public ClearAllPasswordsMenuItem(AbstractFrame container, boolean enable) {
        super(Toolbox.getString("MENU_DEV_CLEAR_PSWD_ALL"));
        setEnabled(enable);
        selection = container;
    }
        
    @Override
    void performAction() throws IOException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        GroupOperation op = new GroupOperation(new HasModuleFilter());
        JComponent tree =op.createView(400, 250);
        JPanel selector = new JPanel(new BorderLayout());
        selector.add(tree, BorderLayout.CENTER);
        
        // The dialog is given a null parent, so Swing places it on its own instead of over the
        // container frame.
        int result = JOptionPane.showConfirmDialog(null, selector, Toolbox.getString("TITLE_CLEAR_PSWD_ALL"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));
        if (result == JOptionPane.OK_OPTION) {
            ArrayList<Device> items = op.getSelectedDevices();
            Iterator<Device> i = items.iterator();
            while (i.hasNext()) {
                Device d = i.next();
                // An IOException from one device stops the loop and propagates out of
                // performAction, so devices after it in the list keep their passwords.
                d.getFirmware2().setPassword("", false);
            }
        }
    }
}
