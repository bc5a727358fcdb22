package com.briririx.savvy.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
  A drop indicator - i.e., a line above or below the list cell
  on which the dragged item is hovering.  Can be used with or
  without selection.
 */
public class DropIndicatorRenderer extends DefaultListCellRenderer
	implements HandlerCellRenderer
{
	// Component state
	protected ReorderableList list;
	/**
	 * Set for each cell in getListCellRendererComponent and read in paintComponent; one instance
	 * paints every cell.
	 */
	protected boolean isDropMarked;

	/**
	  Set back-pointer to list.
	 */
	public void setHandler(ReorderableList list) { this.list = list; }

	/**
	  Update component state prior to rendering.
	 */
	public Component getListCellRendererComponent(
		JList listComponent, Object value, int index,
		boolean isSelected, boolean cellHasFocus )
	{
		// Establish state
		this.isDropMarked = this.list.isHovered(value);

		// Pass thru to superclass
		return super.getListCellRendererComponent (
			listComponent, value, index,
			isSelected & this.list.hasNoHover(), cellHasFocus);
	}

	/**
	  Mark the drop-point
	 */
	public void paintComponent (Graphics g)
	{
		super.paintComponent (g);

		if (this.isDropMarked)
		{
			g.setColor(Color.black);
			// The line is drawn on the cell's bottom or top edge, one pixel inside its height.
			if (this.list.isDropAfter())
				g.drawLine (0, getSize().height - 1, getSize().width, getSize().height - 1);
			else
				g.drawLine (0, 0, getSize().width, 0);
		}
	}
}
