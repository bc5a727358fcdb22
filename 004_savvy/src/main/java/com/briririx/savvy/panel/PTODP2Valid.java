package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.graphics.Look;
import com.briririx.savvy.graphics.PanelShape;
import com.briririx.savvy.graphics.ShapeContext;
import com.briririx.savvy.graphics.TextShape;
import com.briririx.savvy.model.DeviceODP2;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.UiUtil;

import java.awt.Color;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * This class implements an emulated ODP2 "Valid" indicator: an outer ring,
 * an inner ring, a warning symbol and a check mark, all following the value
 * of a single Parameter, plus an auxiliary text readout.
 */
public class PTODP2Valid
    extends PanelTile
{
    // Static initializer does paths
    static {
        // A parse failure is only logged, which leaves the failing path and any after it null for
        // every later tile.
        try {
            ringPath = PanelShape.parsePath("O 36 60 120");
            innerRingPath = PanelShape.parsePath("O 46 70 100");
            warningPath = PanelShape.parsePath("M 96 77 L 132 144 L 60 144 Z M 96 101 L 96 121 M 96 132 L 96 132.2");
            checkPath   = PanelShape.parsePath("M 80 125 L 90 140 L 115 100");

        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }


    /**
     * Indicator that the given panel tile data can be represented as a PTODP2Valid.
     *
     * @param ptd panel tile data to check
     *
     * @return <b>true</b> if so, <b>false</b> otherwise
     */
    static public boolean isApplicable(UserData.PanelTileD ptd)
    {
        // All three checks must hold: tile type 16, an ODP2 device, and parameter number 50.
        return ptd.getType() == 16  &&
            (ptd.getDevice() instanceof DeviceODP2)  &&
            ptd.getParameterNumber() == 50;
    }


    /**
     * Constructor
     *
     * @param tileData info about the tile including parameter number
     */
    public PTODP2Valid(UserData.PanelTileD tileData)
    {
        // The parameter is looked up from the tile data itself, so the device must already be set
        // on it.
        super(tileData, tileData.getDevice().getParameter(tileData.getParameterNumber()));
    }


    /**
     * Return a descriptive string
     *
     * @return the String
     */
    @Override
    public String toString()
    {
        return "ODP2 indicator tile";
    }


    @Override
    protected void buildShapes(ArrayList list, ShapeContext ctx)
    {
        super.buildShapes(list, ctx);

        // The outer ring keeps the neutral look; only the inner ring, warning and check change in
        // refresh.
        outerShape = new PanelShape(ringPath, neutralLook, ctx);
        list.add(outerShape);

        innerShape = new PanelShape(innerRingPath, invalidLook, ctx);
        list.add(innerShape);

        // The warning starts visible and the check is built with the same look; refresh hides one
        // of them from the value.
        warningShape = new PanelShape(warningPath, bezelLook, ctx);
        list.add(warningShape);

        checkShape = new PanelShape(checkPath, bezelLook, ctx);
        list.add(checkShape);

        auxLabelShape = new TextShape(ctx, 96.0F, 227.0F, 160.0F, valueSource, 1,
            "");
        list.add(auxLabelShape);
    }


    @Override
    protected boolean hasBezel()
    {
        return true;
    }


    @Override
    protected String getBezelLabel()
    {
        return Toolbox.getString("PANEL_TILE_AUX_BEZEL");
    }


    @Override
    protected boolean hasAuxiliary()
    {
        return true;
    }


    @Override
    protected String getAuxLabel()
    {
        return Toolbox.getString("PANEL_TILE_AUX_LAMP");
    }


    @Override
    public void refresh()
    {
        // Shapes are null until buildShapes runs, so refresh before the first build skips the lamp
        // update.
        if (innerShape != null && warningShape != null && checkShape != null) {
            // Any nonzero value counts as valid: the check shows and the warning hides; zero shows
            // the reverse.
            boolean on = getValue() != 0;

            innerShape.setLook(on ? validLook : invalidLook);
            warningShape.setLook(on ? Look.HIDDEN : bezelLook);
            checkShape.setLook(on ? bezelLook : Look.HIDDEN);
        }
        if (auxLabelShape != null) {
            auxLabelShape.setText(getAuxState());
        }
        super.refresh();
    }


    static private final Color
        neutralColor = new Color(0xCCCCCC),    // lamp outline color, neutral lamp
        validColor   = new Color(0x17C508),    // lamp outline color, valid lamp
        invalidColor = new Color(0xED8817);    // lamp outline color, invalid lamp

    static private final Look
        neutralLook = new Look(neutralColor, neutralColor, Look.PLAIN),
        validLook   = new Look(validColor,   validColor,   Look.PLAIN),
        invalidLook = new Look(invalidColor, invalidColor, Look.PLAIN);

    static private final Look    bezelLook = new Look(UiUtil.ACCENT_COLOR, Color.black, Look.STROKED);

    /**
     * The indicator shapes.
     */
    static private GeneralPath
        ringPath,
        innerRingPath,
        warningPath,
        checkPath;

    /**
     * Warning symbol.
     */
    protected PanelShape warningShape;

    /**
     * Check mark symbol.
     */
    protected PanelShape checkShape;
}
