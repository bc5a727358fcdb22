package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * A percentage-style meter for unipolar values.
 */
public class PTMeterPercentUnipolar extends PTMeter {
    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        return 3;
    }

    /*
     * Return true of this kind of panel tile should be used as the
     * dafault for a particular parameter.
     */
    public static boolean isRecommended(Parameter param) {
        // Requires units exactly equal to "%" and a minimum of zero or more, the complement of
        // PTMeterPercent.
        return param.info.kind == ParamType.ANALOG && param.getUnit().equals("%") && param.getMinimum() >= 0;
    }

    /*==================================================== Object Methods === */

    public PTMeterPercentUnipolar(PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Unipolar percentage meter panel tile " + parameter.toString();
    }

    @Override
    public double getMin() {
        return Math.min(105 * 100, super.getMin());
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
        // The arc starts at the left stop. This must agree with valueToAngle(), which gives -160
        // for a value of 0.
        return -160;
    }

    /**
     * Return the angle in degrees (with 0 = "up") which corresponds to
     * a particular value.
     */
    @Override
    protected double valueToAngle(double value) {
        // A value of 0 maps to -160, 5250 to 0 (straight up) and 10500 to +160. Values above 10500
        // clamp at the right stop.
        return -160 + 320 * value / (105 * 100);
    }
}
