/*
 * Transparent panel with no layout manager that places a tile component at an offset and paints a
 * rounded outline behind it, with a 20-pixel pointer whose corner depends on the layout's quadrant
 * (0 to 3). The constructor positions the tile, builds the GeneralPath from the layout's width and
 * height, then enlarges both by 16 and uses the layout rectangle as its own bounds. paintComponent
 * fills a copy of the outline offset by 3 pixels as a shadow, then fills and strokes the outline.
 * dispose releases the tile and drops the reference to it.
 */
package com.briririx.savvy.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/*
 * TilePanel
 *
 * This is a panel with an outlined shape, to contain another panel.
 */

public class TilePanel extends JPanel {

    private TileContent tile;
    private GeneralPath outline;

    // Creates a new instance of TilePanel
    TilePanel(TileContent tile, TileLayout tl) {
        super();
        this.tile = tile;
        // Without a layout manager the tile keeps the location set below, and its size is left as
        // the tile's own.
        setLayout(null);
        setOpaque(false);

        // Tile position within this container
        switch (tl.quadrant) {
            // Quadrants 0 and 2 put the pointer along the bottom, so the tile sits 5 pixels in
            // from the top-left; quadrants 1 and 3 put it along the top, so the tile drops to y
            // 25, below the 20-pixel pointer band. Any other quadrant leaves the tile where it was
            // and builds no outline.
            case 0:
            case 2:
                tile.setLocation(5, 5);
                break;
            case 1:
            case 3:
                tile.setLocation(5,25);
                break;
        }
        add(tile);

        outline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 10);
        switch (tl.quadrant) {
            // Example with width 200 and height 100: the body runs from (0,0) to (200,80) with
            // 10-pixel rounded corners, and the pointer spans x 0 to 20 below it and tips at
            // (10,100), replacing the body's bottom-left corner.
            case 0:
                outline.moveTo(0F, tl.height-10);
                outline.lineTo(0F, 10F);
                outline.quadTo(0F,0F,10F,0F);
                outline.lineTo(tl.width-10, 0F);
                outline.quadTo(tl.width, 0F, tl.width, 10F);
                outline.lineTo(tl.width, tl.height-20-10);
                outline.quadTo(tl.width, tl.height-20, tl.width-10, tl.height-20);
                outline.lineTo(20F, tl.height-20);
                outline.lineTo(20F, tl.height-10);
                outline.lineTo(10F, tl.height);
                outline.closePath();
                break;

            // Quadrant 1 flips this vertically: the pointer tips at (10,0) at the top-left, and
            // the body spans y 20 to height.
            case 1:
                outline.moveTo(0F, 10F);
                outline.lineTo(10F, 0F);
                outline.lineTo(20F, 10F);
                outline.lineTo(20F, 20F);
                outline.lineTo(tl.width-10, 20F);
                outline.quadTo(tl.width, 20F, tl.width, 30F);
                outline.lineTo(tl.width, tl.height-10);
                outline.quadTo(tl.width, tl.height, tl.width-10, tl.height);
                outline.lineTo(10F, tl.height);
                outline.quadTo(0F, tl.height,0F, tl.height-10);
                outline.closePath();
                break;

            // Quadrant 2 moves the pointer to the bottom-right, where it tips at (width-10,
            // height).
            case 2:
                outline.moveTo(0F, 10F);
                outline.quadTo(0F,0F, 10F,0F);
                outline.lineTo(tl.width-10, 0F);
                outline.quadTo(tl.width, 0F, tl.width, 10F);
                outline.lineTo(tl.width, tl.height-10);
                outline.lineTo(tl.width-10, tl.height);
                outline.lineTo(tl.width-20, tl.height-10);
                outline.lineTo(tl.width-20, tl.height-20);
                outline.lineTo(10F, tl.height-20);
                outline.quadTo(0F, tl.height-20, 0F, tl.height-20-10);
                outline.closePath();
                break;

            // Quadrant 3 moves it to the top-right, where it tips at (width-10, 0), with the body
            // running from y 20 down.
            case 3:
                outline.moveTo(tl.width-10, 0F);
                outline.lineTo(tl.width, 10F);
                outline.lineTo(tl.width, tl.height-10);
                outline.quadTo(tl.width, tl.height, tl.width-10, tl.height);
                outline.lineTo(10F, tl.height);
                outline.quadTo(0F, tl.height, 0F, tl.height-10);
                outline.lineTo(0F, 30F);
                outline.quadTo(0F, 20F, 10F, 20F);
                outline.lineTo(tl.width-20, 20F);
                outline.lineTo(tl.width-20, 10F);
                outline.closePath();
                break;
        }

        switch(tl.quadrant) {
            case 0:
            case 2:
                tl.y = tl.y + 0;
                break;

            case 1:
            case 3:
                tl.y = tl.y + 0;
                break;
        }
        // The extra 16 pixels leave room past the outline's extent for the shadow, which is drawn
        // 3 pixels right and down; setBounds takes x, y and the enlarged size from the same
        // object, so the caller's layout object is changed too.
        tl.width += 16;
        tl.height += 16;
        setBounds(tl);
    }

    /**
     * Call at most once: a second call finds tile already null.
     */
    public void dispose() {
        tile.release();
        tile = null;
    }

    @Override
    public void paintComponent(Graphics g) {
        // Draw the outline with a drop shadow
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHints(RenderHints.DEFAULT_HINTS);

        // Translating by 3 and then back draws the shadow down and to the right, then restores the
        // origin so the fill and the border line up with the tile.
        g2.translate(3.0, 3.0);
        g2.setPaint(ViewUtils.TILE_SHADOW);
        g2.fill(outline);
        g2.translate(-3.0,-3.0);
    
        g2.setPaint(ViewUtils.TILE_FILL);
        g2.fill(outline);
            
        //draw border
        g2.setStroke(ViewUtils.TILE_STROKE);
        g2.setPaint(ViewUtils.TILE_BORDER);
        g2.draw(outline);
            
        // With opacity off, the superclass paints no background over the outline, and the tile is
        // painted after this method returns, on top of the fill.
        super.paintComponent(g);
    }    
}
