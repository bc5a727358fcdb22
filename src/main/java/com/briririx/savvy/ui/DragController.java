/*
 * Keeps the state of one drag-and-drop gesture in static fields and routes AWT drag-source and
 * drop-target events to the zones and render areas involved. startDrag records the grabbed item,
 * its zone and the grab point. updateDragOver tracks the zone under the pointer and whether it
 * accepts, and tells areas about enters and exits. dropAt or dragExit ends the target side, and
 * endDrag clears the source side. Because every field is static, only one gesture is tracked at a
 * time, and the source getters mean something only between startDrag and endDrag.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceContext;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.EventObject;

public abstract class DragController {
	/**
	 * Workspace of the current gesture; endDrag and dropAt reset it to null.
	 */
	private static AutoscrollPanel activeWorkspace = null;
	/**
	 * Panel that owns the drag session; a change is accepted only when none is set.
	 */
	private static ZoomPanel dragSession = null;
	/**
	 * Object under the pointer outside drags; hover and clearHover send it mouseExit when it stops
	 * being tracked.
	 */
	private static DObject hoverTarget = null;

	/* Shorthand for cursors */
	public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	public static final Cursor copyCursor = DragSource.DefaultCopyDrop;
	public static final Cursor linkCursor = DragSource.DefaultLinkDrop;
	public static final Cursor moveNoDropCursor = DragSource.DefaultMoveNoDrop;
	/**
	 * Drag image passed to startDrag; if loading fails, the exception is logged, the field stays
	 * null and the assert below reports it when assertions are on.
	 */
	private static Image blankImage = null;
	static
	{
		try {
			blankImage = Toolbox.getImage("blank.gif");
		} catch(Exception x) {
			Toolbox.logException(x);
		}
		assert defaultCursor != null;
		assert copyCursor != null;
		assert linkCursor != null;
		assert moveNoDropCursor != null;
		assert blankImage != null;
	}

	/* Members valid only while dragging */
	private static RenderContext sourceArea = null;
	private static DObject sourceZone = null;
	private static Interactor dragItem = null;
	private static DragSourceContext dragContext = null;
	/**
	 * Pointer position at drag start and the zone origin at that moment; the toZone and toLocal
	 * conversions subtract the grab point from them.
	 */
	private static double grabX = 0;
	private static double grabY = 0;
	private static double zoneOriginX = 0;
	private static double zoneOriginY = 0;
	private static int dragPage = 0;

	/**
	 * Last coordinates given to updateDragOver; dragOver reuses them because it receives only the
	 * event.
	 */
	private static double lastX = 0;
	private static double lastY = 0;

	/* Members valid only while dragging over a workspace */
	private static RenderContext dragArea = null;
	private static DObject hoverZone = null;
	private static Interactor hoverItem = null;
	/**
	 * Whether hoverZone accepted the last drag-over; updateDragOver compares the old and new
	 * values to see when acceptance starts.
	 */
	private static boolean hoverAccepted = false;

	/**
	 * Sets active workspace for this drag-and-drop session.
	 * @return true if the workspace was already the active one, else false.
	 */
	public static boolean setWorkspace(AutoscrollPanel workspace)
	{
		boolean unchanged = (workspace == activeWorkspace);
		activeWorkspace = workspace;
		return unchanged;
	}

	/**
	 * Sets active drag session for the current drag-and-drop session.
	 * @return true if no drag session was set or it is the same one, else false.
	 */
	public static boolean setDragSession(ZoomPanel session)
	{
		// The new session is stored even when false is returned.
		boolean accepted = (dragSession == null || session == dragSession);
		dragSession = session;
		return accepted;
	}

	public static void clearDragSession(ZoomPanel session)
	{
		// Only the owning session can clear it, so a stale panel cannot drop another panel's
		// session.
		if (session == dragSession)
			dragSession = null;
	}

	public static void hover(
		RenderContext area, MouseEvent e,double x,double y)
	{
		// The object found at (x,y) receives mouseHover on every call, with the zoom its area
		// reports for it.
		Point2D.Double p=new Point2D.Double(x,y);
		DObject hitZone=area.findTarget(p);

		// Moving to another object calls mouseExit() on the old one before the new one is tracked.
		if (hitZone != hoverTarget)
		{
			if (hoverTarget != null)
				hoverTarget.mouseExit();
			hoverTarget=hitZone;
		}
		if (hoverTarget != null)
			hoverTarget.mouseHover(p, e, area.getZoomFor(hoverTarget));
	}
	public static void clearHover() {
		if (hoverTarget != null)
			hoverTarget.mouseExit();
		hoverTarget=null;
	}

	public static RenderContext getSourceArea() { return sourceArea; }
	public static Interactor getDragItem() { return dragItem; }
	public static Interactor getSourceZoneItem() {
		return (sourceZone != null) ? sourceZone.getSource() : null;
	}
	public static RenderContext getDragArea() { return dragArea; }
	public static Interactor getHoverItem() { return hoverItem; }
	public static Interactor getHoverZoneItem() {
		return (hoverZone instanceof DObject)
			? hoverZone.getSource() : null;
	}
	public static double getZoneOriginX() { return zoneOriginX; }
	public static double getZoneOriginY() { return zoneOriginY; }

	public static int getDragPage() { return dragPage; }
	public static void setDragContext(DragSourceContext dc) {
		dragContext = dc;
	}
	public static void setDragCursor(Cursor c) {
		if (dragContext != null)
			dragContext.setCursor(c);
	}
	public static boolean hasHoverZone() { return hoverZone != null; }

	/**
	 * A drag item set locally wins. Otherwise each flavor is tried in order until one yields an
	 * Interactor, so an empty flavor array gives just getDragItem().
	 */
	public static Interactor findDropItem(
		DropTargetEvent e, DataFlavor[] flavors)
	{
		Interactor item = getDragItem();
		int fIndex = 0;
		while (item == null && fIndex < flavors.length)
			item = readDropItem(e,flavors[fIndex++]);
		return item;
	}
	/**
	 * Only drag and drop events carry a transferable, so any other event kind gives null; a
	 * non-Interactor payload throws ClassCastException, which is caught here as well.
	 */
	private static Interactor readDropItem(
		DropTargetEvent e, DataFlavor flavor)
	{
		Interactor item = null;
		if (e instanceof DropTargetDragEvent)
		{
			DropTargetDragEvent tde = (DropTargetDragEvent)e;
			if (tde.isDataFlavorSupported(flavor))
				try {
					item = (Interactor)tde.getTransferable()
						.getTransferData(flavor);
				} catch (Exception x) {
					// unreadable transfer data yields no item
				}
		}
		else if (e instanceof DropTargetDropEvent)
		{
			DropTargetDropEvent tde = (DropTargetDropEvent)e;
			if (tde.isDataFlavorSupported(flavor))
				try {
					item = (Interactor)tde.getTransferable()
						.getTransferData(flavor);
				} catch (Exception x) {
					// unreadable transfer data yields no item
				}
		}
		return item;
	}
	/**
	 * Starts only when a zone lies at (x,y) and its hit item has nonzero flags; sourceZone and
	 * dragItem are overwritten even when false is returned.
	 */
	public static boolean startDrag(
		double x,double y,DragGestureEvent event,RenderContext dragArea)
	{
		sourceZone = dragArea.findTarget(x,y);
		if (sourceZone != null)
		{
			dragItem = sourceZone.hitTest(x,y);
			if (dragItem != null && dragItem.getFlags() != 0)
			{
				sourceArea = dragArea;
				// The pointer starts inside this area, so it becomes both the source and the
				// current drag area.
				DragController.dragArea = dragArea;
				grabX = x;
				grabY = y;
				zoneOriginX = sourceZone.getX();
				zoneOriginY = sourceZone.getY();
				dragPage = dragItem.getPage();
				// blankImage is anchored at offset 0,0, and the zone's canvas is cast to
				// AutoscrollPanel to act as the drag-source listener.
				event.startDrag(
					DragController.defaultCursor,
					blankImage,
					new Point(0,0),
					dragItem.createTransferable(),
					(AutoscrollPanel)sourceZone.getCanvas());
				return true;
			}
		}
		return false;
	}
	public static void onDragSourceDrag(DragSourceDragEvent e) {
		// Storing the context here lets setDragCursor change the cursor on later events.
		setDragContext(e.getDragSourceContext());
		// The drag is started from within the source zone, so it is set here.
		assert sourceZone != null;
		sourceZone.onDragSourceDrag(e);
	}
	public static void onDragSourceEvent(DragSourceEvent e,RenderContext area)
	{
		assert sourceZone != null;
		sourceZone.onDragSource(e);
		// If the event reports an area other than the source area, the source area receives
		// onDragCancel.
		if (sourceArea != area)
			sourceArea.onDragCancel(e);
	}
	/**
	 * The zone gets onDropSourceDrop and the source area gets onDragCancel; the cursor is reset
	 * before the context is cleared, because setDragCursor needs the context.
	 */
	public static void endDrag(DragSourceDropEvent event)
	{
		if (sourceZone != null)
		{
			sourceZone.onDragSourceDrop(event);
			sourceZone = null;
		}
		dragItem = null;
		if (sourceArea != null)
		{
			sourceArea.onDragCancel(event);
			sourceArea = null;
		}
		setDragCursor((Cursor)null);
		setDragContext((DragSourceContext)null);
		activeWorkspace = null;
	}
	/**
	 * Installs an item with no source zone or area, so findDropItem returns it and endDrag sends
	 * no source callbacks.
	 */
	public static void setDragItem(Interactor item) {
		sourceArea = null;
		sourceZone = null;
		dragItem = item;
	}
	public static void dragOver(DropTargetDragEvent event, RenderContext area)
	{
		updateDragOver(lastX,lastY,event,area,true);
	}
	public static void updateDragOver(double x,double y,
		DropTargetDragEvent event, RenderContext area, boolean propagate)
	{
		lastX = x;
		lastY = y;
		// The previous hover zone, compared below to detect a change of zone.
		DObject previousHoverZone = hoverZone;
		boolean wasHoverAccepted = hoverAccepted;

		// Zones are found before the old zone is exited, so the exit uses the same event as the
		// new zone's acceptDragOver.
		hoverZone = findZoneAt(x,y,area);
		hoverAccepted = false;
		boolean zonesChanged = (hoverZone != previousHoverZone);
		if (hoverZone != null) {
			hoverItem = hoverZone.findTarget(x,y);
			hoverAccepted = hoverZone.acceptDragOver(x,y,event);
		} else
			hoverItem = null;

		// A zone no longer under the pointer receives onDropTargetExit.
		if (zonesChanged && previousHoverZone != null)
			previousHoverZone.onDropTargetExit(event);

		if (propagate)
		{
			// The area handles the drag itself only when no zone accepted it.
			if (!hoverAccepted && area != null)
				area.onDragOver(x,y,event);
		}

		// The old area exits when a zone has just begun accepting or when the area changed; going
		// from not accepted to accepted inside one area exits and then re-enters it.
		if ((hoverAccepted && ! wasHoverAccepted) || area != dragArea)
		{
			if (dragArea != null)
				dragArea.onDragExit(event);
		}
		dragArea = area;
		// With propagate set, the area receives onDragEnter on every update, not only on entry.
		if (propagate && dragArea != null)
			dragArea.onDragEnter(x,y,event);
	}
	public static void setHoverItem(Interactor item) { hoverItem = item; }
	/**
	 * Ends the target side when the pointer leaves: the hover zone exits first, then the area
	 * cancels and exits; the source fields are left for endDrag.
	 */
	public static void dragExit(DropTargetEvent e, RenderContext a)
	{
		if (hoverZone != null)
		{
			hoverZone.onDropTargetExit(e);
			hoverZone = null;
			hoverItem = null;
		}

		if (dragArea != null)
		{
			dragArea.onDragCancel((EventObject)e);
			dragArea.onDragExit(e);
			dragArea = null;
		}
	}
	public static void dropAt(
		double x, double y,
		DropTargetDropEvent event,
		RenderContext area,
		AutoscrollPanel workspace)
	{
		// A zone that accepts takes the drop. Otherwise the area handles it; with no area, the
		// workspace frame opens a named file and the workspace model takes the drop. The area then
		// always receives onDragCancel.
		hoverZone = findZoneAt(x,y,area);
		boolean hoverAccept = false;
		if (hoverZone != null)
			hoverAccept = hoverZone.acceptDrop(x,y,event);

		if (!hoverAccept)
		{
			if (area == null)
			{
				workspace.getPanelFrame().openNamedFile("dock.dvg",(DeviceContext)null);
				area = workspace.getModel();
			}
			area.onDrop(x,y,event);
		}

		area.onDragCancel((EventObject)event);

		dragArea = null;
		hoverZone = null;
		hoverItem = null;
		setDragCursor((Cursor)null);
		activeWorkspace = null;
	}
	/**
	 * Returns the first zone from findTargets. When several zones overlap and the first one's
	 * target is the dragged item itself, it returns the second. A null area or no zones gives
	 * null.
	 */
	private static DObject findZoneAt(
		double x, double y, RenderContext area)
	{
		DObject zone = null;
		if (area != null)
		{
			ArrayList zones = area.findTargets(x,y);
			if (zones != null && zones.size() > 0)
			{
				zone = (DObject)zones.get(0);
				if (zones.size() > 1 && zone.findTarget(x,y) == dragItem)
					zone = (DObject)zones.get(1);
			}
		}
		return zone;
	}
	/**
	 * With the grab at 50 and the zone origin at 10, a pointer at 70 maps to 70 + 10 - 50 = 30.
	 */
	public static double toZoneX(double x) { return x + zoneOriginX - grabX; }
	public static double toZoneY(double y) { return y + zoneOriginY - grabY; }
	/**
	 * Offset from the grab point; a pointer at 70 with the grab at 50 gives 20.
	 */
	public static double toLocalX(double x) { return x - grabX; }
	public static double toLocalY(double y) { return y - grabY; }
}
