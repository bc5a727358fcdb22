/*
 * Transparent overlay that holds one popup panel and dismisses it on any mouse press on the
 * overlay. showPopup stores the popup and its Interactor and makes the overlay visible; hidePopup
 * disposes and removes the popup, releases the Interactor and hides the overlay again.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.Interactor;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/**
 * Transparent overlay that holds a popup and closes it on any mouse press.
 */

public class OverlayPanel extends JPanel implements MouseListener {

    private TabShapePanel popup = null;
    private Interactor target = null;

    public OverlayPanel() {
        addMouseListener( this );
        // With no layout manager the popup keeps the bounds it already has.
        setLayout(null);
        setOpaque(false);
    }

    public void showPopup( TabShapePanel p, Interactor target ) {
        this.popup = p;
        this.target = target;
        if( popup != null ) {
            add( popup );
        }
        setWaitCursor(false);
        setVisible(true);
       }

    public void hidePopup() {
        setWaitCursor(true);
        // The Interactor is released only when a popup was held; both fields are cleared either
        // way.
        if( popup != null ) {
            popup.dispose();
            remove( popup );
            if( target != null )
                target.release();
        }
        popup = null;
        target = null;
        setWaitCursor(false);
        setVisible(false);
    }

    public void setWaitCursor( boolean wait ) {
         if( wait ) setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ));
         else setCursor( Cursor.getDefaultCursor() );
    }

    public void mouseEntered( MouseEvent e ) {}
    public void mouseExited( MouseEvent e ) {}
    public void mouseClicked( MouseEvent e ) {}
    public void mouseReleased( MouseEvent e ) {}
    /**
     * A press anywhere on the overlay, inside or outside the popup's area, closes the popup.
     */
    public void mousePressed( MouseEvent e ) {
        hidePopup();
    }
}
