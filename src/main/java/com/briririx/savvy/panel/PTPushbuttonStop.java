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
 * <code>PTPushbuttonStop</code> is a boolean-valued pushbutton with a red
 * button and "stop" marking.
 */
public class PTPushbuttonStop extends PTPushbuttonRed {

 /**
  * Paint style for the black mark indicating the "stop" function.
  */
  private final static PaintStyle stopMarkStyle = new PaintStyle(
    Palette.TRANSPARENT_WHITE, Color.black, PaintStyle.SOLID_10);

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  public static boolean isRecommended(Parameter param) {
    // Same criteria as the base, so start and stop pushbuttons are recommended for the same
    // parameters.
    return PTPushbutton.isRecommended(param);
  }

  /**
   * Instantiates and initializes a new <code>PTPushbuttonStop</code> according
   * to the properties specified in the provided tile data node.
   */
  public PTPushbuttonStop(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "Stop Pushbutton tile";
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList shapes, RenderContext rc) {
    super.addShapes(shapes, rc);

    // Appended after the superclass shapes. As with the bezel circles "O 36 60 120" and "O 46 70
    // 100", the first two numbers plus half the third give 96, 120 (76+20, 100+20).
    shapes.add(new DShape("O 76 100 40", stopMarkStyle));
  }

}
