package com.briririx.savvy.ui;

import com.briririx.savvy.ECommerce;
import com.briririx.savvy.OrderItem;
import com.briririx.savvy.Toolbox;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/** Saved {@link OrderItem}s rendered in a scrollable panel with its
 * own scrolling increments. **/

class CouponListPanel extends JPanel implements Scrollable {

    // ************
    // * Fields *
    // ************

    // the frame that owns this panel
    final CouponManagerFrame owner;

    // ***************
    // * Constructor *
    // ***************

    CouponListPanel(CouponManagerFrame owner) {
        super();
        this.owner = owner;
        this.rebuild();
    }

    /** Remake this panel from the saved coupons */
    final void rebuild() {
        // remove everything before rebuilding
        this.removeAll();
        // The layout is reset on every rebuild, together with removeAll, so rows never pile up
        // across refreshes.
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if(ECommerce.isSavedEmpty()) {
            JLabel emptyLabel = new JLabel(Toolbox.getString("COUPONS_EMPTY"));
            emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.add(emptyLabel);
        } else {
            for(Iterator it = ECommerce.savedIterator(); it.hasNext(); ) {
                this.add(((OrderItem) it.next()).createCheckRow());
                // A 2px gap follows each row, the last one included.
                this.add(Box.createVerticalStrut(2));
            }
        }
        // add a filler after the last row so that our first row
        // is always at the top (vertical alignment)
        this.add(new Box.Filler(new Dimension(0, 0),
                                new Dimension(0, 90),
                                new Dimension(0, 180)));
    }

    // **************
    // * Scrollable *
    // **************

    /**
     * Returns the preferred size of the viewport for a view
     * component.
     */
    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(700, 180);
    }

    /**
     * Return false so that the panel height does not follow the
     * viewport height.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        // With false, the panel keeps its own height and scrolls vertically once the rows exceed
        // the 180px viewport.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Width follows the viewport, so there is never horizontal scrolling.
        return true;
    }

    /** Blocks are scrolled when clicking above/below the scroller
        knob. Vertically we scroll a multiple of 27 pixels derived
        from the visible height. */
    @Override
    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction) {
        if(orientation == SwingConstants.VERTICAL) {
            // Example: a visible height of 300 gives 300/54 = 5 rows and a 135px jump. A view below 54px
            // still moves 27px.
            int rows = visibleRect.height/54;
            if(rows == 0) rows = 1;
            return 27*rows;
        } else { // horizontal
            return 50;
        }
    }

    /** Unit is scrolled when clicking arrows: 27 pixels vertically,
     * 10 horizontally. */
    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect,
                                          int orientation,
                                          int direction) {
        if(orientation == SwingConstants.VERTICAL) {
            return 27;
        } else { // horizontal
            return 10;
        }
    }


}
