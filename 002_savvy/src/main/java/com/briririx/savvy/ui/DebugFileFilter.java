/*
 * Swing file chooser filter that shows directories and files whose names end in ".dw-debug", in
 * any letter case.
 */
package com.briririx.savvy.ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
	A FileFilter for dw debug files.
*/

public class DebugFileFilter extends FileFilter {

	public DebugFileFilter() {}

	public boolean accept(File f) {
		try {
			if (f.isDirectory())
				return true;

			if (f.getName().toLowerCase().endsWith(".dw-debug"))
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
		return "dwM5 debug file";
	}
}
