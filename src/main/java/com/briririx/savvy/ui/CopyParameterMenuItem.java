/*
 * Puts a parameter on the system clipboard, with the parameter serving as both the transferred
 * content and the clipboard owner.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Toolkit;

public class CopyParameterMenuItem extends DMenuItem {

	private Parameter parameter;

	public CopyParameterMenuItem(Parameter parameter) {
		super(Toolbox.getString("MENU_COPY_PARM"));
		this.parameter = parameter;
	}

	@Override
	void performAction() {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(parameter,
				parameter);
	}

}
