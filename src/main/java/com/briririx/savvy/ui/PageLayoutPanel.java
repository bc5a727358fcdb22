/*
 * Lays out equal-sized page thumbnails in a wrapping grid whose column count follows the width of
 * the enclosing container, so pages reflow when the preview window is resized or rescaled.
 * getPreferredSize and doLayout repeat the same column and row arithmetic, so both must change
 * together. Minimum and maximum sizes are pinned to the preferred size.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JPanel;

class PageLayoutPanel extends JPanel {
    final PrintPreview parent;

    protected int horizontalGap = 16;
    protected int verticalGap = 10;

    PageLayoutPanel(PrintPreview p) {
        this.parent = p;
    }

    public Dimension getPreferredSize() {
        int nmembers = getComponentCount();
        if (nmembers == 0) {
            return new Dimension(horizontalGap, verticalGap);
        }
        Dimension dim = getComponent(0).getPreferredSize();
        int cellWidth = dim.width;
        int cellHeight = dim.height;
        
        // Every cell takes the first component's size, and the panel must already have a parent;
        // e.g. parent width 600, cells 153 wide, gap 16: (600-16)/169 gives 3 columns, and narrow
        // windows are floored at 1.
        int ncolumns = (getParent().getSize().width - horizontalGap) /
            (cellWidth + horizontalGap);
        ncolumns = Math.max(ncolumns, 1);
        
        // Ceiling division, so 7 pages in 3 columns need 3 rows.
        int nrows = nmembers / ncolumns;
        if (nrows * ncolumns < nmembers) {
            nrows++;
        }
        int width = ncolumns * (cellWidth + horizontalGap) + horizontalGap;
        int height = nrows * (cellHeight + verticalGap) + verticalGap;
        Insets insets = getInsets();
        return new Dimension(width + insets.left + insets.right,
                             height + insets.top + insets.bottom);
    }

    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    public void doLayout() {
        Insets insets = getInsets();
        
        int x = insets.left + horizontalGap;
        int y = insets.top + verticalGap;
        
        int nmembers = getComponentCount();
        if (nmembers == 0) {
            return;
        }

        Dimension dim = getComponent(0).getPreferredSize();
        int cellWidth = dim.width;
        int cellHeight = dim.height;
        
        int ncolumns = (getParent().getSize().width - horizontalGap) /
            (cellWidth + horizontalGap);
        ncolumns = Math.max(ncolumns, 1);
        
        int nrows = nmembers / ncolumns;
        if (nrows * ncolumns < nmembers) {
            nrows++;
        }
        
        // Fills row by row, left to right, and returns once every component is placed, so the last
        // row may be partial.
        int count = 0;
        for (int i = 0; i < nrows; i++) {
            for (int j = 0; j < ncolumns; j++) {
                if (count >= nmembers) {
                    return;
                }
                getComponent(count++).setBounds(x, y, cellWidth, cellHeight);
                x += cellWidth + horizontalGap;
            }
            y += cellHeight + verticalGap;
            x = insets.left + horizontalGap;
        }
    }
}
