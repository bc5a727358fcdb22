package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * The black switch tile.
 */
public class PTPushbuttonBlack
    extends PTPushbutton
{
    /**
     * Indicator that a given Parameter can be represented with a black pushbutton.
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
     * @param tileData layout data for the panel tile.
     * @param parameter backing parameter object.
     */
    public PTPushbuttonBlack  (UserData.PanelTileD tileData, Parameter parameter)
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
        return "Black Pushbutton tile";
    }


    /**
     * Look of the button face when released.
     *
     * @return the look
     */
    @Override
    protected PaintStyle getRingUpStyle()
    {
        // Dark face when released, light grey while pressed; the same pair as the arrow buttons.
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
    static private final Color  faceColor = new Color(0x202020),
        pressedFaceColor = new Color(0xB0B0B0);
    /**
     * Shared by all black buttons; the outer ring looks come from the base class.
     */
    static private final PaintStyle
        faceLook = new PaintStyle(faceColor, faceColor, PaintStyle.FILL),
        pressedFaceLook = new PaintStyle(pressedFaceColor, pressedFaceColor, PaintStyle.FILL);
}
