/*
 * Base class for objects that respond to the mouse and to drag and drop on a diagram view. Every
 * method here is a no-op or returns a neutral value: null, zero, false, or the default cursor. A
 * subclass overrides only the events it cares about and inherits harmless defaults for the rest.
 * The press, drag and hover handlers receive both the mouse point in view coordinates and the
 * underlying AWT event, along with a DObject.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.ui.OverlayPanel;
import com.briririx.savvy.ui.ParameterEditorPanel;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public abstract class Interactor
{

  public void reset()
  {
  }
  
  /**
   * Falls back to toString, so a subclass that overrides neither gets the JVM's default object
   * text.
   */
  public String describe()
  {
    return toString();
  }

  /**
   * The symbol that draws this interactor in the given view; none by default.
   */
  public Symbol buildSymbol( com.briririx.savvy.connections.RenderContext c )
  {
    return null;
  }

  public ParameterEditorPanel menuAt( com.briririx.savvy.connections.RenderContext c, OverlayPanel panel )
  {
    return null;
  }

  public ParameterEditorPanel contextMenuAt( com.briririx.savvy.connections.RenderContext c, OverlayPanel panel )
  {
    return null;
  }

  public void release() {}

  public void attach( SceneEvent e ) {}

  public void onPress ( Point2D mouse, MouseEvent e, DObject h ) {}
  public void onDrag ( Point2D mouse, MouseEvent e, DObject h ) {}
  public void onClick ( Point2D mouse, MouseEvent e ) {}
  /**
   * Subclasses return one of the java.awt.Cursor constants here.
   */
  public int getCursor() { return java.awt.Cursor.DEFAULT_CURSOR; }

  public void onMouseOver ( Point2D mouse, MouseEvent e, DObject h ) {}
  public void onMouseExit ( DObject h ) {}


  // Returns the interactor at the given point; none by default.
  public Interactor hitTest ( double x, double y )
  {
    return null;
  }

  // Flags describing this interactor; none by default.

  public int getFlags()
  {
    return 0;
  }

  // BEGIN DND METHODS

  public java.awt.datatransfer.Transferable createTransferable()
  {
    return null;
  }

  public void onDragSourceDrag ( java.awt.dnd.DragSourceDragEvent e,DObject h ) {}
  
  public void onDragSource ( java.awt.dnd.DragSourceEvent e, DObject g ) {}

  public void onDragSourceDrop ( java.awt.dnd.DragSourceDropEvent e, DObject h ) {}

  public Interactor findTarget ( double x, double y )
  {
    return null;
  }

  /**
   * Returning false declines the drag, so by default nothing can be dropped onto an interactor.
   */
  public boolean acceptDragOver ( double x, double y, java.awt.dnd.DropTargetDragEvent e,DObject h )
  {
    return false;
  }

  public void onDropTargetExit ( java.awt.dnd.DropTargetEvent e, DObject h ) {}

  /**
   * Also false by default: a drop reaches a subclass only if that subclass overrides this method.
   */
  public boolean acceptDrop( double x, double y, java.awt.dnd.DropTargetDropEvent e )
  {
    return false;
  }

  public int getPage()
  {
    return 0;
  }
  
  public com.briririx.savvy.model.Device getDevice()
  {
    return null;
  }

}
