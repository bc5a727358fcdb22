package com.briririx.savvy.panel;

import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.UserData.PanelTileD;

/**
 * A generic percentage-style meter.
 */
public class PTMeterPercent extends PTMeter {
    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        return 2;
    }

    /*
     * Return true of this kind of panel tile should be used as the
     * dafault for a particular parameter.
     */
    public static boolean isRecommended(Parameter param) {
        // Requires units exactly equal to "%" and a negative minimum. PTMeterPercentUnipolar
        // covers minimums of zero or more.
        return param.info.kind == ParamType.ANALOG && param.getUnit().equals("%") && param.getMinimum() < 0;
    }

    /*==================================================== Object Methods === */

    public PTMeterPercent(PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Percentage meter panel tile " + parameter.toString();
    }

    @Override
    public double getMin() {
        return Math.min(105 * 100, super.getMin());
    }

    @Override
    public double getMax() {
        return Math.max(105 * -100, super.getMax());
    }

    /**
     * Return the angle where a meter's needle starts from straight up.
     * (0 means the middle is the same, negative means the left side is 0
     * and the right side is the max value.)
     */
    @Override
    protected float startAngle() {
        // Zero keeps the bipolar layout, with the arc starting straight up.
        return 0;
    }

    /**
     * Return the angle in degrees (with 0 = "up") which corresponds to
     * a particular value.
     */
    @Override
    protected double valueToAngle(double value) {
        // Uses a fixed full scale of 10500 instead of getRange(). A value of 10500 reaches +160
        // degrees and 5250 reaches 80; anything beyond 10500 either way is clamped.
        return 160 * value / (105 * 100);
    }
}
