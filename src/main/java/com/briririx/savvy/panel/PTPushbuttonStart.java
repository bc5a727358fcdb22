package com.briririx.savvy.panel;

import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.util.ArrayList;

/**
 * <code>PTPushbuttonStart</code> is a boolean-valued pushbutton with a green
 * button and "start" marking.
 */
public class PTPushbuttonStart extends PTPushbuttonGreen {

 /**
  * Paint style for the mark indicating the "start" function.
  */
  private final static PaintStyle startMarkStyle = new PaintStyle(
    Palette.TRANSPARENT_WHITE, Color.black, PaintStyle.SOLID_10);

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  public static boolean isRecommended(Parameter param) {
    // Uses exactly the base criteria, so it gives the same answer as the stop pushbutton. The
    // choice between the two is not made here.
    return PTPushbutton.isRecommended(param);
  }

  /**
   * Instantiates and initializes a new <code>PTPushbuttonStart</code> according
   * to the properties specified in the provided tile data node.
   */
  public PTPushbuttonStart(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "Start Pushbutton tile";
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList shapes, RenderContext rc) {
    super.addShapes(shapes, rc);

    // Appended after the superclass shapes: a vertical bar at x 96 running from y 100 to 140.
    shapes.add(new DShape("M 96 100 L 96 140", startMarkStyle));
  }

}
