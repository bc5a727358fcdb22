/*
 * Drop-down for picking the backing store file. Indexes 0 and 1 are action entries, index 2 is a
 * blank resting entry, and every index from 3 up mirrors SerialFirmware.recentFiles in the same
 * order, so combo index i maps to recentFiles.get(i-3). Choosing an action entry opens a dialog.
 * The returned file is located in the shared list, or appended to both the list and the combo, and
 * then selected. Keeping that one-to-one alignment is what makes getSelectedFile correct.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.ui.NewBackingStoreDialog;
import com.briririx.savvy.ui.SetBackingStoreAction;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.JComboBox;

/**
 * Backing store selection combobox
 */
public class BackingStoreComboBox extends JComboBox implements ItemListener {
	
	final private Container parentContainer;
	final private String title;
	
	public BackingStoreComboBox(Container parentContainer, String title) { 
		
		super();
		
		this.parentContainer = parentContainer;
		this.title = title;
		
		// itemStateChanged dispatches on these positions, so the two action entries must stay
		// first and in this order.
		addItem(Toolbox.getString("MENU_NEW_BACKING_STORE"));
		addItem(Toolbox.getString("MENU_SET_BACKING_STORE"));
		
		// Blank entry at index 2 is the neutral selection restored after a cancel or an error.
		addItem("");
		
		// Add existing backing stores to the end of the list
		for (Iterator rf = SerialFirmware.recentFiles.iterator(); rf.hasNext();) {
			File f = (File)rf.next();
			if (f.exists() ) {
				addItem(f.getName());
			} else {
				// Pruning the shared static list, not just skipping the entry, keeps list
				// positions equal to combo index minus 3.
				rf.remove();
			}
		}
		
		// Set before the listener is registered, so neither this call nor the first addItem opens
		// a dialog.
		setSelectedIndex(2);
		
		addItemListener(this);
	}

	public File getSelectedFile() {
		
		int i = this.getSelectedIndex();
		
		// For example, index 4 returns recentFiles.get(1), while indexes 0 to 2 return null.
		if ( i < 3 ) {
			return null;
		}
		
		return (File)SerialFirmware.recentFiles.get(i-3);
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// DESELECTED events are ignored, so each choice is handled once.
		if ( e.getStateChange() == ItemEvent.SELECTED ) {
			switch ( getSelectedIndex() ) {
				case 0: {
					createNewStore();
					break;
				}
				case 1: {
					chooseExistingStore();
					break;
				}
				default:
					// do nothing
			}
		}
	}
	
	private void createNewStore() {
		File newFile;
		try {
			newFile = NewBackingStoreDialog.createBackingStore(title,parentContainer);
			applySelection(newFile);
		} catch (Exception x) {
			Toolbox.showError(x);
			setSelectedIndex(2);
		} 
	}
	
	private void chooseExistingStore() {
		File newFile;
		try {
			newFile = SetBackingStoreAction.chooseBackingStoreFile(title,parentContainer);
			applySelection(newFile);
		} catch (Exception x) {
			Toolbox.showError(x);
			// Resetting to index 2 fires another event, but the default branch ignores it.
			setSelectedIndex(2);
		}  
	}
	
	private void applySelection(File newFile) {
		if ( newFile == null ) {
			this.setSelectedIndex(2);
		} else {
			// indexOf relies on File.equals, which compares abstract pathnames.
			int i = SerialFirmware.recentFiles.indexOf(newFile);
			if ( i == -1 ) {
				// A totally new backing store. Append it.
				i = SerialFirmware.recentFiles.size();
				SerialFirmware.recentFiles.add(newFile);
				addItem(newFile.getName());
			}
			// This selection also fires an item event, which falls into the ignored default case.
			setSelectedIndex(3+i);
			this.invalidate();
			// Revalidates the parent so a longer list is laid out again.
			if ( parentContainer != null ) parentContainer.validate();
		}
	}
}
