package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Group operation (engineer level) for the full device information: the multi-line text of the
 * device info panel for each chosen device.
 */
public class GroupEngineerMenuItem extends DMenuItem
{
    private AbstractFrame owner;

    public GroupEngineerMenuItem(AbstractFrame owner, boolean enable) {
        super(Toolbox.getString("MENU_DEV_INFO_FULL_ALL"));
        setEnabled(enable);
        this.owner = owner;
    }

    @Override
    void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        GroupOperation op = new GroupOperation();
        JComponent thePanel = op.createView(400, 250);
        JPanel dlogPanel = new JPanel(new BorderLayout());
        dlogPanel.add(thePanel, BorderLayout.CENTER);

        int choice = JOptionPane.showConfirmDialog(
            null, dlogPanel, Toolbox.getString("MENU_DEV_INFO_FULL_ALL"),
            JOptionPane.OK_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE,
            Toolbox.getIcon("wrenchQuery.jpg"));

        if (choice == JOptionPane.OK_OPTION) {
            StringBuffer sb = new StringBuffer();
            List<Device> chosen = op.getSelectedDevices();
            for (Device d : chosen) {
                sb.append(d.getInfoLineFull());
                sb.append("\n----------\n\n");
            }
            InfoWindow.show(Toolbox.getString("MENU_DEV_INFO_FULL_ALL"), sb.toString());
        }
    }
}
