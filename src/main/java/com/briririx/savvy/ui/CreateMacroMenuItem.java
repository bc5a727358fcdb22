/*
 * Holds a name, an XML document, a device and a point, and shows the name as its label. Choosing
 * it shows a fixed message through Toolbox.showMessage.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserGraphicPoint;

import org.w3c.dom.Document;

public class CreateMacroMenuItem extends DMenuItem {

	private Document document;
	private Device device;
	private UserGraphicPoint point = null;

	public CreateMacroMenuItem(String name, Document document, Device device, UserGraphicPoint point) {
		super(name);
		this.document = document;
		this.device = device;
		this.point = point;
	}

	@Override
	void performAction() {
		// The cast to Object selects the showMessage overload that takes an Object.
		Toolbox.showMessage((Object)("CreateMacro not yet implemented"));
	}

}
