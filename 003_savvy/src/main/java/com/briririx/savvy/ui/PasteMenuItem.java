/*
 * Menu item labeled from the "GPE_PASTE_INSTR" string and bound to the V key with
 * MainWindow.menuShortcutMask; activating it calls the editor's paste.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class PasteMenuItem extends DMenuItem {
  
  private EditorController editor;
  
  PasteMenuItem(EditorController editor) {
    super(Toolbox.getString("GPE_PASTE_INSTR"));
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, MainWindow.menuShortcutMask);
    
    this.setAccelerator(stroke);
    this.editor = editor;
  }

  @Override
  void activate() {
    editor.paste();
  }
  
}
