/*
 * Applies the current spinner scale to a PrintPreview on a separate thread. It saves the scale to
 * prefs, recomputes the thumbnail size as the PrintPreview constructor does, resizes each
 * PageThumbnail, then lays out the page panel again and revalidates.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

import java.awt.Component;

class ScaleUpdater extends Thread {
    final PrintPreview preview;

    ScaleUpdater(PrintPreview p) {
        this.preview = p;
    }

    public void run() {
        double scale = ((Number) preview.scaleModel.getValue()).doubleValue();
        Toolbox.prefs.putDouble("PrintPreview-scale", scale);
        int pw = (int) (preview.pageWidth * scale / 100.0);
        int ph = (int) (preview.pageHeight * scale / 100.0);

        Component components[] = preview.pagePanel.getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof PageThumbnail) {
                ((PageThumbnail) components[i]).setThumbnailSize(pw, ph);
            }
        }
        preview.pagePanel.doLayout();
        // The panel's parent is the viewport, and its parent is the scroll pane, whose scroll bars
        // must adjust to the new size.
        preview.pagePanel.getParent().getParent().validate();
    }
}
