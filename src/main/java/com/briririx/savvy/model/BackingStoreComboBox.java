/*
 * Combo box for picking a backing store file. Entries 0 and 1 open dialogs to create or choose a
 * file, and entry 2 is blank. Each later entry shows a file of the shared
 * SerialFirmware.recentFiles list, and its combo index minus 3 is always that file's list index.
 * Choosing a dialog entry runs the chooser, then selects the result or falls back to the blank
 * entry.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.NewBackingStoreMenuItem;
import com.briririx.savvy.ui.SetBackingStoreMenuItem;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.JComboBox;

public class BackingStoreComboBox extends JComboBox implements ItemListener {
    
    final private Container parentContainer;
    final private String storeName;
    
    public BackingStoreComboBox(Container p, String name) {
        super();
        parentContainer = p;
        storeName = name;
        addItem(Toolbox.getString("MENU_NEW_BACKING_STORE"));
        addItem(Toolbox.getString("MENU_SET_BACKING_STORE"));
        addItem("");
        // Missing files are removed from the shared recents list as entries are added, so the list
        // and entries 3 onward stay aligned.
        Iterator i = SerialFirmware.recentFiles.iterator();
        while (i.hasNext()) {
            File f = (File)i.next();
            if (f.exists())
                addItem(f.getName());
            else
                i.remove(); // remove the file from the recents list because it no longer exists
        }
        // The blank entry is selected before the listener is registered, so the initial selection
        // opens no dialog.
        setSelectedIndex(2);
        addItemListener(this);
    }
    
    public File selectedFile() {
        int index = getSelectedIndex();
        if (index < 3)
            return null;
        
        return (File) SerialFirmware.recentFiles.get(index - 3);
    }
    
    @Override
    public void itemStateChanged(ItemEvent e) {
        // The fallback setSelectedIndex(2) calls re-enter this method, and the switch ignores
        // index 2.
        if (e.getStateChange() != ItemEvent.SELECTED) return;
        switch (getSelectedIndex()) {
            case 0: // New Backing Store File
                newBackingStore();
                break;
            case 1: // Select an Existing Backing Store
                setBackingStore();
                break;
        }
    }
    
    private void newBackingStore() {
        try {
            File f = NewBackingStoreMenuItem.chooseBackingStoreFile(storeName, parentContainer);
            selectStore(f);
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
            setSelectedIndex(2);
        }
    }
    
    private void setBackingStore() {
        try {
            File f = SetBackingStoreMenuItem.chooseBackingStoreFile(storeName, parentContainer);
            selectStore(f);
        }
        catch (Exception ex) {
            Toolbox.showError(ex);
            setSelectedIndex(2);
        }
    }
    
    private void selectStore(File f) {
        if (f == null)
            setSelectedIndex(2);
        else {
            int i = SerialFirmware.recentFiles.indexOf(f);
            if (i == -1) {
                // A new file is appended to both the list and the box; with two recents it gets
                // list index 2 and combo index 5.
                i = SerialFirmware.recentFiles.size();
                SerialFirmware.recentFiles.add(f);
                addItem(f.getName());
            }
            setSelectedIndex(i + 3);
            invalidate();
            if (parentContainer != null)
                parentContainer.validate();
        }
    }
}
