/*
 * Menu item bound to the F key with MainWindow.menuShortcutMask as its accelerator; activating it
 * calls the editor's find.
 */
package com.briririx.savvy.ui;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class FindMenuItem extends DMenuItem {
  
  private EditorController editor;
  
  FindMenuItem(EditorController editor, String label) {
    super(label);
    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F, MainWindow.menuShortcutMask);
    this.setAccelerator(stroke);
    this.editor = editor;
  }

  @Override
  void activate() {
    editor.find();
  }
  
}
