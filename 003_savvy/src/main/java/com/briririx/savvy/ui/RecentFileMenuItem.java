/*
 * Menu entry, labelled with a file's name, that asks the controller to open that file when
 * performed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.ModelException;

import java.io.File;
import java.io.IOException;

/**
 * Menu item to open a recently used file.
 */
@SuppressWarnings("serial")
public class RecentFileMenuItem extends DMenuItem {

	private File file;
	private Action controller;

	public RecentFileMenuItem(Action pController, File pFile) {
		super(pFile.getName());
		controller = pController;
		file       = pFile;
	}

	/**
	 * ModelException or IOException from openFile passes up to the DMenuItem caller unhandled.
	 */
	@Override
	void perform() throws ModelException, IOException {
		if (file != null) {
			controller.openFile(file);
		}
	}
}
