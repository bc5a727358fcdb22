package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.geom.GeneralPath;

/**
 * The East-pointing arrow pushbutton tile.
 */
public class PTPushbuttonArrowEast
    extends PTPushbutton
{
    /**
     * Indicator that a given Parameter can be represented with an East-pointing
     * arrow pushbutton.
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
    public PTPushbuttonArrowEast(UserData.PanelTileD tileData,
                                 Parameter parameter)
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
        return "Arrow (East) Pushbutton tile";
    }


    /**
     * Get the inner (button face) arrow path.
     *
     * @return the path
     */
    @Override
    protected GeneralPath getDownOutline()
    {
        // Also used by the base class for press hit-testing, so clicks match the arrow, not a
        // square.
        return innerArrowPath;
    }


    /**
     * Get the outer arrow path.
     *
     * @return the path
     */
    @Override
    protected GeneralPath getUpOutline()
    {
        return outerArrowPath;
    }


    /**
     * Look of the button face when released.
     *
     * @return the look
     */
    @Override
    protected PaintStyle getRingUpStyle()
    {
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


    static private GeneralPath  outerArrowPath = null;
    static private GeneralPath  innerArrowPath = null;

    /**
     * Each color is used for both outline and fill of its Look.
     */
    static private final Color              faceColor = new Color(0x202020),
        pressedFaceColor = new Color(0xB0B0B0);
    static private final PaintStyle    faceLook = new PaintStyle(faceColor, faceColor, PaintStyle.FILL),
        pressedFaceLook = new PaintStyle(pressedFaceColor, pressedFaceColor, PaintStyle.FILL);

    static {
        try {
            // The north arrow outline with a transform of 1.5708 (a quarter turn) about 96,133.81
            // and an offset of 0 -13.81 appended.
            outerArrowPath = DShape.parsePath("M 96 180 L 141.36 180 Q 176 180 156.68 150 L 113.32 71.44 Q 96 41.44 78.68 71.44 L 33.32 150 Q 16 180 50.64 180 Z r 1.5708 96 133.81 x 0 -13.81");
            innerArrowPath = DShape.parsePath("M 96 170 L 138.68 170 Q 156 170 147.34 155 L 104.66 81.08 Q 96 66.08 87.34 81.08 L 44.66 155 Q 36 170 56 170 Z r 1.5708 96 133.81 x 0 -13.81");

        } catch (Exception e) {
            // A parse failure leaves the paths null, and every East button then has no shape.
            Toolbox.logException(e);
        }
    }
}
