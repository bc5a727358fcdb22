/*
 * Clears the passwords of several devices at once. Every device in the directory gets a check box
 * in a scrolling list, but only unlocked, available devices start checked and can be toggled.
 * After OK, each checked device's password is set to an empty string; Cancel or closing the dialog
 * changes nothing.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class ClearAllPasswordsAction extends DMenuItem {

    private AbstractFrame owner;

    public ClearAllPasswordsAction(AbstractFrame owner, boolean enabled) {
        super(Toolbox.getString("MENU_DEV_CLEAR_PSWD_ALL"));
        setEnabled(enabled);
        this.owner = owner;
    }
    
    @Override
    void performAction() throws IOException {
        List devices = Directory.getDeviceList();
        // The list is sorted in place and checkBoxes is filled in the same order, so checkBoxes[i]
        // belongs to devices.get(i) when the choices are applied below.
        Collections.sort(devices, Directory.getSortComparator());

        DeviceListPanel list = new DeviceListPanel();
        list.setLayout(new GridLayout(devices.size(), 1));
        JCheckBox[] checkBoxes = new JCheckBox[devices.size()];

        for (int i=0; i<devices.size(); i++) {
            Device device = (Device)devices.get(i);
            // Example: with three devices where the second is locked, boxes 0 and 2 start checked,
            // and box 1 is unchecked and disabled so the user cannot select it.
            boolean shouldInclude = !device.isLocked() && device.isAvailable();
            checkBoxes[i] = new JCheckBox(device.getDisplayName());
            checkBoxes[i].setSelected(shouldInclude);
            checkBoxes[i].setEnabled(shouldInclude);
            checkBoxes[i].setBackground(ViewUtils.WHITE);
            if (shouldInclude) {
                list.add(checkBoxes[i]);
            } else {
                // Excluded devices get an icon showing why they cannot be cleared.
                Box box = Box.createHorizontalBox();
                box.setBackground(ViewUtils.WHITE);
                // A device that is both locked and unavailable shows only the padlock, because the
                // lock test comes first.
                if (device.isLocked()) {
                    box.add(new JLabel(Toolbox.getIcon("padlock.gif")));
                } else if (!device.isAvailable()) {
                    box.add(new JLabel(Toolbox.getIcon("warn-red.gif")));
                }
                box.add(checkBoxes[i]);
                box.add(Box.createHorizontalGlue());
                list.add(box);
            }
        }

        JScrollPane scrollPane = new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createEtchedBorder());
        scrollPane.setViewportBorder(BorderFactory.createEtchedBorder());
        scrollPane.setColumnHeaderView(new JLabel(Toolbox.getString("LABEL_CLEAR_PSWD_ALL")));
        // The pane has a fixed 400 by 250 size, and its vertical scroll bar is always shown so
        // long lists scroll.
        scrollPane.setPreferredSize(new Dimension(400, 250));

        JPanel name = new JPanel(new BorderLayout());
        name.add(scrollPane, BorderLayout.CENTER);

        int ok = JOptionPane.showConfirmDialog(null, name, Toolbox.getString("TITLE_CLEAR_PSWD_ALL"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon("wrenchQuery.jpg"));

        if (ok == JOptionPane.OK_OPTION) {
            for (int i=0; i<devices.size(); i++) {
                Device device = (Device)devices.get(i);
                // Disabled boxes of excluded devices stay unchecked, so those devices are skipped
                // here.
                if (checkBoxes[i].isSelected()) {
                    device.getFirmware2().setPassword("", false);
                }
            }
        }
    }
}
