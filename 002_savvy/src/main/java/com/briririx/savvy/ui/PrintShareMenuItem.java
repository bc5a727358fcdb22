/*
 * Menu entry that prints its source's share text and title through a TextPrintable on a printer
 * job. Printing starts only if the user confirms the print dialog, and a PrinterException goes to
 * Toolbox.reportError instead of being thrown.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

class PrintShareMenuItem extends DeviceMenuItem {
  public PrintShareMenuItem(ItemDisplay itemDisplay, Object source, String hiliteEntry) {
    super(Toolbox.localize("MENU_SHARE_PRINT" + hiliteEntry), itemDisplay, source);
  }
  @Override
  void execute() {
    PrinterJob pj = PrinterJob.getPrinterJob();
    pj.setPrintable(new TextPrintable(this.itemDisplay.getShareText(this.source), this.itemDisplay.getShareTitle(this.source)));
    if (pj.printDialog()) try {
      pj.print();
    } catch (PrinterException pe) {
      Toolbox.reportError(pe);
    }
  }
}
