package com.briririx.savvy.canvas;

import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.DragActions;
import com.briririx.savvy.ui.MainWindow;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Vertical list of entries that forwards mouse, hover and drag gestures to the entry under the
 * pointer.
 */
public abstract class DeviceListBase extends Box implements DragGestureListener, DragSourceListener, MouseListener, MouseMotionListener, Scrollable {
	
	protected Device device;
	protected Item dragItem = null;
	
	private ListEntry hoveredEntry = null;
	private boolean popupPending = false;
	private boolean pressed = false;
	
	final DeviceListView owner;
	protected DeviceListPanel listPanel;

	DeviceListBase (DeviceListView owner, Device device, DeviceListPanel panel) {
		super(BoxLayout.Y_AXIS);
		this.owner = owner;
		this.device = device;
		listPanel = panel;
		addMouseListener(this);
		addMouseMotionListener(this);
		DragSource ds = DragSource.getDefaultDragSource();
		ds.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY_OR_MOVE, this);
	}
	
	public abstract void refresh ();

	public DeviceListView getOwner () {
		return owner;
	}
	
	public MainWindow getHost () {
		return owner.getMainWindow();
	}

	public void showStatus (String msg) {
		listPanel.showStatus(msg);
	}
	
	public UserData getUserData () {
		return device.getUserData();
	}
	
	public boolean canAccept (FunctionBlock fb) {
		return getUserData().isSelected(fb);
	}
	
	public boolean canAcceptConnection (Connection conn) {
		return getUserData().isActive(conn);
	}

	public Item getDragItem () {
		return dragItem;
	}

	public void setDragItem (Item item) {
		dragItem = item;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize () {
		return DeviceListView.PREFERRED_SIZE;
	}

	@Override
	public boolean getScrollableTracksViewportHeight () {
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportWidth () {
		return true;
	}

	@Override
	public int getScrollableBlockIncrement (Rectangle visibleRect, int orientation, int direction) {
		if(orientation == SwingConstants.VERTICAL) {
			// Scrolls by whole 25-pixel rows; a 110-pixel view gives 4 rows, i.e. 100 pixels, and
			// at least one row.
			int entryHeight = visibleRect.height / 25;
			if(entryHeight == 0) {
				entryHeight = 1;
			}
			return entryHeight * 25;
		}
		return 50;
	}

	@Override
	public int getScrollableUnitIncrement (Rectangle visibleRect, int orientation, int direction) {
		if(orientation == SwingConstants.VERTICAL) {
			return 25;
		}
		return 10;
	}

	@Override
	public void mouseEntered (MouseEvent event) {
		mouseMoved(event);
	}

	@Override
	public void mouseExited (MouseEvent event) {
		if(hoveredEntry != null) {
			hoveredEntry.exited(event);
			hoveredEntry = null;
		}
	}

	@Override
	public void mouseClicked (MouseEvent event) {		
	}

	@Override
	public void mousePressed (MouseEvent event) {
		// Reset on every press so a click is recognised only when press and release land on
		// entries.
		pressed = false;
		ListEntry entry = entryAt(event.getPoint());
		if(entry != null) {
			if(event.isPopupTrigger()) {
				// Marks the press as a popup so the matching release does not also count as a
				// click.
				popupPending = true;
				entry.showPopup(event);
			}
			else {
				pressed = true;
			}
		}
	}

	@Override
	public void mouseReleased (MouseEvent event) {
		ListEntry entry = entryAt(event.getPoint());
		if(entry != null) {
			// Some platforms trigger popups on release instead of press, so both are checked.
			if(event.isPopupTrigger()) {
				entry.showPopup(event);
			}
			else if(!popupPending && pressed) {
				entry.clicked(event);
				pressed = false;
			}
		}
		// Cleared even when released outside any entry.
		popupPending = false;
	}

	@Override
	public void mouseMoved (MouseEvent event) {
		ListEntry entry = entryAt(event.getPoint());
		// Delivers exited before entered so at most one entry is hovered at a time.
		if(entry != hoveredEntry) {
			if(hoveredEntry != null) {
				hoveredEntry.exited(event);
			}
			if(entry != null) {
				entry.entered(event);
			}
			hoveredEntry = entry;
		}
	}

	@Override
	public void mouseDragged (MouseEvent event) {		
	}


	/**
	 * Finds the list entry at a point.
	 * @param p (in) List coordinates.
	 * @return Entry.
	 */
	protected ListEntry entryAt (Point p) {
		Component entry = getComponentAt(p.x, p.y);
		// Gaps such as glue or space outside entries give null.
		if(entry instanceof ListEntry) {
			return (ListEntry)entry;
		}
		return null;
	}

	@Override
	public void dragGestureRecognized (DragGestureEvent event) {
		// Read-only devices never start a drag.
		if(!device.isReadOnly()) {
			ListEntry entry = entryAt(event.getDragOrigin());
			if(entry != null) {
				if(entry.startDrag(event)) {
					
				}
			}
		}
	}

	@Override
	public void dragEnter (DragSourceDragEvent dsde) {		
	}

	@Override
	public void dragExit (DragSourceEvent dse) {
	}

	@Override
	public void dragOver (DragSourceDragEvent dsde) {
		DragActions.updateCursor(dsde.getDragSourceContext());
	}

	@Override
	public void dropActionChanged (DragSourceDragEvent dsde) {
	}

	@Override
	public void dragDropEnd (DragSourceDropEvent dsde) {
		DragActions.dragDropEnd(dsde);
		// Cleared and refreshed whether the drop succeeded or not.
		dragItem = null;
		refresh();
	}

}
