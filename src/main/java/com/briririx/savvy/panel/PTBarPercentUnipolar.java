package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

/**
 * Displays a unipolar percentage on a vertical bar. The scale shifts to orange
 * when above the top or below 0%.
 */
public class PTBarPercentUnipolar extends PTBarUnipolar {

    /**
     * Returns true if p is at ANALOG level in percent and p has unipolar values.
     */
    public static boolean isRecommended (Parameter p) {
        // Positive units get the percent bar; it needs min >= 0, so bidirectional percent
        // parameters go to PTBarPercent.
        return (p.info.kind == ParamType.ANALOG &&
                p.getUnit().equals("%") && p.getMinimum() >= 0.0);
   }

    /**
     * Constructs an instance.
     * @param td the UserData.PanelTileD that defines this tile
     * @param p the Parameter
     */
    public PTBarPercentUnipolar (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    /**
     * @return "Unipolar percent bar meter tile"
     */
    @Override
    public String toString() {
        return "Unipolar percent bar meter tile";
    }

    /**
     * Returns the upper limit of the scale.
     */
    @Override
    public double getMaxValue() {
        // Caps the top at 105% in hundredths; the bottom stays at 0 via PTBarUnipolar.
        return Math.min(10500, super.getMaxValue());
    }

    /**
     * Percent scales to 105%.
     */
    @Override
    protected double getScale() {
        // The bar reaches its top at 10500, which is 105%.
        return 10500;
    }
}
