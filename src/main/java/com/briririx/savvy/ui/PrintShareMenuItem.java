/*
 * Prints the item's label in its cell font through TextPagePrinter once the user confirms the
 * print dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * context menu item: print
 */
class PrintShareMenuItem extends ConditionalMenuItem {
	
	public PrintShareMenuItem(CellStyle mc, Object item, String label) {
		super(Toolbox.getString("MENU_SHARE_PRINT" + label), mc, item);
	}

	@Override
	void performAction() {
		
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new TextPagePrinter(source.label(value), source.font(value)));
		// printDialog returns false on cancel, so nothing prints; a PrinterException while
		// printing is shown, not thrown.
		if (job.printDialog())
			try {
				job.print();
			} catch (PrinterException pe) {
				Toolbox.showError(pe);
			}
	}


}
