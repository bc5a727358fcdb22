/*
 * Draws a tile that stands for a named panel group rather than a parameter: the same frame as
 * meter tiles, with the group name in the header, a group icon and an arrow. Pressing on the arrow
 * asks the enclosing OperatorPanel to open the panel with that name. The tile has no tile data,
 * does nothing on click, returns no hit-test target, flags or transferable, and refuses drops.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

public class PanelNameItem extends PanelTile {

  private String groupName;

  public static final Color darkColor = new Color(0x306030);
  public static final Color lightColor = new Color(0xd8e8d8);
  public static final PaintStyle groupStyle = new PaintStyle(lightColor, darkColor, PaintStyle.SOLID_4);

  /**
   * Static shapes, so every group tile adds these same DShape instances to its shape list.
   */
  private static final DShape iconShape = new DShape("R 70 170 52 3.8 R 50 110 92 2", groupStyle);
  public static final DShape arrowShape = new DShape("M 70 170 L 122 170 L 112 110 L 142 110 L 96 85 L 50 110 L 80 110 Z", groupStyle);
  /**
   * Same outline as arrowShape drawn in plainStyle; shown as the hover symbol over the arrow.
   */
  public static final DShape highlightShape = new DShape("M 70 170 L 122 170 L 112 110 L 142 110 L 96 85 L 50 110 L 80 110 Z", plainStyle);

  public PanelNameItem (String label) {
    // No tile data backs a group tile.
    super(null);
    groupName = label;
  }

  @Override
  public String toString () {
    return "Group tile " + groupName;
  }

// methods from superclass Interactor -------------------------------------------------------------

  @Override
  public void onClick (Point2D iPt, MouseEvent e) {
    // do nothing
  }

  @Override
  public Interactor hitTest (double x, double y) { return null; }

  @Override
  public int getFlags () { return 0; }
  @Override
  public Transferable createTransferable () { return null; }

  // methods from superclass PanelTile --------------------------------------------------------------

  @Override
  protected void addShapes (ArrayList l, RenderContext context) {
    // primary shape
    primaryShape = new DShape("M 5 30 L 5 230 Q 5 235 10 235 L 182 235 Q 187 235 187 230 L 187 30 Z", hoverStyle);
    l.add(primaryShape);

    // fill and label
    l.add(new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", activeStyle));
    l.add(new DString(context, 96.0f, 25.0f, 160.0f, titleStyle, 1, groupName));

    // the group icon
    l.add(iconShape);

    // the arrow
    l.add(arrowShape);
  }

  @Override
  public void onMouseOver (Point2D iPt, MouseEvent e, DObject dobj) {
    // Over the arrow, the pointer shows the highlight and finger cursor instead of the default
    // handling.
    if (arrowShape.getBounds2().contains(iPt)) {
      // A new Symbol is built on every mouse-over event inside the arrow bounds.
      dobj.setSymbolGraphic(new Symbol(highlightShape));
      dobj.setCursor(ViewUtils.FINGER_CURSOR);
    } else {
      super.onMouseOver(iPt, e, dobj);
    }
  }

  @Override
  public void onPress (Point2D iPt, MouseEvent e, DObject dobj) {
    // Presses outside the arrow's bounds, or in a render context that is not an OperatorPanel, do
    // nothing.
    if (arrowShape.getBounds2().contains(iPt)) {
      RenderContext context = dobj.getRenderContext();
      if (context instanceof OperatorPanel) {
        ((OperatorPanel)context).openPanel(groupName);
      }
    }
  }

  @Override
  public boolean acceptsDrop (DropTargetEvent dte) {
    return false;
  }

}
