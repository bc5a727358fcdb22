package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * context menu item: write the text of a record to a file
 */
class ExportShareMenuItem extends ConditionalMenuItem {

	public ExportShareMenuItem(CellStyle mc, Object item, String label) {
		super(Toolbox.getString("MENU_SHARE_EXPORT" + label), mc, item);
	}

	@Override
	void performAction() throws FileNotFoundException {
		File file = chooseSaveFile(parentComponent);
		if (file == null)
			return;
		PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file)));
		try {
			out.print(source.label(value));
		} finally {
			out.close();
		}
	}
}
