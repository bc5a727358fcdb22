/*
 * Background tile that draws one rounded rectangle spanning its grid cells. The constructor
 * unpacks the span from the tile data's destination field and a color index from its password
 * field. addShapes builds the rectangle through createShape, where the renderer value picks one of
 * two paint styles. When a parameter is linked, applyColor recolors that rectangle from the
 * parameter's value. getFrameShapes reuses createShape with code 99 to get a translucent frame.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.ColorUtil;
import com.briririx.savvy.ui.Palette;

import java.awt.Color;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;

/**
 * Panel background tile: a rounded rectangle, outlined or filled, whose
 * color can follow a linked parameter.
 */

public class TimerTile
    extends PanelTile
{
    ///
    ///  Class constants
    ///

        // To set a translucent shadow.
    public static final Color shadowColor = new Color(0xc0404040, true);

    ///
    ///  Class methods
    ///

    public static PanelTile create(UserData.PanelTileD data) {
        return new TimerTile(data);
    }

    ///
    ///  Instance constants
    ///

    public final int columns;		// Tile Width
    public final int rows;		// Tile Height
    public final int style;

    ///
    ///  Construction
    ///

    protected TimerTile(UserData.PanelTileD _data) {
        super(_data);
        int dim = _data.getDestination();

        // The destination packs columns above the low four bits and rows within them: a value of
        // 0x23 gives 2 columns and 3 rows, so rows can be at most 15.
        this.columns = dim >> 4;
        this.rows = dim & 0x0f;
        // The password field holds the color index that addShapes passes through
        // ColorUtil.fromIndex.
        this.style = _data.getPassword();
    }

    ///
    ///  Implementations for PanelTile inherits
    ///

    @Override
    public int getCursor() {
        return 0;
    }

    @Override
    public int getColumnSpan() { return columns; }
    @Override
    public int getRowSpan() { return rows; }

    @Override
    protected void addShapes(ArrayList stuff, RenderContext rc) {
        // createShape returns null for a renderer other than 0 or 1, and in that case the tile
        // adds no shape.
        primaryShape = createShape(columns, rows,
                                   ColorUtil.fromIndex(style), tileData.getRenderer());
        if (primaryShape != null) {
            stuff.add(primaryShape);
        }
    }

    @Override
    protected void applyColor(DShape shape, PaintStyle style) {
        // Only primaryShape changes, and the passed style is not used; renderers other than 0 and
        // 1 leave its style as it was.
        if ((shape == primaryShape) && (this.linkParameter != null)) {
            // The linked parameter's value is truncated toward zero to form the color index.
            Color c = ColorUtil.fromIndex((int)(linkParameter.getValue()));
            switch (tileData.getRenderer()) {
                case 0:
                    shape.setStyle(
                        new PaintStyle(c, Palette.TRANSPARENT_WHITE,
                                       PaintStyle.HAIRLINE));
                    break;
                case 1:
                    shape.setStyle(
                        new PaintStyle(Palette.TRANSPARENT_WHITE, c,
                                       PaintStyle.SOLID_4));
                    break;
            }
        }
    }

    /**
     * For 2 columns and 3 rows the outline starts at (2, 2) and measures 2 × 192 − 4 = 380 by 3 ×
     * 240 − 4 = 716, with 10-pixel corner arcs.
     */
    public static DShape createShape(int columns, int rows,
                                                      Color color, int enc) {
    // Rounded outline inset 2 pixels within the tile's grid cells
    // (192 x 240 each).
        RoundRectangle2D.Double outline = new RoundRectangle2D.Double(2, 2,
                                             columns * 192 - 4, rows * 240 - 4,
                                             10, 10);
        // Renderer 0 puts the color first in the PaintStyle with a hairline stroke, and 1 puts it
        // second with SOLID_4; any other code returns null.
        switch (enc) {
            case 0:
                return new DShape(outline, new PaintStyle(color,
                                                Palette.TRANSPARENT_WHITE,
                                                PaintStyle.HAIRLINE));
            case 1:
                return new DShape(outline,  new PaintStyle(
                                                Palette.TRANSPARENT_WHITE,
                                                color,
                                                PaintStyle.SOLID_4));
            case 99:
                // Translucent frame shape used by getFrameShapes().
                return new DShape(outline, new PaintStyle(
                                                Palette.TRANSPARENT_WHITE,
                                                shadowColor,
                                                PaintStyle.SOLID_8));
        }
        return null;
    }

    @Override
    public boolean needsRefresh() { return false; }
    @Override
    protected String getBodyLabel() {
        return Toolbox.getString("PANEL_TILE_AUX_BACKGROUND");
    }

    @Override
    public Symbol getFrameShapes() {
        // The null color goes unused, since code 99 builds its style from shadowColor alone.
        return new Symbol(createShape(columns, rows, null, 99));
    }
}
