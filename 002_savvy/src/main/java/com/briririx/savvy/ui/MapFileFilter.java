/*
 * Swing file chooser filter that shows directories and files ending in ".map", matched without
 * regard to case.
 */
package com.briririx.savvy.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
	A FileFilter for dw map files.
*/

public class MapFileFilter extends FileFilter {

	public MapFileFilter() {}

	public boolean accept(File f) {
		try {
			if (f.isDirectory())
				return true;

			if (f.getName().toLowerCase().endsWith(".map"))
				return true;
			else
				return false;
		} catch (Exception ex) {
			// If checking the file throws, the file is hidden rather than the error being passed
			// on.
			return false;
		}
	}

	public String getDescription() {
		return "dwM5 MAP file";
	}
}
