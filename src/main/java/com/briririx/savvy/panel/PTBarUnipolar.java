package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

/**
 * Displays a unipolar parameter on a vertical bar. The scale shifts to orange
 * when departing from the range [0, 1].
 */
public class PTBarUnipolar extends PTBar {

    /**
     * Returns true if p is at ANALOG level and has unipolar values.
     */
    public static boolean isRecommended (Parameter p) {
        return (p.info.kind == ParamType.ANALOG &&
                                p.getMinimum() >= 0.0);
    }

    /**
     * Constructs an instance.
     * @param td the UserData.PanelTileD that defines this tile
     * @param p the Parameter
     */
    public PTBarUnipolar (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    /**
     * @return "Unipolar bar meter tile"
     */
    @Override
    public String toString() {
        return "Unipolar bar meter tile";
    }

    /**
     * Returns the value the edit dialog starts from, clamped to zero or more.
     */
    @Override
    public double getMinValue() {
        return Math.max(0, super.getMinValue());
    }

    /**
     * Unipolar bars put the zero marker at the bottom.
     */
    @Override
    protected GeneralPath getMarkerShape() {
        // Zero sits at the bottom of the bar at y 185, matching setBarLevel below.
        return lowerTickPath;
    }

    @Override
    protected void setBarLevel (double level) {
        // The full 130-unit height spans y 55..185; above 1 the bar pins full and turns orange.
        if (level > 1.0) {
            secondaryShape.setStyle(PTDial.redStyle);
            tertiaryShape.setStyle(PTDial.pinkStyle);
            fillShape.setStyle(barEmptyStyle);
            fillRect.setRect(46, 55, 100, 130);
            fillShape.setShape(tickPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 55)));
        } else if (level < 0.0) {
            secondaryShape.setStyle(PTDial.redStyle);
            tertiaryShape.setStyle(PTDial.pinkStyle);
            fillShape.setStyle(barEmptyStyle);
            // Below zero the bar is empty, and the tick rests on the bottom line.
            fillRect.setRect(46, 185, 100, 0);
            fillShape.setShape(tickPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 185)));
        } else {
            secondaryShape.setStyle(PTDial.blueStyle);
            tertiaryShape.setStyle(PTDial.yellowStyle);
            fillShape.setStyle(barFillStyle);
            // For example, level 0.5 gives a 65-unit bar from y 120 to 185.
            fillRect.setRect(46, 185 - 130 * level, 100, 130 * level);
            fillShape.setShape(tickPath.createTransformedShape(
                    AffineTransform.getTranslateInstance(0, 185 - 130 * level)));
        }
    }

    @Override
    protected void setAuxLevel (double level) {
        if (level > 1.0) {
            auxShape.setStyle(PTDial.dimRedStyle);
            auxShape.setShape(arrowPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 55)));
        } else if (level < 0.0) {
            auxShape.setStyle(PTDial.dimRedStyle);
            auxShape.setShape(arrowPath.createTransformedShape(
                        AffineTransform.getTranslateInstance(0, 185)));
        } else {
            auxShape.setStyle(PTDial.markerStyle);
            // The arrow uses the same mapping as the bar: y = 185 - 130*level.
            auxShape.setShape(arrowPath.createTransformedShape(
                    AffineTransform.getTranslateInstance(0, 185 - 130 * level)));
        }
    }
}
