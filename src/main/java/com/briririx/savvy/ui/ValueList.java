package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Vertical list of value rows with the footer kept last; it tracks viewport width so no horizontal
 * bar appears.
 */
class ValueList extends Box implements Scrollable {

	// Parent to validate after changes
	private ValueEditor parentBox;

	// Footer
	private ButtonBar footer;

	final ValueEditor owner;

	/**
	 * Creates a new value list with a row for each known value, followed by
	 * the footer.
	 */
	ValueList(ValueEditor owner, ValueEditor parentBox) {
		super(BoxLayout.Y_AXIS);
		this.owner = owner;
		this.parentBox = parentBox;
		footer = new ButtonBar(owner);

		// Add all known values
		setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		com.briririx.savvy.model.ValueEntry[] v = owner.parameter.getValueEntries();
		for (int i = 0; i < v.length; i++) {
			AttributeRow row = new AttributeRow(owner, v[i]);
			owner.rows.add(row);
			add(row);
		}
		// Add the static footer unless the value set is fixed
		if (!owner.parameter.isFixed()) {
			add(footer);
		}
		invalidate();
		// Revalidation goes through the parent so that the scroll pane picks up the new size.
		parentBox.validate();
	}

	/**
	 * <em>Package-local</em> method that adds a row for a value.
	 *
	 * @param	value
	 * 			the value
	 * @param	text
	 * 			the text for the value
	 */
	final void addValue(double value, String text) {
		addRow(new com.briririx.savvy.model.ValueEntry(value, text));
	}

	/**
	 * Adds a row for a value, keeping the footer last.
	 *
	 * @param	v
	 * 			the new row value
	 */
	private void addRow(com.briririx.savvy.model.ValueEntry v) {

		// Add the new row, handling the case where the footer is still showing
		AttributeRow row = new AttributeRow(owner, v);
		owner.rows.add(row);
		// Removing and re-adding the footer keeps it below the new row.
		remove(footer);
		add(row);
		add(footer);
		invalidate();
		parentBox.validate();

	}

	/**
	 * Removes a row.
	 *
	 * @param	row
	 * 			the removed row
	 */
	void removeRow(AttributeRow row) {

		// Remove the row
		owner.rows.remove(row);
		remove(row);
		invalidate();
		parentBox.validate();

	}

	/**
	 * Provides the preferred viewport size.
	 *
	 * @return	preferred size
	 */
	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return ValueEditor.VIEWPORT_SIZE;
	}

	/**
	 * Implements {@code Scrollable} interface. Returns {@code false}, so the
	 * view does not resize to the viewport height.
	 *
	 * @return	The view component will not resize to the viewport height.
	 */
	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	/**
	 * Implements {@code Scrollable} interface. Returns {@code true} in order
	 * to keep scroll panel from generating a horizontal scroll bar.
	 *
	 * @return	The view component will always resize to the viewport width.
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	/**
	 * Implements {@code Scrollable} interface. Scrolls vertically by multiples
	 * of the 35-pixel row height.
	 *
	 * @param	visibleRect
	 *			current viewport rectangle
	 * @param	orientation
	 *			<code>SwingConstants.HORIZONTAL</code> or <code>SwingConstants.VERTICAL</code>
	 * @param	direction
	 * 			-1 or +1 for up or down scroll direction
	 * @return	viewport scroll adjustment
	 */
	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
			// Return the largest multiple of the row height
			// that fits in the visible rectangle (or one row if none fits).

			int visible = visibleRect.height / 35;
			if (visible == 0) {
				visible = 1;
			}
			return visible * 35;

		} else {

			return 50;

		}
	}

	/**
	 * Implements {@code Scrollable} interface. Scrolls vertically by the
	 * 35-pixel row height.
	 *
	 * @param	visibleRect
	 *			current viewport rectangle
	 * @param	orientation
	 *			<code>SwingConstants.HORIZONTAL</code> or <code>SwingConstants.VERTICAL</code>
	 * @param	direction
	 * 			-1 or +1 for up or down scroll direction
	 * @return	viewport scroll adjustment
	 */
	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		int increment;
		if (orientation == SwingConstants.VERTICAL) {

			// Scroll by the row height
			increment = 35;

		} else {

			increment = 10;

		}
		return increment;
	}

}
