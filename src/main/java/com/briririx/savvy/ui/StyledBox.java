package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;

 /**
  * An opaque box with horizontal orientation and the panel background colour.
  */
 abstract class StyledBox extends Box {
    public StyledBox() {
        // Children are laid out left to right. setOpaque is needed so that the background colour
        // is actually painted.
        super(BoxLayout.X_AXIS);
        setBackground(ViewUtils.PANEL_BG);
        setOpaque(true);
    }
}
