package com.briririx.savvy.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Line2D;

import javax.swing.border.Border;

public class SelectionBorder implements Border {

	/**
	 * Shared renderer fields are read at paint time, so they describe the cell that was rendered
	 * most recently.
	 */
	final SequenceListCellRenderer renderer;	// only used to ask whether we're selected, active, etc

	public SelectionBorder (SequenceListCellRenderer r) {
		super();
		renderer = r;
	}

	// we always fill the available area with solid color, so isBorderOpaque --> true
	@Override
	public Insets getBorderInsets (Component c) {
		// The insets of 3 match the 3-pixel stroke width.
		return new Insets (3, 3, 3, 3);
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	@Override
	public void paintBorder (Component c, Graphics g, int x, int y, int width, int height) {

		if (g instanceof Graphics2D) {
			Color upper, dropper, lft, ryt;
			upper = dropper = lft = ryt = Color.white;
			if (renderer.hasFocus) {
				// When a cell has focus, all four edges are blue, or white if the cell is also
				// selected.
				Color ey = renderer.selected ? Color.white : Color.blue;
				upper = ey;
				dropper = ey;
				lft = ey;
				ryt = ey;
			}
			if (renderer.active) {
				ReorderableList selection = renderer.selection;
				// During a hover, a black bottom or top edge shows whether a drop would land after
				// or before this cell.
				if (selection.isDropAfter()) {
					dropper = Color.black;
				} else {
					upper = Color.black;
				}
			}
			// now we've decided which lines have what colors; draw them into the Component
			Graphics2D bord = (Graphics2D) g;

			BasicStroke stroke = new BasicStroke (3.0f);
			bord.setStroke (stroke);
			bord.setColor (upper);
			bord.draw (new Line2D.Float (x + 1, y + 1, x + width - 3, y + 1));
			bord.setColor (dropper);
			bord.draw (new Line2D.Float (x + 1, y + height - 3, x + width - 3, y + height - 3));
			bord.setColor (lft);
			bord.draw (new Line2D.Float (x + 1, y + 1, x + 1, y + height - 3));
			bord.setColor (ryt);
			bord.draw (new Line2D.Float (x + width - 3, y + 1, x + width - 3, y + height - 3));
		}		// end we have a Graphics2D
	}
}
