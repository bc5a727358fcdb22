/*
 * Interactor for a labelled item on a drawing. Hovering shows the label in the status line, a
 * cached highlight overlay and a finger cursor, and leaving clears them. Dragging opens a palette
 * for the item's name on the stored panel.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.Palette;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class ClickableLabel extends Interactor
{
   private String name;
   private RenderContext kind;
   private String label;
   private DeviceContext panel;
   private DShape tooltip = null;
   
   public ClickableLabel(String name, RenderContext kind, String label, DeviceContext panel)
   {
      this.name = name;
      this.kind = kind;
      this.label = label;
      this.panel = panel;
   }
   
   @Override
   public String toString()
   {
      return label;
   }
   
   
   @Override
   public void onDrag(Point2D l, MouseEvent e, DObject d)
   {
      // Each drag event opens the palette with the stored name and panel; the drag point and the
      // object are not used.
      Palette.openFromEvent(e, name, panel);
   }
   
   @Override
   public void onMouseOver(Point2D l, MouseEvent e, DObject d)
   {
      d.setStatus(toString());
      d.setOverlay(getTooltip(d));
      d.setCursor(Palette.FINGER_CURSOR);
   }
   
   @Override
   public void onMouseExit(DObject d)
   {
      // Leaving clears the status, overlay and cursor that onMouseOver set.
      d.setStatus("");
      d.setOverlay((Shape2)null);
      d.setCursor((Cursor)null);
   }
   
   private DShape getTooltip(DObject d)
   {
      // The tooltip is built once from the shape area of the first object hovered, and later
      // hovers reuse that shape even over a different object.
      if(tooltip == null) {
         tooltip = new DShape(d.getShapeArea(), PaintStyle.HOVER);
      }
      
      return tooltip;
   }
   
   @Override
   public int getCursor()
   { return 800; }
   
   
}
