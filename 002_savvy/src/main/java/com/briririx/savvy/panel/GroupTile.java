package com.briririx.savvy.panel;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Color;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * A panel tile that stands for the device group of the same name. Clicking
 * the arrow selects the group by name.
 */
public class GroupTile extends PanelTile
{
  private String groupName;
	
  // Group colors
  public static final Color darkColor = new Color(0x306030);
  public static final Color lightColor = new Color(0xd8e8d8);
  public static final PaintStyle groupFill =
	new PaintStyle(lightColor, darkColor, PaintStyle.MODE_GROUP);
	
  // The ring itself
  private static final DShape groupRing = new DShape(
    "R 70 170 52 3.8 R 50 110 92 2", groupFill);

  // The arrow indicates that you're going to the group.
  public static final DShape arrowShape = new DShape(
    "M 70 170 L 122 170 L 112 110 L 142 110 L 96 85 L 50 110 L 80 110 Z",
	groupFill);
  /**
   * This must use the same path as arrowShape, because the hit test uses arrowShape's geometry.
   */
  public static final DShape arrowHover = new DShape(
	"M 70 170 L 122 170 L 112 110 L 142 110 L 96 85 L 50 110 L 80 110 Z",
	plainStyle);

  public GroupTile(String name) {
	// A group tile has no tile data behind it.
	super(null);
	groupName = name;
  }
  
  public String toString() {
    return "Group panel tile " + groupName;
  }
  
  public String getTypeName() {
    return toString();
  }
  
  /**
   * No pop-up menu, to avoid conflict with tile click actions.
   */
  
  public void showContextMenu(Point2D popupLoc, MouseEvent me) { }
  
  /**
   * There are no hit shapes to make work.
   */
  
  public Interactor hitTest(double x, double y) {
	// Returning null means no hit shape on this tile reacts.
	return null;
  }

  public int getDragMode() {
    return 0;
  }
  
  public Transferable getTransferable() {
    return null;
  }
  
  /**
   * Draw the group face without an empty tile outline.
   */

  protected void addShapes(ArrayList shapes, RenderContext context) {
	shapes.add(headerShape);
	shapes.add(bodyShape);
	shapes.add(new DString(context, 96f, 25f, 160f, labelStyle,
			1, groupName));
	shapes.add(groupRing);
	shapes.add(arrowShape);
  }
  
  /* Hovering over the arrow highlights it; a click on it selects the group
   */

  public void handleClick(Point2D p, MouseEvent me, DObject attr) {
	// Only the arrow gives hover feedback. Elsewhere the superclass behavior applies.
	if (arrowShape.getShape().contains(p)) {
		attr.setHoverShape(arrowHover);
		attr.setCursor(ViewUtils.FINGER_CURSOR);
	} else
		super.handleClick(p, me, attr);
  }
  
  public void onMouseClick(Point2D p, MouseEvent me, DObject attr) {
    if (arrowShape.getShape().contains(p)) {
      RenderContext rc = attr.getRenderContext();
      // Selecting a group by name works only when the tile is drawn in a DrawTool.
      if (rc instanceof DrawTool) {
        ((DrawTool)rc).selectName(groupName);
      }
    }
  }

}
