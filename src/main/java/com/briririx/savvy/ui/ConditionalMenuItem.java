package com.briririx.savvy.ui;

/**
 * A menu item acting on one value of a CellStyle source; enabled only when the source matches
 * the value.
 */
abstract class ConditionalMenuItem extends DMenuItem {

	protected final CellStyle source;
	protected final Object value;

	ConditionalMenuItem(String label, CellStyle source, Object value) {
		super(label);
		this.source = source;
		this.value = value;
		setEnabled(source.matches(value));
	}
}
