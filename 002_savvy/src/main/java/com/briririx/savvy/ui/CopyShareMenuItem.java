/*
 * Menu entry that copies its source's share text, as produced by the item display, to the system
 * clipboard as plain text; its label key is MENU_SHARE_COPY with hiliteEntry appended.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

class CopyShareMenuItem extends DeviceMenuItem {
  public CopyShareMenuItem(ItemDisplay itemDisplay, Object source, String hiliteEntry) {
    super(Toolbox.localize("MENU_SHARE_COPY" + hiliteEntry), itemDisplay, source);
  }
  @Override
  void execute() {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(this.itemDisplay.getShareText(this.source)), null);
  }
}
