package com.briririx.savvy.ui;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;

import javax.swing.JList;

/**
	Implements D&D on a JList
 */
public class ReorderableList extends JList
implements DragGestureListener, DragSourceListener, DropTargetListener
{
	// Drag & drop beans
	static DataFlavor localObjectFlavor;
	static {
		try {
			// This MIME type carries a plain in-JVM object reference, so the drag hands over the
			// list item itself.
			localObjectFlavor =
				new DataFlavor("application/x-java-jvm-local-objectref");
		}
		catch (ClassNotFoundException e) { e.printStackTrace(); }
	}
	/**
	 * Built after the static block above runs; if it failed, this array holds null.
	 */
	static DataFlavor[] flavors = { localObjectFlavor };
	private DragSource dragSource;
	private DropTarget dropTarget;
	private Object draggedItem;
	private boolean dropAfter = false;
	private int dragIndex = -1;

	/**
	  Constructor, initializes dragging stuff.
	 */
	public ReorderableList(HandlerCellRenderer renderer)
	{
		// Init renderers
		if (renderer == null)
			renderer = new LineListCellRenderer();
		renderer.setHandler(this);
		this.setCellRenderer(renderer);

		// Init dragging mechanicals
		dragSource = new DragSource();
		// A drag can start only as a move, and this list is both the drag source and the drop
		// target.
		dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
		dropTarget = new DropTarget(this, this);
	}

	/**
	  Init dragging: create the SelectionTransferable data set.
	 */
	public void dragGestureRecognized(DragGestureEvent e)
	{
		// Fetch the dragged item
		this.dragIndex = this.locationToIndex(e.getDragOrigin());
		// locationToIndex gives -1 on an empty list, and getElementAt(-1) then fails; this local
		// hides the field draggedItem.
		Object draggedItem = this.getModel().getElementAt(this.dragIndex);

		// Create the transferable
		SelectionTransferable transferable = new SelectionTransferable(this, draggedItem);

		dragSource.startDrag (e, Cursor.getDefaultCursor(),
			transferable, this);
	}

	/**
	  Drag finished: clear the drag state.
	 */
	public void dragDropEnd(DragSourceDropEvent e)
	{
		this.draggedItem = null;
		this.dragIndex = -1;
		this.repaint();
	}
	public void dragEnter(DragSourceDragEvent e) {}
	public void dragExit(DragSourceEvent e) {}
	public void dragOver(DragSourceDragEvent e) {}
	public void dropActionChanged(DragSourceDragEvent e) {}

	/**
	  First step in drop - check the event source
	 */
	public void dragEnter(DropTargetDragEvent e)
	{
		// Only accept events from this list's drop target
		if (e.getSource() != this.dropTarget)
			e.rejectDrag();
		else
		{
			e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		}
	}
	public void dragExit(DropTargetEvent e) {}

	/**
	  This utility is invoked on both dragOver and drop to update
	  the draggedItem and dropAfter. It tests whether the
	  cursor is over the actual item.
	  @return the dropIndex (the boundary under the cursor).
	 */
	private int updateDropIndex(Point location)
	{
		// Fetch the drop index
		int dropIndex = this.locationToIndex(location);

		// Find the drag item
		this.draggedItem = this.getModel().getElementAt(dropIndex);

		// Test location for dropAfter
		Rectangle cellBounds = this.getCellBounds(dropIndex, dropIndex);
		// A point past the last cell falls outside that cell's bounds, which marks the drop as
		// after it.
		this.dropAfter = !cellBounds.contains(location);

		return dropIndex;
	}

	/**
	  Run the updateDropIndex utility, and then repaint to
	  show the state is updated.
	 */
	public void dragOver(DropTargetDragEvent e)
	{
		if (e.getSource() != this.dropTarget)
			e.rejectDrag ();
		else
		{
			this.updateDropIndex(e.getLocation());
			this.repaint();
		}
	}

	/**
	  Do the drop
	 */
	public void drop(DropTargetDropEvent e)
	{
		// Default to failure
		boolean success = false;

		if (e.getSource() != this.dropTarget)
			e.rejectDrop();
		else
		{
			// Get the drop index
			int dropIndex = this.updateDropIndex(e.getLocation());

			try {
				// No-op if drop index is the same as drag index
				if (dropIndex == this.dragIndex)
					e.rejectDrop();

				else {
					// Accept the drop
					e.acceptDrop(DnDConstants.ACTION_MOVE);
					Transferable transferable = e.getTransferable();
					Object draggedItem =
						transferable.getTransferData(localObjectFlavor);

					// Adjust drop index if lower than drag...
					boolean dropBefore =
						(dragIndex < dropIndex);
					// Removing the item first shifts the later indices down by one; dropBefore is
					// computed but not used.
					if (dragIndex < dropIndex)
						dropIndex--;
					// ...similarly for dropAfter
					if (this.dropAfter)
						dropIndex++;

					// Call out to model to move the item
					UpdatableListModel model =
						(UpdatableListModel)this.getModel();
					// The list model must implement UpdatableListModel; otherwise the cast
					// throws and the drop fails.
					model.moveItem(this.dragIndex, dropIndex, draggedItem);

					// Select the new location
					this.setSelectedIndex(dropIndex);
					success = true;
				}
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}

		// Complete the drop
		e.dropComplete (success);
	}
	public void dropActionChanged(DropTargetDragEvent e) {}

	/**
	  Is the specified object the item being dragged?
	 */
	public boolean isHovered(Object object)
		{ return object == this.draggedItem; }

	/**
	  Is there no dragged item?
	 */
	public boolean hasNoHover() { return this.draggedItem == null; }

	/**
	  Is the drop point below the marked item?
	 */
	public boolean isDropAfter() { return this.dropAfter; }
}
