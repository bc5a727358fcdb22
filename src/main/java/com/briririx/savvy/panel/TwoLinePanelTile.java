/*
 * Draws a tile from a base shape, a header strip and two text lines in labelStyle, with the text
 * supplied at construction.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.util.ArrayList;

/**
A tile that shows two centered lines of text over a gray header.
 */
public class TwoLinePanelTile extends PanelTile
{

    private final String titleText;
    private final String subtitleText;

    public TwoLinePanelTile(PanelTileD tileData, String title, String subtitle) {
        super(tileData);
        this.titleText=title;
        this.subtitleText=subtitle;
    }

    @Override
    protected void addShapes(ArrayList list, RenderContext context) {
        list.add(tileShape);
        // This header path matches PanelTile.headerShape, but it is filled with
        // PanelLinkTile.softFill and rebuilt for each display list.
        list.add(new DShape("M 5 30 L 187 30 L 187 10 Q 187 5 182 5 L 10 5 Q 5 5 5 10 Z", PanelLinkTile.softFill));
        // x 96 is the midpoint of the tile's 5 to 187 span. The title at y 25 falls inside the
        // header band (5 to 30), and the subtitle at y 110 falls in the body.
        list.add(new DString(96.0F, 25.0F, 160.0F, labelStyle, 1, titleText));
        list.add(new DString(96.0F, 110.0F, 160.0F, labelStyle, 1, subtitleText));
    }
}
