/*
 * Opens its URL when a drag event arrives and shows its label while the pointer is over a node.
 * The hover handlers change three things on the node: the status text, the overlay and the cursor.
 * The exit handler resets all three. The overlay shape is built on the first hover and reused
 * after that.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ManualGenerator;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.Shape2;
import com.briririx.savvy.ui.Palette;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Interactor that opens a URL and shows its label while active.
 */
public class UrlLink extends Interactor {
  
  public UrlLink(String url, String label) {
    this.url = url;
    this.label = label;
  }

  @Override
  public String toString() {
      return label;
  }

  @Override
  public void onDrag(Point2D pos, MouseEvent e, DObject node) {
    // Any failure while opening the page is reported through Toolbox.showError and never reaches
    // the caller.
    try {
        ManualGenerator.openPage(url);
    } catch (Exception ex) {
        Toolbox.showError(ex);
    }
  }

  @Override
  public void onMouseOver(Point2D p2d, MouseEvent e, DObject node) {
      // Shows the label, a label-style overlay and a finger cursor; onMouseExit clears all three.
      node.setStatus(toString());
      node.setOverlay(getSprite(node));
      node.setCursor(Palette.FINGER_CURSOR);
  }

  @Override
  public void onMouseExit(DObject node) {
      node.setStatus("");
      node.setOverlay((Shape2) null);
      node.setCursor((Cursor) null);
  }

  private DShape getSprite(DObject node) {
      // The sprite takes its area from the first node hovered and is then reused, even if a later
      // node has a different area.
      if (cachedSprite == null) {
          cachedSprite = new DShape(node.getShapeArea(), PaintStyle.LABEL_RECT);
      }
      return cachedSprite;
  }

  @Override
  public int getCursor() {
      return 700;
  }
  
  private String url;
  private String label;
  private DShape cachedSprite = null;
}
