package com.briririx.savvy.ui;

import java.awt.Rectangle;

/**
 * A user frame window containing a viewer.
 */

public class ViewerFrame extends AbstractFrame {

  /**
   * The frame shows itself on construction.
   */
  public ViewerFrame(Rectangle rect) {
    super(rect);
    setVisible(true);
  }

  public ViewerFrame() {
    super();
    setVisible(true);
  }
}
