/*
 * Horizontal box that paints the shared panel background; setting it opaque makes that fill
 * actually appear.
 */
package com.briririx.savvy.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;

abstract class BackgroundBox extends Box {

    public BackgroundBox() {
        super(BoxLayout.X_AXIS);
        setBackground(ViewUtils.PANEL_BG);
        setOpaque(true);
    }
}
