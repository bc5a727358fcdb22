/*
 * Lays out a ScrollablePopupMenu by giving a visible JScrollBar a strip on the right edge. Every
 * other visible component is stacked below the previous one at the full remaining width, shifted
 * upward by the scrollbar's value. Preferred and minimum sizes add up the stacked heights plus the
 * insets and cap the total at the scrollbar's visible amount, so a long menu reports only the
 * height of its scrolling window.
 */
package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JScrollBar;

/**
 * A layout manager for a scrollable popup menu. A visible scrollbar is placed
 * along the right edge; the other components are stacked at their preferred
 * height and shifted by the scrollbar value.
 */
public class ScrollPopupLayout implements LayoutManager {

	protected ScrollPopupLayout() {
		super();
	}

    @Override
    public void addLayoutComponent(String ignore, Component ignore2 ) {
    }

    @Override
    public void removeLayoutComponent( Component ignore ) {
    }

    @Override
    public Dimension preferredLayoutSize( Container parent ) {
        // With no visible scrollbar the cap stays at Integer.MAX_VALUE, so the full summed height
        // is used.
        int maxHeight = Integer.MAX_VALUE;

        Dimension size = new Dimension();
        Component[] components = parent.getComponents();

        for ( int i = 0; i < components.length; i++ ) {
            if ( components[i].isVisible()) {
                if ( components[i] instanceof JScrollBar ) {
                    // The scrollbar adds no width or height of its own; it only sets the cap.
                    maxHeight = ((JScrollBar)components[i]).getVisibleAmount();
                } else {
                    Dimension size_2 = components[i].getPreferredSize();
                    size.width = Math.max( size.width, size_2.width );
                    size.height += size_2.height;
                }
            }
        }

        Insets insets = parent.getInsets();
        size.height += insets.top + insets.bottom;
        // Example: ten 20 pixel items with 2 pixel top and bottom insets add up to 204, and a
        // visible amount of 104 cuts the height to 104.
        size.height = Math.min( size.height, maxHeight );

        return size;
    }

    @Override
    public Dimension minimumLayoutSize( Container parent ) {
        int maxHeight = Integer.MAX_VALUE;

        Dimension size = new Dimension();
        Component[] components = parent.getComponents();

        for ( int i = 0; i < components.length; i++ ) {
            if ( components[i].isVisible()) {
                if ( components[i] instanceof JScrollBar ) {
                    maxHeight = ((JScrollBar)components[i]).getVisibleAmount();
                } else {
                    Dimension size_2 = components[i].getMinimumSize();
                    size.width = Math.max( size.width, size_2.width );
                    size.height += size_2.height;
                }
            }
        }

        Insets insets = parent.getInsets();
        size.height += insets.top + insets.bottom;
        // Same cap as the preferred size, but applied to the items' minimum heights.
        size.height = Math.min( size.height, maxHeight );

        return size;
    }

    @Override
    public void layoutContainer( Container parent ) {
        Insets insets = parent.getInsets();
        int width = parent.getWidth() - insets.left - insets.right;
        int height = parent.getHeight() - insets.top - insets.bottom;
        int x = insets.left;
        int y = insets.top;
        int scrollValue = 0;

        // Place the scrollbar along the right edge.
        Component[] components = parent.getComponents();
        for ( int i = 0; i < components.length; i++ ) {
            if ( components[i] instanceof JScrollBar && components[i].isVisible()) {
                JScrollBar scrollBar = (JScrollBar)components[i];
                Dimension size = scrollBar.getPreferredSize();
                // The bar spans the full inner height at its preferred width, and that width is
                // taken away from what the items receive.
                scrollBar.setBounds( x + width - size.width, y, size.width, height );
                width -= size.width;
                scrollValue = scrollBar.getValue();
            }
        }

        // Example: a scroll value of 40 with 20 pixel items starts the first item at insets.top -
        // 40, so the first two items lie above the visible area.
        y -= scrollValue;
        for ( int i = 0; i < components.length; i++ ) {
            if ( !(components[i] instanceof JScrollBar) && components[i].isVisible()) {
                Dimension size = components[i].getPreferredSize();
                // Items keep their preferred height but are stretched to the common width.
                components[i].setBounds( x, y, width, size.height );
                y += size.height;
            }
        }
    }
}
