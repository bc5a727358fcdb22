/*
 * Places a ParameterPanel inside a transparent panel with absolute positioning and paints a
 * rounded outline behind it, with a pointer whose corner depends on tile.side. The constructor
 * positions the content, builds the path from tile.width and tile.height, and then changes the
 * passed TileShape's y, width and height before using it as the bounds, so the caller's object is
 * altered. paintComponent draws the shadow, fill and stroke from that path and then lets JPanel
 * paint.
 */
package com.briririx.savvy.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

import com.briririx.savvy.OperatingSystem;

class ShapedTilePanel extends JPanel
{
  // Holds a parameter panel and draws a tile-shaped outline with a drop
  // shadow around it. The vertical offset is 0 on macOS and 20 elsewhere.
  
  private static final int offset = OperatingSystem.isMacOs () ? 0 : 20;

  private ParameterPanel content;
  private GeneralPath shape;

  ShapedTilePanel (ParameterPanel content, TileShape tile)
  {
    this.content = content;
    // With no layout manager, children keep the locations set by hand.
    setLayout (null);
    setOpaque (false);
    
    // Sides 1 and 3 put the pointer in the top 20 pixels, so their content starts 25 down. Sides 0
    // and 2 put it in the bottom 20, so their content starts 5 down.
    switch (tile.side)
    {
      case 1:
      case 3: content.setLocation (5, 25); break;
      case 0:
      case 2: content.setLocation (5, 5); break;
    };
    
    add (content);

    // Even-odd winding, with room for 10 segments before the path has to grow.
    shape = new GeneralPath (GeneralPath.WIND_EVEN_ODD, 10);

    switch (tile.side)
    {
      // Side 0 has its pointer at the bottom left. For example, with width 200 and height 100 the
      // body ends at y 80, and the pointer runs from x 10 to 20 down to its tip at (10, 100).
      case 0:
        shape.moveTo (0, tile.height - 10);
        shape.lineTo (0, 10);
        shape.quadTo (0, 0, 10, 0);
        shape.lineTo (tile.width - 10, 0);
        shape.quadTo (tile.width, 0, tile.width, 10);
        shape.lineTo (tile.width, tile.height - 20 - 10);
        shape.quadTo (tile.width, tile.height - 20, tile.width - 10, tile.height - 20);
        shape.lineTo (20, tile.height - 20);
        shape.lineTo (20, tile.height - 10);
        shape.lineTo (10, tile.height);
        shape.closePath ();

        break;

      // Side 1 has its pointer at the top left, tip at (10, 0). The body spans y 20 to height, and
      // its left edge continues straight up into the pointer.
      case 1:
        shape.moveTo (0, 10);
        shape.lineTo (10, 0);
        shape.lineTo (20, 10);
        shape.lineTo (20, 20);
        shape.lineTo (tile.width - 10, 20);
        shape.quadTo (tile.width, 20, tile.width, 30);
        shape.lineTo (tile.width, tile.height - 10);
        shape.quadTo (tile.width, tile.height, tile.width - 10, tile.height);
        shape.lineTo (10, tile.height);
        shape.quadTo (0, tile.height, 0, tile.height - 10);
        shape.closePath ();

        break;

      // Side 2 mirrors side 0, with the pointer at the bottom right and its tip at (width - 10,
      // height).
      case 2:
        shape.moveTo (0, 10);
        shape.quadTo (0, 0, 10, 0);
        shape.lineTo (tile.width - 10, 0);
        shape.quadTo (tile.width, 0, tile.width, 10);
        shape.lineTo (tile.width, tile.height - 10);
        shape.lineTo (tile.width - 10, tile.height);
        shape.lineTo (tile.width - 20, tile.height - 10);
        shape.lineTo (tile.width - 20, tile.height - 20);
        shape.lineTo (10, tile.height - 20);
        shape.quadTo (0, tile.height - 20, 0, tile.height - 20 - 10);
        shape.closePath ();

        break;

      // Side 3 mirrors side 1, with the pointer at the top right and its tip at (width - 10, 0).
      case 3:
        shape.moveTo (tile.width - 10, 0);
        shape.lineTo (tile.width, 10);
        shape.lineTo (tile.width, tile.height - 10);
        shape.quadTo (tile.width, tile.height, tile.width - 10, tile.height);
        shape.lineTo (10, tile.height);
        shape.quadTo (0, tile.height, 0, tile.height - 10);
        shape.lineTo (0, 30);
        shape.quadTo (0, 20, 10, 20);
        shape.lineTo (tile.width - 20, 20);
        shape.lineTo (tile.width - 20, 10);
        shape.closePath ();

        break;
    }

    // Shift down by the platform offset and make room for the outline
    // and its shadow.
    
    switch (tile.side)
    {
      case 0:
      // Both branches add the same offset. A side outside 0 to 3 gets no shift, an empty path and
      // no content location.
      case 2: tile.y += offset; break;
      case 1:
      case 3: tile.y += offset; break;
    }

    // Leaves 16 pixels beyond the path for the 3-pixel shadow shift and the stroke.
    tile.width += 16;
    tile.height += 16;

    // setBounds takes the TileShape as a Rectangle, so the caller's object now holds the shifted
    // and enlarged values.
    setBounds (tile);
  }

  public void dispose ()
  {
    // Call at most once: content is null afterwards.
    content.release ();
    content = null;
  }

  @Override
  public void paintComponent (Graphics gfx)
  {
    Graphics2D g = (Graphics2D) gfx;
    
    g.setRenderingHints (PagedDocumentView.renderingHints);
    
    // The shadow is the path filled 3 pixels right and down. The translation is then undone so the
    // tile fill and stroke cover it.
    g.translate (3.0, 3.0);
    g.setPaint (PopupUtil.SHADOW_TRANSLUCENT);
    g.fill (shape);
    
    g.translate (-3.0, -3.0);
    g.setPaint (PopupUtil.COLOR_PALE_YELLOW);
    g.fill (shape);
    
    g.setStroke (PopupUtil.STROKE_THICK);
    g.setPaint (PopupUtil.COLOR_DARK_GREEN);
    g.draw (shape);

    // Called last. Because the panel is not opaque, no background is filled over the outline, and
    // the children are painted on top of it.
    super.paintComponent (gfx);
  }
}
