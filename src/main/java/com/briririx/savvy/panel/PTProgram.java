package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * <code>PTProgram</code> is a panel tile that
 * renders an editable, non-discrete parameter on the quick panel. Clicking
 * the tile body hands the mouse event to the parameter for editing.
 *
 */
public class PTProgram extends PTMeter {

  /**
   * Color(int) ignores the leading FF alpha byte, so this is the opaque colour 0x6E97CB.
   */
  private final static Color textColor = new Color(0xFF6E97CB);
    // Color of the tile body and edit symbol

  private final static Color bodyColor = new Color(0x4E77AB);
    // Fill color of the edit symbol

  private final static PaintStyle programStyle = new PaintStyle(
     textColor, textColor, PaintStyle.HAIRLINE);
    // Style for the tile body

  private final static PaintStyle editStyle = new PaintStyle(
     textColor, bodyColor, PaintStyle.SOLID_6);
    // Style for the edit symbol

  protected static GeneralPath bodyOutline = null;
  protected static GeneralPath iconOutline = null;
  static {
    try {
      // A parse failure is only logged and leaves the outline null. Each instance's bodyShape is
      // built from bodyOutline after this block has run.
      bodyOutline = DShape.parsePath("S 36 60 120 120 40 40");
      iconOutline = DShape.parsePath("R 89 90 14 50 " +
        "M  89 140 L 96 155 L 103 140 " +
        "r 0.5 " +
        "96 116");
    } catch (Exception ex) { Toolbox.logException(ex); }
  }
    // Common outlines to all Program tiles

  private DShape bodyShape = new DShape(bodyOutline, programStyle);
    // The tile body where the user clicks to edit the parameter

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  public static boolean isRecommended(Parameter param) {
    // Editable kinds qualify, except DISCRETE.
    return param.info.kind.isEditable() &&
      param.info.kind != ParamType.DISCRETE;
  }

  /**
   * Instantiates and initializes a new <code>PTProgram</code> according to
   * the properties specified in the provided tile data node.
   */
  public PTProgram(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "Program panel tile";
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList
    shapes, RenderContext rc
  ) {
    primaryShape = new DShape(
      "M 5 30 " +
      "L 5 230 " +
      "Q 5 235 10 235 " +
      "L 182 235 " +
      "Q 187 235 187 230 " +
      "L 187 30 " +
      "Z", hoverStyle);
    shapes.add(primaryShape);

    fillShape = new DShape(
      "M 5 30 " +
      "L 187 30 " +
      "L 187 10 " +
      "Q 187 5 182 5 " +
      "L 10 5 " +
      "Q 5 5 5 10 " +
      "Z", activeStyle);
    shapes.add(fillShape);

    enabledShape = new DShape(
     "M 170 9 L 180 26 L 160 26 L 170 9 " +
     "M 170 16 L 170 20 M 170 23", accentStyle);
    // The warning mark starts hidden, and nothing in this class shows it.
    enabledShape.setVisible(false);
    shapes.add(enabledShape);

    shapes.add(new DString(
      rc, 96, 25, 160, titleStyle, 1,
      getLabel()));

    // Added so the hit-tested body is also drawn. onMouseOver tests against this same instance.
    shapes.add(bodyShape);
    shapes.add(new DShape(iconOutline, editStyle));

  }

  /**
   * Registers this tile as a listener on the corresponding device.
   */
  @Override
  protected void bind() {
    // Listens on the whole device, not just the parameter. unbind must remove the same listener.
    mainParameter.device.addListener(this);
  }

  /**
   * Un-registers this tile as a listener on the corresponding device.
   */
  @Override
  protected void unbind() {
    mainParameter.device.removeListener(this);
  }


  /**
   * Refreshes this tile's appearance, based on changing parameters in the
   * pane. Nothing to do for this subclass.
   */
  @Override
  public void refreshShapes() {}

  /**
   * Shows the edit note when over the tile body, else defers to the superclass.
   */
  @Override
  public void onMouseOver(Point2D p, MouseEvent e, DObject t) {
    // The edit note appears only over the body and only when the tile is toggleable. Elsewhere the
    // superclass handles it.
    if (bodyShape.getBounds2().contains(p) && isToggleable())
      t.setStatus(Toolbox.getString("NOTE_CLICK_TO_EDIT"));
    else
      super.onMouseOver(p, e, t);
  }

  /**
   * Hands the mouse event to the parameter for editing.
   */
  @Override
  public void onDrag(Point2D p, MouseEvent e, DObject t) {
    // There is no hit test here: a toggleable tile hands the event to the parameter wherever the
    // gesture lands.
    if (isToggleable())
      mainParameter.showEditor(e);
  }
}
