/*
 * Builds a GroupOperation over EntryAny entries and embeds its 400 by 250 checkbox panel in a
 * confirm dialog. After OK it deletes, one at a time, each device that getSelected returns. The
 * entry is enabled only when the caller says so.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeleteDirectoryMenuItem extends DMenuItem {

    public DeleteDirectoryMenuItem(boolean enable) {
        super(Toolbox.getString("MENU_DIR_DELETE"));
        setEnabled(enable);
    }

    @Override
    void perform()
        throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {

        GroupOperation devices = new GroupOperation(GroupOperation.EntryAny.class);
        JComponent checkboxPanel = devices.createPanel(400, 250);
        JPanel dialog = new JPanel(new BorderLayout());
        dialog.add(checkboxPanel, BorderLayout.CENTER);
        // Any answer other than OK (0) deletes nothing; an empty selection after OK also deletes
        // nothing.
        if (JOptionPane.showConfirmDialog(null,
                                          dialog,
                                          Toolbox.getString("MENU_DIR_DELETE"),
                                          JOptionPane.OK_CANCEL_OPTION,
                                          JOptionPane.QUESTION_MESSAGE,
                                          Toolbox.getIcon("wrenchQuery.jpg")) == 0) {
            ArrayList<Device> deviceList = devices.getSelected();
            for (Device d : deviceList) d.delete();
        }
    }
}
