/*
 * Menu entry that hands its AbstractFrame to BorderDialog.editGroupBorder, which does all the
 * work; every checked exception that call declares passes straight through to the caller of
 * performAction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.ParseException;

public class SetBorderAllMenuItem extends DMenuItem {
	
	private AbstractFrame devices;

	public SetBorderAllMenuItem(AbstractFrame devices, boolean enabled) {
		super(Toolbox.getString("MENU_DEVICE_SET_BORDER_ALL"));
		setEnabled(enabled);
		this.devices = devices;
	}

	@Override
	void performAction()
	throws IllegalAccessException, InstantiationException,
	NoSuchMethodException, InvocationTargetException, MalformedURLException, URISyntaxException, ParseException {
		BorderDialog.editGroupBorder(devices);
	}
}
