/*
 * Menu item that lets the user pick a file and sets it as the firmware's backing store.
 * performAction and runAction share the same steps; runAction also reports whether a file was
 * applied. The static chooser can be used on its own and returns null whenever the user backs out.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.GraphicsFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Opens up the dialog to create a new backing store for the given device.
 */
public class NewBackingStoreMenuItem extends DMenuItem {
    private Component parent;
    private Firmware backingStore;

    public NewBackingStoreMenuItem(Component parent, Firmware backingStore) {
        super(Toolbox.getString("MENU_NEW_BACKING_STORE"), parent);
        this.parent = parent;
        this.backingStore = backingStore;
    }

    @Override
    void performAction() throws FirmwareException, IOException {
        File backingStoreFile = chooseBackingStoreFile(backingStore.device.getDisplayName(), parent);
        if (backingStoreFile != null) {
            backingStore.setBackingStore(backingStoreFile);
        }
    }

    /**
     * Returns true only when a file was chosen and setBackingStore completed; cancelling or
     * declining an overwrite returns false.
     */
    @Override
    public boolean runAction() throws FirmwareException, IOException {
        File backingStoreFile = chooseBackingStoreFile(backingStore.device.getDisplayName(), parent);
        if (backingStoreFile != null) {
            backingStore.setBackingStore(backingStoreFile);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null on cancel or a declined overwrite. A non-null file either does not exist yet or
     * the user confirmed overwriting it.
     */
    public static File chooseBackingStoreFile(String deviceDisplayName, Component parent) {
        File target = null;
        // Starts in the directory remembered under "Backing-store-dir"; on first use the empty
        // default leaves the chooser at its own starting directory.
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Backing-store-dir", ""));
        fc.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_BACKING_STORE") + deviceDisplayName);
        fc.setFileFilter(new GraphicsFileFilter());
        if (fc.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
            // The directory is remembered as soon as the user approves, even if the overwrite
            // prompt is then declined.
            Toolbox.prefs.put("Backing-store-dir", fc.getCurrentDirectory().getAbsolutePath());
            target = Toolbox.chosenFile(fc);
            if (target.exists()) {
                int result = JOptionPane.showConfirmDialog(
                        parent,
                        Toolbox.getString("DIALOG_OVERWRITE"),
                        Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
                        JOptionPane.OK_CANCEL_OPTION,
                        JOptionPane.WARNING_MESSAGE,
                        Toolbox.getIcon("wrenchWarn.jpg"));
                // Any answer other than OK, including closing the prompt, cancels the choice.
                if (result != JOptionPane.OK_OPTION)
                    target = null;
            }
        }
        return target;
    }
}
