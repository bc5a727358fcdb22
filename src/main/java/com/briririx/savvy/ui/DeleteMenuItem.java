/*
 * Menu item bound to the Delete key, with no modifier, that calls the host's delete method when
 * chosen.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

class DeleteMenuItem extends DMenuItem
{
	DeleteMenuItem(EditorHost host)
	{
		super(Toolbox.getString("GPE_DELETE"));
		setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
		this.host = host;
	}

	@Override
	void performAction()
	{
		host.delete();
	}

	private EditorHost host;
}
