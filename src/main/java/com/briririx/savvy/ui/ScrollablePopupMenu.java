package com.briririx.savvy.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.MenuElement;

/**
 * A popup menu that shows a vertical scrollbar when its items do not fit on screen.
 */
public class ScrollablePopupMenu extends JPopupMenu {

    /**
     * The scrollbar is always child zero; menu items follow it, so item indexes are offset by one.
     */
    private JScrollBar scrollBar;

    public ScrollablePopupMenu() {
        this( "" );
    }

    public ScrollablePopupMenu( String label ) {
        super( label );

        setLayout( new ScrollPopupLayout() );

        // Added through super so it becomes the first component, ahead of any item.
        super.add( getScrollBar() );

        addMouseWheelListener( new ScrollWheelListener( this ));
    }

    /**
     * Created lazily because the constructor calls this before the field would otherwise be set.
     */
    protected JScrollBar getScrollBar() {
        if ( scrollBar == null ) {
            scrollBar = new JScrollBar( JScrollBar.VERTICAL );
            scrollBar.addAdjustmentListener( new ScrollAdjustmentListener( this ));
        }
        return scrollBar;
    }

    @Override
    public void paintChildren( Graphics g ) {
        Insets insets = getInsets();
        // Clips to the area inside the top and bottom insets so that items shifted by the scroll
        // value do not paint over the border.
        g.clipRect( insets.left, insets.top, getWidth(), getHeight() - insets.top - insets.bottom );

        super.paintChildren( g );
    }

    // When removing by index, skip the scrollbar.
    @Override
    public void remove( int index ) {
        // Callers index items as if the scrollbar were absent; index 0 here means the first item,
        // at component index 1.
        index += 1; // skip the scrollbar
        super.remove( index );
    }

    @Override
    public void show( Component invoker, int x, int y ) {
        // Find the first item and use it as our guide.
        JMenuItem item = null;
        MenuElement[] elements = getSubElements();
        for ( int i = 0; i < elements.length; i++ ) {
            if ( elements[i] instanceof JMenuItem ) {
                item = (JMenuItem)elements[i];
                break;
            }
        }

        // Falls back to 25 pixels per item when the menu holds no JMenuItem.
        int height = item == null ? 25 : item.getComponent().getPreferredSize().height;

        // Determine the maximum number of menu items visible on screen at a time.
        Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        // For example, an 800-pixel-high usable area with 25-pixel items gives 32, reduced to 28
        // below.
        int maxItems = bounds.height / height;
        // Don't get very close to the top and bottom of screen.
        maxItems -= 4;

        JScrollBar bar = getScrollBar();
        // The component count includes the scrollbar, so one is subtracted to count only items.
        bar.setVisible( maxItems < getComponentCount() - 1); // Account for scrollbar

        // Configure scrollbar positioning options based on the popup menu datasize.
        if ( bar.isVisible()) {

            int totalHeight = 0;
            int visibleHeight = 0;
            int maxWidth = 0;
            int itemCount = 0;

            Component[] components = getComponents();
            int itemHeight = -1;
            for ( int i = 0; i < components.length; i++ ) {
                Component component = components[i];
                if ( !(component instanceof JScrollBar) ) {
                    Dimension bounds2 = component.getPreferredSize();
                    maxWidth = Math.max( maxWidth, bounds2.width );
                    // Only the first item's height sets the scroll step; visible and total heights
                    // still sum each item's own height.
                    if ( itemHeight < 0 ) { // just get this once in case of mixed heights
                        itemHeight = bounds2.height;
                    }
                    if ( itemCount++ < maxItems ) {
                        visibleHeight += bounds2.height;
                    }
                    totalHeight += bounds2.height;
                }
            }

            Insets insets = getInsets();
            int hPad = insets.left + insets.right;
            int vPad = insets.top + insets.bottom;

            bar.setUnitIncrement( itemHeight );
            bar.setBlockIncrement( visibleHeight );
            // The visible amount and maximum both include the vertical insets, and the layout
            // reads the visible amount back as the height cap.
            bar.setValues( 0, vPad + visibleHeight, 0, vPad + totalHeight );

            // Width leaves room for the widest item plus the scrollbar and side insets.
            int width = maxWidth + ( bar.getPreferredSize().width + hPad );
            setPopupSize( new Dimension( width, vPad + visibleHeight ));
        }

        super.show( invoker, x, y );
    }
}
