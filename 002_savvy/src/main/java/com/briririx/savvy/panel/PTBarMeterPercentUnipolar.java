package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * Bar meter scaled as PTBarMeterPercent does, but
 * unipolar: 0.00% to 105.00%.
 */
public class PTBarMeterPercentUnipolar extends PTBarMeterUnipolar {


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 21;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        // A minimum of zero or more selects the unipolar layout; negative minimums go to
        // PTBarMeterPercent.
        return (parameter.info.kind == ParamType.ANALOG  &&
                parameter.getUnit().equals("%") &&
                parameter.getMinimum() >= 0
        );
    }


    public PTBarMeterPercentUnipolar(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Unipolar percent bar meter panel tile " + parameter.toString();
    }

    
    /**
     * Keeps the scaling for all percent bars consistent.
     */
    @Override
    public double getMax() {
        // The maximum is capped at 105.00%, the same as the bipolar percent bar. The zero floor on
        // the minimum comes from PTBarMeterUnipolar.
        return Math.min(10500.0, super.getMax());
    }


    @Override
    protected double getScale() {
        // Full scale is fixed at 105.00% and starts at zero, as in the unipolar base.
        return 10500.0;
    }


}
