/*
 * A vertical box that lists one ScaleTickRow per value in the owning dialog's ticks and sits in
 * that dialog's scroll pane. Its Scrollable settings make it follow the viewport's width and
 * scroll vertically.
 */
package com.briririx.savvy.connections;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Panel rendering for the ScaleTicksDialog
 */
class ScaleTickList extends Box implements Scrollable {

	private ScaleTicksDialog dialog;
		
	ScaleTickList(ScaleTicksDialog dialog) {
		super(BoxLayout.Y_AXIS);
		this.dialog = dialog;
		setBorder(BorderFactory.createEmptyBorder(3,3,3,3));
		refresh();
	}
	
	
	final void refresh() {
		removeAll();
		// Rebuilds every row from the current ticks, so it must be called after each change to
		// that list; invalidate together with the dialog's validate lays out the new rows.
		Iterator i = dialog.ticks.iterator();
		while (i.hasNext())
			add(new ScaleTickRow((Double)i.next(), dialog));

		invalidate();
		dialog.validate();
	}
	
	
	// Scrolling behavior
	
	public Dimension getPreferredScrollableViewportSize() {
		return TraceChart.VIEWPORT_SIZE;
	}

	/**
	 * Following the viewport's width rules out horizontal scrolling, while the height is left free
	 * to scroll vertically.
	 */
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}

	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == SwingConstants.VERTICAL) {
		    // A page scrolls by the largest multiple of 35 pixels that fits the visible height,
		    // with 35 as the minimum: a 200-pixel view gives 5, so 175.
		    int increment = visibleRect.height / 35;
		    if (increment == 0)
		    	increment = 1;
		    return 35 * increment;
		} else {
			return 50;
		}
	}

	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		// Arrow steps are 35 pixels vertically and 10 horizontally.
		if (orientation == SwingConstants.VERTICAL)
		    return 35;
		else
		    return 10;
	}
}
