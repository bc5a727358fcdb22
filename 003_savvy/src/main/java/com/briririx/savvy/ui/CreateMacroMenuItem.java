/*
 * Offers a menu entry, labelled from the MENU_CREATE_MACRO string, that passes the mouse event and
 * main window it was built with to CloneMaintainer.createMacro; the constructor flag sets whether
 * it is enabled.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.event.MouseEvent;

/**
 * Menu item to activate the interface to create a macro.
 */
@SuppressWarnings("serial")
public class CreateMacroMenuItem extends DMenuItem {

	private MouseEvent event;
	private MainWindow frame;

	public CreateMacroMenuItem(MouseEvent pEvent, MainWindow pFrame, boolean enabled) {
		super(Toolbox.getString("MENU_CREATE_MACRO"));
		event = pEvent;
		frame = pFrame;
		setEnabled(enabled);
	}

	@Override
	void perform() {
		CloneMaintainer.createMacro(event, frame);
	}
}
