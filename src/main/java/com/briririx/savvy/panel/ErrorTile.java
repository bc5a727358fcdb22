package com.briririx.savvy.panel;

import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.util.ArrayList;

/**
 * Stands in the panel grid for a tile that can't be built (its parameter is not on the device):
 * a frame with a title and a message, so the tile can still be seen and removed.
 */
public class ErrorTile extends PanelTile {

  private final String title;
  private final String message;

  public ErrorTile (PanelTileD tile, String title, String message) {
    super(tile);
    this.title = title;
    this.message = message;
  }

  @Override
  public String toString () {
    return "Error tile: " + title + " (" + message + ")";
  }

  @Override
  protected void addShapes (ArrayList shapes, RenderContext rc) {
    primaryShape = new DShape("S 5 5 182 230 10 10", alertStyle);
    shapes.add(primaryShape);
    shapes.add(new DString(rc, 96f, 110f, 160f, titleStyle, 1, title));
    shapes.add(new DString(rc, 96f, 140f, 160f, labelStyle, 1, message));
  }
}
