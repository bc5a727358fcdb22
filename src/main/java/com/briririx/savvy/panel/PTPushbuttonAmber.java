package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * The amber pushbutton switch tile.
 */
public class PTPushbuttonAmber
    extends PTPushbutton
{
    /**
     * Indicator that a given Parameter can be represented with an amber pushbutton.
     *
     * @param parameter the parameter
     *
     * @return <b>true</b> if so, <b>false</b> otherwise
     */
    static public boolean isRecommended(Parameter parameter)
    {
        // Uses the shared pushbutton rule unchanged.
        return PTPushbutton.isRecommended(parameter);
    }


    /**
     * Constructor
     *
     * @param tileData info about the tile including layout
     * @param parameter backing parameter for the tile
     */
    public PTPushbuttonAmber  (UserData.PanelTileD tileData, Parameter parameter)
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
        return "Amber Pushbutton tile";
    }


    /**
     * Look of the button face when released.
     *
     * @return the look
     */
    @Override
    protected PaintStyle getRingUpStyle()
    {
        // Amber face when released, switching to the paler amber while pressed.
        return faceLook;
    }


    /**
     * Look of the button face when the pushbutton
     * is pressed.
     *
     * @return the look
     */
    @Override
    protected PaintStyle getRingDownStyle()
    {
        return pressedFaceLook;
    }


    /**
     * Each color is used for both outline and fill of its Look.
     */
    static private final Color              faceColor = new Color(0xED8817),
        pressedFaceColor = new Color(0xEDC897);
    /**
     * Shared by all amber buttons; the outer ring looks come from the base class.
     */
    static private final PaintStyle    faceLook = new PaintStyle(faceColor, faceColor, PaintStyle.FILL),
        pressedFaceLook = new PaintStyle(pressedFaceColor, pressedFaceColor, PaintStyle.FILL);
}
