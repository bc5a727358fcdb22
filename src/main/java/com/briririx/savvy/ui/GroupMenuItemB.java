package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class GroupMenuItemB extends DMenuItem
{
    private AbstractFrame owner;

    public GroupMenuItemB(AbstractFrame owner, boolean enable)
    {
        super(Toolbox.getString("MENU_DEV_INFO_EXT_ALL"));
        setEnabled(enable);
	this.owner = owner;
    }

    @Override
    void performAction() throws IOException,  IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException
    {

        // Choices pass through HasModuleFilter. The loop below calls getFirmware2() on every
        // chosen device without a null check, so it relies on that filter.
        GroupOperation op = new GroupOperation(new HasModuleFilter());

        JComponent thePanel = op.createView(400, 250);

        JPanel dlogPanel = new JPanel(new BorderLayout());
        dlogPanel.add(thePanel, BorderLayout.CENTER);

        // Ask the user for confirmation ...
        int choice = JOptionPane.showConfirmDialog(null,
                                                   dlogPanel,
                                                   Toolbox.getString("MENU_DEV_INFO_EXT_ALL"),
                                                   JOptionPane.OK_CANCEL_OPTION,
                                                   JOptionPane.QUESTION_MESSAGE,
                                                   Toolbox.getIcon("wrenchQuery.jpg"));

        // Anything but OK, including closing the dialog, returns without output.
        if (choice != JOptionPane.OK_OPTION) return;

        StringBuffer sb = new StringBuffer();
        List<Device> chosen = op.getSelectedDevices();
        for (Device d: chosen) {
            // Each entry is a banner, the device's toString, a banner, then the data view path.
            // The path follows the closing banner on the same line, then the dashed separator.
            sb.append("===================\n");
            sb.append(d);
            sb.append("\n===================");
            sb.append(d.getDataViewPath());
            sb.append("\n----------\n\n");
        }

        InfoWindow.show(Toolbox.getString("MENU_DEV_INFO_EXT_ALL"), sb.toString());
    }
}
