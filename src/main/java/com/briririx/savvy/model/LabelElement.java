/*
 * Shows a fixed text as an interactive diagram element. It renders with the Symbol given at
 * construction and, while the pointer is over it, puts that text in the status of the DObject
 * passed with the event.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class LabelElement extends Interactor {

  private String text;
  private Symbol style;

  public LabelElement(Symbol style, String text) {
    this.style = style;
    this.text = text;
  }

  @Override
  public String toString() {
    return text;
  }

  @Override
  public Symbol buildSymbol(RenderContext rc) {
    return style;
  }

  @Override
  public void onMouseOver(Point2D docPoint, MouseEvent e, DObject source) {
    // Writes to the source passed with the event, since the element keeps no reference to any
    // DObject.
    source.setStatus(toString());
  }

  @Override
  public void onMouseExit(DObject dev) {
    // Leaving clears any status text left by onMouseOver.
    dev.setStatus("");
  }

  @Override
  public int getCursor() {
    return 800;
  }

}
