/*
 * Builds a panel tile for one device from stored tile data and draws it as an outline,
 * renderer-specific graphics, the device name, a scaled copy of the device and a button frame on
 * top. The static `create` factory checks the renderer code before constructing the tile. Hovering
 * over the tile only sets a tooltip and cursor. A click acts according to the renderer code: 58
 * saves parameters, 59 imports, 60 exports, and any other code passes the mouse event to the
 * device. The context menu offers tile removal for standard renderers, then the device's own menu.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.connections.ShapeArray;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.DeviceContextMenuItem;
import com.briririx.savvy.ui.DeviceExportAction;
import com.briririx.savvy.ui.DeviceImportAction;
import com.briririx.savvy.ui.RemoveDeviceFromTileMenuItem;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.JPopupMenu;

/**
 * A panel tile that displays a device. Clicks on the tile are passed
 * along to the device itself, except for the parameter save, load and
 * export renderers.
 */
public class ChoiceTile extends PanelLinkTile
{
  /**
   * Shrinks the device drawing to one fifth in each direction; `addShapes` places it at the same
   * offset as `button`.
   */
  public static final RenderRule scale =
    new RenderRule(AffineTransform.getScaleInstance(0.2, 0.2));

  private static final PaintStyle highlightFrame =
  	  new PaintStyle(ViewUtils.TRANSPARENT_WHITE, grayColor, PaintStyle.MODE_FRAME);
  private static final DShape selectedOutline = new DShape(
  		"S 6 6 180 228 5 5", highlightFrame);
  public static final DShape outline = new DShape(
          "S 5 5 182 230 16 16", BACKGROUND_STYLE);

  // The button shape drawn over the device graphics.
  public static final PaintStyle whiteFill =
    new PaintStyle(ViewUtils.TRANSPARENT_WHITE, Color.WHITE, PaintStyle.MODE_FRAME);
  /**
   * The button's position and size must match the DObject offset in addShapes.
   */
  public static final DShape button =
    new DShape("S 134 172 50 60 4 4", whiteFill);
  /**
   * Wraps the button in a symbol so it can be placed as a `DObject` at offset 0,0; the shape's own
   * coordinates already put it at 134,172.
   */
  public static final Symbol buttonIcon = new ShapeArray(new Shape2[] {
    button
  });

  // Hover button
  
  public static final Color lightGray = new Color(0xf0f0f0);
  public static final PaintStyle grayFill =
    new PaintStyle(lightGray, lightGray, PaintStyle.MODE_SOLID);
  /**
   * Uses the same shape string as `button`, so swapping one for the other keeps the rectangle in
   * place.
   */
  public static final DShape hoverButton =
    new DShape("S 134 172 50 60 4 4", grayFill);
  public static final Symbol hoverIcon = new ShapeArray(new Shape2[] {
    hoverButton
  });
  
  /**
   * Returns null instead of throwing. For example, a renderer of 68 or -1 raises the range
   * exception, which is logged, and null is returned. Callers must handle null.
   */
  public static PanelTile create(UserData.PanelTileD tileData) {
    PanelTile currentTile = null;
    try {
      int renderer = tileData.getRenderer();
      if (renderer < 0 || renderer > 67)
   	    throw new Exception("invalid device renderer encountered: " + renderer);
      currentTile = new ChoiceTile(tileData, renderer);
    }
    catch (Exception e) { Toolbox.logException(e); }
    return currentTile;
  }
  
  public ChoiceTile(UserData.PanelTileD tileData, int renderer) {
    super(tileData, renderer, 0);
  }
  
  public String toString() {
    // The display name doubles as the tile label, the tooltip and the tail of `getDescription`.
    return tileData.getDevice().getDisplayName();
  }
  
  /**
   * Draw the outline, the device graphics, the label and the device button.
   */

  protected void addShapes(ArrayList shapes, RenderContext context) {
	// Shapes are appended in drawing-list order: outline first, then the graphics, the label and
	// the device, with the button symbol last.
	shapes.add(outline);
	buildGraphics(renderer, shapes, context);
	shapes.add(new DString(context, 96f, 25f, 160f, labelStyle, 1, toString()));

	// Offset 134,172 must stay equal to the `button` rectangle's origin, as its comment requires.
	shapes.add(new DObject(context, 134.,172., tileData.getDevice(), scale));
	shapes.add(new DObject(0.0, 0.0, buttonIcon, RenderRule.DEFAULT));
  }
  
  public void setSlot(int n) {}

  /**
   * Uses neither the point nor the event; the actual click action is in `onMouseClick`.
   */
  public void handleClick(Point2D p, MouseEvent me, DObject attr) {
	
	// Set this tile's tooltip
	attr.setToolTip(toString());
	
	// Custom cursor in effect
	attr.setCursor(ViewUtils.FINGER_CURSOR);
  }
  
  public void onMouseClick(Point2D p, MouseEvent me, DObject attr) {
	try {
	  final Device dev = tileData.getDevice();
	  // The renderer code picks the action. For example, 59 triggers an import on this device,
	  // while 12 falls to the default branch and the device handles the mouse event itself.
	  // Exceptions from any branch are shown to the user, not propagated.
	  switch (renderer) {
	    case 58:
	      // Saving happens only while the device reports busy; otherwise the user just gets a
	      // message.
	      if (dev.isBusy()) {
	    	dev.saveParameters();
	        Toolbox.showMessage((Object) "Parameters were saved");
	      }
	      else {
	  	    Toolbox.showMessage((Object) "Parameter save is not used for this device");
	      }
	      break;
	    case 59:
	      new DeviceImportAction(dev, null, false).trigger();
	      break;
	    case 60:
	      new DeviceExportAction(dev, null, false).trigger();
	      break;
	    default:
	      dev.handleMenuClick(me);
	      break;
	  }
	} catch (Exception e) {
	  Toolbox.showException(e);
	}
  }
  
  protected void addMenuItems(JPopupMenu menu, Point2D popupLoc, MouseEvent me)
  {
	// Removal is offered only for standard renderers; the device menu is always added after its
	// own separator.
	if (isStandardRenderer(renderer)) { // suppress option on special link tiles
		menu.addSeparator();
	    menu.add(new RemoveDeviceFromTileMenuItem(this));
	}
	menu.addSeparator();
    menu.add(new DeviceContextMenuItem(tileData.getDevice(), popupLoc, me));
  }
  
  public String getDescription() {
    // The localized prefix is joined directly to the name, with no separator added here.
    return Toolbox.localize("DEVICE_TILE") + toString();
  }
}
