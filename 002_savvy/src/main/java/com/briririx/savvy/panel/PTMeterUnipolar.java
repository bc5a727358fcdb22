package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * A generic unipolar meter.
 */
public class PTMeterUnipolar extends PTMeter {
    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        return 1;
    }

    /**
     * A factory method for identifying panel tiles which could meaningfully
     * be bound to a particular device parameter.
     */
    public static boolean isRecommended(Parameter param) {
        // Offered for ANALOG parameters whose minimum is zero or more, the complement of PTMeter.
        return param.info.kind == ParamType.ANALOG && param.getMinimum() >= 0;
    }

    /*==================================================== Object Methods === */

    public PTMeterUnipolar(PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Unipolar meter panel tile " + parameter.toString();
    }

    @Override
    public double getMax() {
        // Never returns less than 0.
        return Math.max(0, super.getMax());
    }

    /**
     * Return the angle where a meter's needle starts from straight up.
     * (0 means the middle is the same, negative means the left side is 0
     * and the right side is the max value.)
     */
    @Override
    protected float startAngle() {
        // The arc starts at the left stop, matching valueToAngle(), which puts a value of 0 at
        // -160.
        return -160;
    }

    /**
     * Return the angle in degrees (with 0 = "up") which corresponds to
     * a particular value.
     */
    @Override
    protected double valueToAngle(double value) {
        return -160 + 320 * value / getMin();
    }
}
