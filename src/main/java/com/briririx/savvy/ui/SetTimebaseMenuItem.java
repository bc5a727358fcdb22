/*
 * Prompts for a timebase and passes it, parsed as an int, to the BlockContainer given at
 * construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SetTimebaseMenuItem extends DMenuItem {
	
	private BlockContainer timebase;
	private Component parent;

	public SetTimebaseMenuItem(BlockContainer timebase, Component parent, boolean enabled) {
		super(Toolbox.getString("MENU_SET_TIMEBASE"), parent);
		this.timebase = timebase;
		this.parent = parent;
		setEnabled(enabled);
	}

	@Override
	void performAction() {
		String s = (String)JOptionPane.showInputDialog(
				parent,
				Toolbox.getString("DIALOG_SET_TIMEBASE_MSG"),
				Toolbox.getString("DIALOG_SET_TIMEBASE_TITLE"),
				JOptionPane.QUESTION_MESSAGE,
				Toolbox.getIcon("wrenchQuery.jpg"),
				null,
				null);
		if (s != null) {
			// Cancel returns null and skips this step. Text that is not an integer, including an
			// empty entry, makes Integer.parseInt throw NumberFormatException out of
			// performAction.
			timebase.setTimebase(Integer.parseInt(s));
		}
	}
}
