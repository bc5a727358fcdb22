/*
 * A see-through layer with no layout manager that holds one popup tile at a time. showPopup adds
 * the tile and shows the layer. Any mouse press on the layer calls hidePopup, which disposes and
 * removes the tile, tells the item it belonged to that it is hidden, and hides the layer. The wait
 * cursor is shown only while hiding is under way.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.canvas.Item;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

/** A transparent layer that shows a popup and hides it on a mouse press. */
public class UiContext extends JPanel implements MouseListener {
	
	// -----------------------------------------------------------------
	// * INSTANCE DATA

	private TilePanel popup = null;
	private Item state = null;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR
	
	public UiContext() {
		addMouseListener(this);
		// With no layout manager, the popup keeps whatever bounds it was given.
		setLayout(null);
		setOpaque(false);
	}
	
	// -----------------------------------------------------------------
	// * showPopup

	public void showPopup(TilePanel popup, Item state) {
		this.popup = popup;
		this.state = state;
		// A null popup still shows the layer, so the next press only hides it again.
		if (this.popup != null) {
			add(this.popup);
		}
		setWaitCursor(false);
		setVisible(true);
	}
	
	// -----------------------------------------------------------------
	// * hidePopup

	public void hidePopup() {
		setWaitCursor(true);
		if (popup != null) {
			popup.dispose();
			remove(popup);
			// onHide is called only when a popup was shown, and the item is cleared either way.
			if (state != null) state.onHide();
		}
		popup = null;
		state = null;
		setWaitCursor(false);
		setVisible(false);
	}

	// -----------------------------------------------------------------
	// * setWaitCursor

	public void setWaitCursor(boolean wait) {
		if (wait) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		} else {
			setCursor(Cursor.getDefaultCursor());
		}
	}
	
	// STUBS FOR MouseListener INTERFACE
	public void mouseEntered(MouseEvent e) { ; }
	public void mouseExited(MouseEvent e) { ; }
	public void mouseClicked(MouseEvent e) { ; }
	public void mouseReleased(MouseEvent e) { ; }

	// -----------------------------------------------------------------
	// * mousePressed

	/* internal interface MouseListener */
	public void mousePressed(MouseEvent e) {
		hidePopup();
	}

}
