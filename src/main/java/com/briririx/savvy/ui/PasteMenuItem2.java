/*
 * Menu item that asks its editor host to paste when chosen, and is bound to V plus the platform
 * shortcut mask.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

/** 
  * Paste Menu item: pastes instructions into the editor host.
  */
 class PasteMenuItem2 extends DMenuItem {
 
	private EditorHost host;
	
 	PasteMenuItem2(EditorHost h) {
 		super(Toolbox.getString("GPE_PASTE_INSTR"));
 		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, AbstractFrame.shortcutMask));
         host = h;
 	}

 	@Override
 	void performAction() {
 		host.paste();
 	}
 	
 }
