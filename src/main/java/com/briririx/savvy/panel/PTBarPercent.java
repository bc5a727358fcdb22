package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.geom.GeneralPath;

/**
 * Displays a bidirectional percentage on a vertical bar.
 * The scale shifts to orange when outside [-105, 105]%.
 */
public class PTBarPercent extends PTBar {

    /**
     * Returns true if p is at ANALOG level in percent and p has bidirectional values.
     */
    public static boolean isRecommended (Parameter p) {
        // getUnits is compared directly, so a null units string would throw.
        return (p.info.kind == ParamType.ANALOG &&
                p.getUnit().equals("%") && p.getMinimum() < 0.0);
   }

    /**
     * Constructs an instance.
     * @param td the UserData.PanelTileD that defines this tile
     * @param p the Parameter
     */
    public PTBarPercent (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    /**
     * @return "Percent bar meter tile"
     */
    @Override
    public String toString() {
        return "Percent bar meter tile";
    }

    /**
     * Returns the upper limit of the scale.
     */
    @Override
    public double getMaxValue() {
        // Raw values are in hundredths of a percent, so 10500 is 105%.
        return Math.min(10500, super.getMaxValue());
    }

    /**
     * Returns the lower limit of the scale.
     */
    @Override
    public double getMinValue() {
        // Clamps the lower limit to -105% the same way.
        return Math.max(-10500, super.getMinValue());
    }

    /**
     * Returns the path of the zero marker.
     */
    @Override
    protected GeneralPath getMarkerShape() {
        return markerPath;
    }

    /**
     * Percent scales to 105%.
     */
    @Override
    protected double getScale() {
        // A fixed scale, so ±1 on the bar means ±105% whatever the parameter's range.
        return 10500;
    }
}
