package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.DeviceODP2;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * <code>PTODP2Valid</code> is a panel tile that shows a validity indicator
 * of an ODP2 device.
 */
public class PTODP2Valid extends PTMeter {

  private final static Color offColor = new Color(0xCCCCCC);
    // Color of the "off" state tile

  private final static Color onColor = new Color(0x17C508);
    // Color of the "on" state tile

  private final static Color alarmColor = new Color(0xED8817);
    // Color of the warning LED when output is off

  private final static PaintStyle offStyle = new PaintStyle(
     offColor, offColor, PaintStyle.HAIRLINE);
    // Style for the off tile

  private final static PaintStyle onStyle = new PaintStyle(
     onColor, onColor, PaintStyle.HAIRLINE);
    // Style for the on tile

  private final static PaintStyle alarmStyle = new PaintStyle(
     alarmColor, alarmColor, PaintStyle.HAIRLINE);
    // Style for the warning LED when false

  private final static PaintStyle labelStyle3 = new PaintStyle(
     Palette.TRANSPARENT_WHITE, Color.black, PaintStyle.SOLID_8);
    // Style for the lamp and check symbols

  private static GeneralPath circleOutline = null;
  private static GeneralPath innerCircleOutline = null;
  private static GeneralPath lampOutline = null;
  private static GeneralPath checkOutline = null;
  static {
    // A parse failure is only logged and leaves that outline null. The outlines are built once and
    // shared by every instance.
    try {
      circleOutline = DShape.parsePath("O 36 60 120");
      innerCircleOutline = DShape.parsePath("O 46 70 100");
      lampOutline = DShape.parsePath("M 96 77 L 132 144 L 60 144 Z " +
        "M 96 101 L 96 121 M 96 132 L 96 132.2");
      checkOutline = DShape.parsePath("M 80 125 L 90 140 L 115 100");
    } catch (Exception ex) { Toolbox.logException(ex); }
  }
    // Common outlines to all ODP2 aux indicator tiles

  protected DShape lampShape = null;
  protected DShape checkShape = null;
    // Lamp symbols, one showing when off and one when on

  /**
   * Tells whether the quick panel shall select this class of tile by default
   * for the specified tile data (type 16, slot 50 of an ODP2 device).
   */
  public static boolean isRecommended(UserData.PanelTileD tileData) {
    // All three must hold: tile type 16, an ODP2 device, and slot 50.
    return tileData.getType() == 16 &&
      tileData.getDevice() instanceof DeviceODP2 &&
      tileData.getParmId() == 50;
  }

  /**
   * Instantiates and initializes a new <code>PTODP2Valid</code> according to
   * the properties specified in the provided tile data node.
   */
  public PTODP2Valid(UserData.PanelTileD tileData) {
    // The main parameter is looked up at the tile's own slot, so the tile data must already carry
    // a device here.
    super(tileData, tileData.getDevice().getParameter(tileData.getParmId()));
  }

  /**
   * Returns a string describing this tile's type.
   */
  @Override
  public String toString() {
	return "ODP2 indicator tile";
  }

  /**
   * Adds the primary shapes for this tile into a given list.
   */
  @Override
  protected void addShapes(ArrayList shapes, RenderContext rc) {
    super.addShapes(shapes, rc);
    secondaryShape = new DShape(circleOutline, offStyle, rc);
    shapes.add(secondaryShape);
    tertiaryShape = new DShape(innerCircleOutline, alarmStyle, rc);
    shapes.add(tertiaryShape);
    // The lamp and check share one style. refreshShapes hides whichever does not apply by
    // switching it to INVISIBLE.
    lampShape = new DShape(lampOutline, labelStyle3, rc);
    shapes.add(lampShape);
    checkShape = new DShape(checkOutline, labelStyle3, rc);
    shapes.add(checkShape);

    // Created empty; refreshShapes fills it with the parameter text.
    binding = new DString(rc, 96, 227, 160, labelStyle, 1, "");
    shapes.add(binding);
  }


  /**
   * Returns true if this subclass can be associated with a parameter from a
   * nested help menu.
   */
  @Override
  protected boolean supportsAuxOption() {
    return true;
  }

  /**
   * Returns a localized string to put above the "a" menu in a tile editor
   */
  @Override
  protected String getOuterLabel() {
    return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
  }
  
  /**
   * Returns true if this subclass can be associated with a parameter from the
   * top-level help menu.
   */
  @Override
  protected boolean supportsReplace() {
    return true;
  }
  
  /**
   * Returns a localized string to put above the "b" menu in a tile editor
   */
  @Override
  protected String getInnerLabel() {
    return Toolbox.getString("PANEL_TILE_AUX_LAMP");
  }


  /**
   * Refreshes this tile's appearance, based on changing parameters in the
   * pane.
   */
  @Override
  public void refreshShapes() {
    // These shapes exist only after addShapes, so a refresh before that skips the restyling.
    if (tertiaryShape != null && lampShape != null && checkShape != null) {
      // Any nonzero value counts as valid: the ring turns green and the check replaces the lamp.
      // Zero shows the orange ring and the lamp.
      boolean lit = mainParameter.getValue() != 0;
      tertiaryShape.setStyle(lit? onStyle : alarmStyle);
      lampShape.setStyle(lit? PaintStyle.INVISIBLE : labelStyle3);
      checkShape.setStyle(lit? labelStyle3 : PaintStyle.INVISIBLE);
    }

    if (binding != null) {
      binding.setText(getParameterText());
    }

    // Runs last, after this tile has restyled its own shapes.
    super.refreshShapes();
  }
}
