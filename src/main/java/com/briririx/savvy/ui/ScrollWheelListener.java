/*
 * Moves the owning ScrollablePopupMenu's scrollbar in response to the mouse wheel and consumes the
 * event.
 */
package com.briririx.savvy.ui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;

/**
 * Listen to mouse wheel actions and scroll the menu's scrollbar.
 */

/* Package */ class ScrollWheelListener implements MouseWheelListener {
    final ScrollablePopupMenu menu;

    ScrollWheelListener( ScrollablePopupMenu p_menu ) {
        menu = p_menu;
    }

    @Override
    public void mouseWheelMoved( MouseWheelEvent e ) {
        JScrollBar bar = menu.getScrollBar();

        // Unit scrolling moves by the number of units times the unit increment, for example 3
        // units at 20 pixels is 60; block scrolling moves one block in the wheel's direction.
        int factor = e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL
            ? e.getUnitsToScroll() * bar.getUnitIncrement()
            : (e.getWheelRotation() < 0 ? -1 : 1) * bar.getBlockIncrement();

        bar.setValue( bar.getValue() + factor );
        e.consume();
    }
}
