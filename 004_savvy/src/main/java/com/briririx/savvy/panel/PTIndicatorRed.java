package com.briririx.savvy.panel;

import com.briririx.savvy.graphics.Look;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * The red indicator lamp tile.
 */
public class PTIndicatorRed
    extends PTIndicator
{
    /**
     * Indicator that a given Parameter can be represented with a red indicator lamp.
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
    public PTIndicatorRed(UserData.PanelTileD tileData, Parameter parameter)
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
        return "Red indicator tile";
    }


    /**
     * Every red indicator shares one static Look, so a change to it recolors all red tiles at
     * once.
     */
    @Override
    protected Look getLook()
    {
        return look;
    }


    /**
     * Used for both arguments of the Look, so outline and fill are the same red.
     */
    static private final Color      color =
        new Color(0xF6161E);   // lamp outline color, red lamp

    static private final Look    look =
        new Look(color, color, Look.PLAIN);
}
