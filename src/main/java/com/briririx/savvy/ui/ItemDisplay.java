package com.briririx.savvy.ui;

import java.awt.Font;

/**
 * Interface used to control the appearance of list items.
 */
public interface ItemDisplay {

	/**
	 * Whether the item may be selected.
	 */
	public boolean isSelectable(Object item);

	/**
	 * Returns the label shown for the item.
	 */
	public String getLabel(Object item);

	/**
	 * If not null, the component font is set to this. Otherwise component
	 * default font is used.
	 */
	public Font getFont(Object item);

}
