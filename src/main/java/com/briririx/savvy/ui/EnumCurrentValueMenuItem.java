/*
 * Tells the value editor to use its current value.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class EnumCurrentValueMenuItem extends DMenuItem {

	private ValueEditor value;

	public EnumCurrentValueMenuItem(ValueEditor value) {
		super(Toolbox.getString("MENU_USER_ENUM_CURR_VALUE"));
		this.value = value;
	}

	@Override
	void performAction() {

		value.useCurrentValue();

	}

}
