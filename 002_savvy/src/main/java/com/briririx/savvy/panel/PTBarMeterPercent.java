package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.geom.GeneralPath;

/**
 * Bar meter for percent parameters; the value is always displayed on a
 * scale of +-105.00%.
 */
public class PTBarMeterPercent extends PTBarMeter {


    /**
     * Returns an integer ID that identifies the panel tile type.
     */
    public static int getID() {
        return 20;
    }


    /**
     * Returns true if this panel tile type should be recommended for the given parameter.
     * @param parameter the parameter that will be associated with the panel tile
     */
    public static boolean isRecommended(Parameter parameter) {
        return (parameter.info.kind == ParamType.ANALOG  &&
                parameter.getUnit().equals("%") &&
                parameter.getMinimum() < 0
        );
    }


    public PTBarMeterPercent(PanelTileD tf, Parameter p) {
        super(tf, p);
    }


    @Override
    public String toString() {
        return "Percent bar meter panel tile " + parameter.toString();
    }


    /**
     * Keeps the scaling for all percent bars consistent.
     */
    @Override
    public double getMax() {
        // 10500 corresponds to 105.00%, given the two implied decimals the class comment shows.
        // Capping at this value gives every percent bar the same scale.
        return Math.min(10500.0, super.getMax());
    }


    /**
     * Keeps the scaling for all percent bars consistent.
     */
    @Override
    public double getMin() {
        return Math.max(-10500.0, super.getMin());
    }


    @Override
    protected GeneralPath getBaseline() {
        // The zero line is the centred one, the same as the parent's.
        return midShape;
    }


    @Override
    protected double getScale() {
        // This is a fixed full scale rather than the parameter range, so a value of 10500 fills
        // the bar regardless of the parameter's own limits.
        return 10500.0;
    }
}
