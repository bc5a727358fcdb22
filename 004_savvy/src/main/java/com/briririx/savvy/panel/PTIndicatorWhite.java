package com.briririx.savvy.panel;

import com.briririx.savvy.graphics.Look;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * The white indicator lamp tile.
 */
public class PTIndicatorWhite
    extends PTIndicator
{
    /**
     * Indicator that a given Parameter can be represented with a white indicator lamp.
     *
     * @param parameter the parameter
     *
     * @return <b>true</b> if so, <b>false</b> otherwise
     */
    static public boolean isRecommended(Parameter parameter)
    {
        // Only read-only lamp parameters qualify; a writable lamp is offered as a pushbutton
        // instead, so the two tile kinds never compete for the same parameter.
        return isLamp(parameter) && !parameter.isWritable();
    }


    /**
     * Constructor
     *
     * @param tileData panel tile layout info
     * @param parameter the parameter attached to the tile
     */
    public PTIndicatorWhite(UserData.PanelTileD tileData, Parameter parameter)
    {
        super(tileData, parameter);
    }


    /**
     * Return a descriptive string
     *
     * @return the String
     */
    @Override
    public String toString()
    {
        return "White indicator tile";
    }


    /**
     * Every white indicator shares one static Look, so a change to it recolors all white tiles at
     * once.
     */
    @Override
    protected Look getLook()
    {
        return look;
    }


    /**
     * Used for both arguments of the Look, so outline and fill are the same white.
     */
    static private final Color      color =
        new Color(0xFFFFFF);   // lamp outline color, white lamp

    static private final Look    look =
        new Look(color, color, Look.PLAIN);
}
