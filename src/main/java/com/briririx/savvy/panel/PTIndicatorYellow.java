package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * <code>PTIndicatorYellow</code> is a panel tile that
 * renders a boolean-valued, read-only parameter on the quick panel as a
 * yellow indicator.
 *
 */
public class PTIndicatorYellow extends PTIndicator {

  /**
   * Color(int) ignores any alpha bits, so this yellow is fully opaque.
   */
  private final static Color tileColor = new Color(0xFFF008);
    // Color of the "on" indicator

  private final static PaintStyle tileStyle = new PaintStyle(
    tileColor, tileColor, PaintStyle.HAIRLINE);
    // Style for the "on" indicator

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * to render the specified parameter.
   */
  public static boolean isRecommended(Parameter param) {
    // Only non-draggable booleans qualify. A draggable boolean is left to other tile classes, such
    // as the pushbutton, which requires isDraggable().
    return param.info.kind == ParamType.BOOLEAN && !param.isWritable();
  }

  /**
   * Instantiates and initializes a new <code>PTIndicatorYellow</code> according
   * to the properties specified in the provided tile data node.
   */
  public PTIndicatorYellow(UserData.PanelTileD tileData, Parameter param) {
    super(tileData, param);
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "Yellow indicator tile";
  }

  /**
   * Returns a paint style for indicating the tile in the "on" state.
   */
  @Override
  protected PaintStyle getLitStyle() {
    // The same static style is shared by every yellow indicator tile.
    return tileStyle;
  }
}
