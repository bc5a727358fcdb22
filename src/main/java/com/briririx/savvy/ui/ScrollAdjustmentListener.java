package com.briririx.savvy.ui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

/**
 * Lays out and repaints the menu when its scrollbar moves.
 */

/* Package */ class ScrollAdjustmentListener implements AdjustmentListener {
    final ScrollablePopupMenu menu;

    ScrollAdjustmentListener( ScrollablePopupMenu p_menu ) {
        menu = p_menu;
    }
            
    @Override
    public void adjustmentValueChanged( AdjustmentEvent e ) {
        // The layout reads the scrollbar value to offset the items, so it must rerun on each
        // change before repainting.
        menu.doLayout();
        menu.repaint();
    }
}
