/*
 * Lets the user pick a file to create as a controller's backing store and opens it through the
 * controller. Both perform and performChecked call the static chooseBackingStoreFile. It shows a
 * save dialog in the remembered directory, saves that directory back to preferences on approval,
 * and asks before reusing an existing file. performChecked also reports whether a file was opened.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.BackingStoreFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.ModelException;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Menu item used to select a new backing store file to create.
 */
@SuppressWarnings("serial")
public class NewBackingStoreMenuItem extends DMenuItem {

	private Component parent;
	private Action controller;

	public NewBackingStoreMenuItem(Component pComponent, Action pController) {
		super(Toolbox.getString("MENU_NEW_BACKING_STORE"), pComponent);
		parent     = pComponent;
		controller = pController;
	}

	@Override
	void perform() throws ModelException, IOException {
		File file = chooseBackingStoreFile(this.controller.address.getName(), parent);
		if (file != null) {
			controller.openFile(file);
		}
	}

	/**
	 * Returns false when the chooser was cancelled or an overwrite was declined, and true once
	 * openFile returns without throwing.
	 */
	@Override
	public boolean performChecked() throws ModelException, IOException {
		File file = chooseBackingStoreFile(this.controller.address.getName(), parent);
		if (file != null) {
			controller.openFile(file);
			return true;
		}
		return false;
	}

	/**
	 * Returns null unless the user approves the save dialog and, for a file that already exists,
	 * also confirms the overwrite prompt with OK.
	 */
	public static File chooseBackingStoreFile(String addressName, Component component) {
		File file = null;
		JFileChooser fileChooser = new JFileChooser(Toolbox.prefs.get("Backing-store-dir", Platform.getHomePath()));
		fileChooser.setDialogTitle(Toolbox.getString("TITLE_CHOOSE_BACKING_STORE") + addressName);
		fileChooser.setFileFilter(new BackingStoreFileFilter());
		int option = fileChooser.showSaveDialog(component);
		if (option == JFileChooser.APPROVE_OPTION) {
			// The directory is remembered even if the overwrite prompt is then declined.
			Toolbox.prefs.put("Backing-store-dir", fileChooser.getCurrentDirectory().getAbsolutePath());
			file = Toolbox.chosenFile(fileChooser);
			if (file.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(
						component,
						Toolbox.getString("DIALOG_OVERWRITE"),
						Toolbox.getString("DIALOG_OVERWRITE_TITLE"),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.WARNING_MESSAGE,
						Toolbox.getIcon("wrenchWarn.jpg")
				);
				if (overwrite != JOptionPane.OK_OPTION) {
					file = null;
				}
			}
		}
		return file;
	}
}
