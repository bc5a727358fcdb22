package com.briririx.savvy.connections;

import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.DragController;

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
public abstract class DeviceEntryList extends Box implements DragGestureListener, DragSourceListener, MouseListener, MouseMotionListener, Scrollable {
	
	protected Device device;
	protected Interactor dragItem = null;
	
	private DeviceEntry hoveredEntry = null;
	private boolean popupPending = false;
	private boolean pressed = false;
	
	final SfdEditor owner;
	protected DeviceListsPanel listPanel;

	DeviceEntryList (SfdEditor owner, Device device, DeviceListsPanel panel) {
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

	public SfdEditor getOwner () {
		return owner;
	}
	
	public AbstractFrame getWindow () {
		return owner.getFrame();
	}

	public void showStatus (String msg) {
		listPanel.showStatus(msg);
	}
	
	public UserData getUserData () {
		return device.getUserData();
	}
	
	public boolean acceptsBlock (FunctionBlock fb) {
		return getUserData().isBlockVisible(fb);
	}
	
	public boolean acceptsConnection (Connection conn) {
		return getUserData().isConnectionVisible(conn);
	}

	public Interactor getDragItem () {
		return dragItem;
	}

	public void setDragItem (Interactor item) {
		dragItem = item;
	}

	@Override
	public Dimension getPreferredScrollableViewportSize () {
		return DeviceListsPanel.PREFERRED_SIZE;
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
			hoveredEntry.highlighted = false;
			hoveredEntry.updateAppearance();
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
		DeviceEntry entry = entryAt(event.getPoint());
		if(entry != null) {
			if(event.isPopupTrigger()) {
				// Marks the press as a popup so the matching release does not also count as a
				// click.
				popupPending = true;
				entry.onClick(event);
			}
			else {
				pressed = true;
			}
		}
	}

	@Override
	public void mouseReleased (MouseEvent event) {
		DeviceEntry entry = entryAt(event.getPoint());
		if(entry != null) {
			// Some platforms trigger popups on release instead of press, so both are checked.
			if(event.isPopupTrigger()) {
				entry.onClick(event);
			}
			else if(!popupPending && pressed) {
				entry.onDoubleClick(event);
				pressed = false;
			}
		}
		// Cleared even when released outside any entry.
		popupPending = false;
	}

	@Override
	public void mouseMoved (MouseEvent event) {
		DeviceEntry entry = entryAt(event.getPoint());
		// Delivers exited before entered so at most one entry is hovered at a time.
		if(entry != hoveredEntry) {
			if(hoveredEntry != null) {
				hoveredEntry.highlighted = false;
				hoveredEntry.updateAppearance();
			}
			if(entry != null) {
				entry.highlighted = true;
				entry.updateAppearance();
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
	protected DeviceEntry entryAt (Point p) {
		Component entry = getComponentAt(p.x, p.y);
		// Gaps such as glue or space outside entries give null.
		if(entry instanceof DeviceEntry) {
			return (DeviceEntry)entry;
		}
		return null;
	}

	@Override
	public void dragGestureRecognized (DragGestureEvent event) {
		// Read-only devices never start a drag.
		if(!device.isLocked()) {
			DeviceEntry entry = entryAt(event.getDragOrigin());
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
		DragController.setDragContext(dsde.getDragSourceContext());
	}

	@Override
	public void dropActionChanged (DragSourceDragEvent dsde) {
	}

	@Override
	public void dragDropEnd (DragSourceDropEvent dsde) {
		DragController.endDrag(dsde);
		// Cleared and refreshed whether the drop succeeded or not.
		dragItem = null;
		refresh();
	}

}
