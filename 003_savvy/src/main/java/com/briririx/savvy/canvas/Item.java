/*
 * Base for anything drawn on a diagram: every selection, mouse, drag-source and drop-target hook
 * has an empty body, and every factory or lookup method returns null, 0 or false, so a subclass
 * overrides only what it needs. Callers of createView, createAction, createContextAction, findAt,
 * findDropTarget, createTransferable and getDevice must handle null from items that keep the
 * default.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.ui.ParameterEditor;
import com.briririx.savvy.ui.UiContext;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 Something shown on a diagram. Every hook does nothing by default.
 */
public abstract class Item {

	public void onDeselect () {}


	public void onHide () {}

	public void onUpdate (UpdateEvent evt) {}


	public ItemView createView (DiagramContent content) {
		return null;
	}

	public ParameterEditor createAction (DiagramContent content,
				UiContext ui) {
		return null;
	}

	public ParameterEditor createContextAction (DiagramContent content,
				UiContext ui) {
		return null;
	}



	public void onMouseClick (Point2D point, MouseEvent evt) {}


	public int getPriority () {
		return 0;
	}

	/**
	 * The press, drag and release hooks get the point in container coordinates plus the Painter,
	 * while onMouseClick gets only the point and event.
	 */
	public void onMousePress (Point2D containerPoint, MouseEvent evt, Painter p) {}

	public void onMouseDrag (Point2D containerPoint, MouseEvent evt, Painter p) {}

	public void onMouseRelease (Point2D containerPoint, MouseEvent evt, Painter p) {}

	public void onSelect (Painter p) {}

	/**
	 * The default finds nothing at any point, not even this item itself, so hit-testing only works
	 * for subclasses that override it.
	 */
	public Item findAt (double x, double y) {
		return null;
	}

	public int getIndex () {
		return 0;
	}


	//
	// DRAG 'N DROP support
	//

	public Transferable createTransferable () {return null;}

	public void onDragSourceDrag (DragSourceDragEvent evt, Painter p) {}

	public void onDragSource (DragSourceEvent evt, Painter p) {}

	public void onDragSourceDrop (DragSourceDropEvent evt, Painter p) {}

	public Item findDropTarget (double x, double y) {return null;}

	/**
	 * Answers false for every position and event unless overridden.
	 */
	public boolean acceptDrag (double x, double y, DropTargetDragEvent evt, Painter p) {return false;}

	public void onDropTargetExit (DropTargetEvent evt, Painter p) {}

	public boolean acceptDrop (double x, double y, DropTargetDropEvent evt) {
		return false;
	}



	/**
	 return a description of the item; defaults to toString().
	 */
	public String describe () {
		return toString();
	}

	public com.briririx.savvy.model.Device getDevice () {return null;}
	public int getCount () {return 0;}
}
