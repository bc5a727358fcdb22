/*
 * Hands the frame to AttributeEditor.editGroupAttributes; its reflection exceptions propagate out
 * of performAction unchanged.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.lang.reflect.InvocationTargetException;

/**
 * context menu item:<br>
 * for selected devices, set matching user attributes
 */
public class SetUserAttributesMenuItem extends DMenuItem {
	
	private AbstractFrame frame;

	public SetUserAttributesMenuItem(AbstractFrame frame, boolean enabled) {
		super(Toolbox.getString("MENU_DEVICE_SET_USER_ATTR_ALL"));
		setEnabled(enabled);
		this.frame = frame;
	}

	@Override
	void performAction() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
		AttributeEditor.editGroupAttributes(frame);

	}
}
