/*
 * Starts local device discovery on its keyboard shortcut of L with the platform's shortcut mask.
 * The normal action sends a broadcast request and the alternate action sends a direct request.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;

import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.KeyStroke;

public class DiscoverLocalMenuItem extends DMenuItem {

	public DiscoverLocalMenuItem() {
		super(Toolbox.getString("MENU_DIR_DISC_LOCAL"));
		this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
                AbstractFrame.shortcutMask));
	}

	@Override
	void performAction() throws IOException {
		AddressUtils.sendBroadcastRequest();
	}

	/**
	 * Used when DMenuItem runs the alternate action instead of the normal one.
	 */
	@Override
	void performAltAction() throws IOException {
		AddressUtils.sendDirectRequest();
	}

}
