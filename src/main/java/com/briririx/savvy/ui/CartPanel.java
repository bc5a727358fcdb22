package com.briririx.savvy.ui;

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

/** Lists the items in the shopping cart.
 */

class CartPanel extends JPanel implements Scrollable {
    final CartWindow owner;

    CartPanel(CartWindow owner) {
        super();
        this.owner = owner;
        rebuild();
    }
    
    /**
     * Safe to call repeatedly: it clears everything and re-adds the rows each time. The layout is
     * set again after removeAll.
     */
    final void rebuild() {
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        if (com.briririx.savvy.ECommerce.isCartEmpty()) {
            JLabel empty = new JLabel(Toolbox.getString("SHOPPING_CART_EMPTY"));
            empty.setHorizontalAlignment(SwingConstants.CENTER);
            add(empty);
        } else {
            // Each OrderItem supplies its own row component, and a 2 px strut separates the
            // rows.
            Iterator i = com.briririx.savvy.ECommerce.cartIterator();
            while (i.hasNext()) {
                add(((com.briririx.savvy.OrderItem) i.next()).createRow());
                add(Box.createVerticalStrut(2));
            }
        }
        // Keep them from centering the shortlist if there isn't a full screen of it.
        add(new Box.Filler(new Dimension(0,0), new Dimension(0,160), new Dimension(0,321)));
    }
    
    public Dimension getPreferredScrollableViewportSize() {
        return new Dimension(500, 321);
    }
    
    /**
     * Returning false lets the panel grow taller than the viewport, so the vertical scrollbar can
     * appear.
     */
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
    
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
    
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL) {
            // Scrolls whole rows of 27 px, in steps of height/54 rows (at least one). For example,
            // a 540 px tall panel scrolls 10*27 = 270 px per block.
            int increment = getHeight() / 54;
            if (increment == 0) increment = 1;
            return increment * 27;              // number of pixels in one item row
        } else
            return 50;
    }
    
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL)        
            return 27;                          // number of pixels in one item row
        else
            return 10;                          // no horizontal scrolling
    }

}
