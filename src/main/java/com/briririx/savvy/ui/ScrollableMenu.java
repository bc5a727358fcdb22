package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.GraphicsEnvironment;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A submenu for long lists: once it holds as many items as fit on screen, further items go to a
 * "more" submenu at its end (and so on), so that no item is out of reach.
 */
public class ScrollableMenu extends JMenu {

    /** Height of one item when the screen is measured, as in ScrollablePopupMenu. */
    private static final int ITEM_HEIGHT = 25;

    private ScrollableMenu more;

    public ScrollableMenu( String label ) {
        super( label );
    }

    @Override
    public JMenuItem add( JMenuItem item ) {
        if ( more != null ) {
            return more.add( item );
        }
        if ( getItemCount() >= maxItems() ) {
            more = new ScrollableMenu( Toolbox.getString( "MENU_MORE" ));
            super.add( more );
            return more.add( item );
        }
        return super.add( item );
    }

    private static int maxItems() {
        if ( GraphicsEnvironment.isHeadless()) {
            return 30;
        }
        // Keep clear of the top and bottom of the screen, as ScrollablePopupMenu does.
        int height = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().height;
        return Math.max( 5, height / ITEM_HEIGHT - 4 );
    }
}
