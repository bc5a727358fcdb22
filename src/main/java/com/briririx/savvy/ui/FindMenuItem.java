/*
 * Menu item with a caller-supplied label and a shortcut-plus-F accelerator that calls the host's
 * find method when chosen.
 */
package com.briririx.savvy.ui;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class FindMenuItem extends DMenuItem
{
	FindMenuItem(EditorHost host, String label)
	{
		super(label);
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, AbstractFrame.shortcutMask));
		this.host = host;
	}

	@Override
	void performAction()
	{
		host.find();
	}
	
	private EditorHost host;

}
