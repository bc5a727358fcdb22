package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AuthHeader;
import com.briririx.savvy.Coupon;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panel holding the coupon list items, used in a scroll pane of fixed size.
 * When the coupons change, the entire list is rebuilt.
 * <p>
 * Call rebuildItems when the coupons change, then call revalidate() on the view.
 */
class CouponListPanel extends JPanel implements Scrollable {
	final CouponManagerFrame owner;

	CouponListPanel(CouponManagerFrame owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		// Builds the list during construction so the scroll pane has content on first display.
		rebuildItems();
	}

	/**
	 * Rebuilds the list: either a label saying there are no coupons, or one row per coupon,
	 * followed by a filler.
	 */
	final void rebuildItems() {
		// Clears every child, so items are never duplicated across rebuilds.
		removeAll();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		if (AuthHeader.hasNoCoupons()) // if empty
		{
			// There are no coupons on file
			JLabel l = new JLabel(Toolbox.getString("COUPONS_EMPTY"));
			l.setHorizontalAlignment(JLabel.CENTER);
			add(l);
		} else {
			Iterator i = AuthHeader.couponIterator();
			while (i.hasNext()) {
				add(((Coupon) i.next()).createPanel());
				// A 2-pixel gap follows each coupon row, including the last one.
				add(Box.createVerticalStrut(2));
			}
		}
		// The filler can stretch up to 180 pixels, the viewport height, to keep a short list at
		// the top.
		add(new Box.Filler(new Dimension(0, 0),
				new Dimension(0, 90),
				new Dimension(0, 180)));
	}

	// Scrollable interface implementation

	/**
	 * Returns the preferredScrollableViewportSize property for the panel, fixed at 700 x 180.
	 *
	 * @return the preferred size
	 */
	public Dimension getPreferredScrollableViewportSize() {
		return new Dimension(700, 180);
	}

	/**
	 * Returns the scrollableTracksViewportHeight property for the panel, fixed at returning false.
	 *
	 * @return false
	 */
	public boolean getScrollableTracksViewportHeight() {
		// False lets the panel grow taller than the viewport so the vertical scroll bar can
		// appear.
		return false;
	}

	/**
	 * Returns the scrollableTracksViewportWidth property for the panel, fixed at returning true.
	 *
	 * @return true
	 */
	public boolean getScrollableTracksViewportWidth() {
		return true;
	}

	/**
	 * Returns the block increment: vertically a multiple of 27 pixels based on the panel
	 * height, otherwise 50.
	 *
	 * @param visibleRect
	 * @param orientation
	 * @param direction
	 * @return the block increment
	 */
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == javax.swing.SwingConstants.VERTICAL) {
			// Half the visible height in 27-pixel steps: a 270-pixel view gives 5 items, so 135
			// pixels. Views under 54 pixels still scroll by 27.
			int items = visibleRect.height / 54;
			if (items == 0) items = 1;
			return 27 * items;
		} else {
			return 50;
		}
	}

	/**
	 * Returns the unit increment: 27 pixels if vertical, otherwise 10.
	 *
	 * @param visibleRect
	 * @param orientation
	 * @param direction
	 * @return the unit increment
	 */
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		if (orientation == javax.swing.SwingConstants.VERTICAL)
			return 27;
		else
			return 10;
	}
}
