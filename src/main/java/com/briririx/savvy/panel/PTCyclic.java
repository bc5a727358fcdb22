package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.DString;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;

/**
 * Displays a mechanical angle as a rotating needle.
 */
public class PTCyclic extends PTDial {

    protected final static PaintStyle cyclicStyle =
                new PaintStyle(Color.BLACK, Color.WHITE, PaintStyle.NEEDLE);
    protected static GeneralPath needlePath2 = null;
    static {
        try {
	    needlePath2 = DShape.parsePath("M 94 122 L 98 122 L 98 57 L 100 57 L 96 42 L 92 57 L 94 57 Z");
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }

    /**
     * Returns true if p sits at the angle offset within a block of type 231, 232 or 220.
     */
    public static boolean isRecommended (Parameter p) {
        if (p.group != null) {
            if (p.group.blockType.id == 231 ||
                        p.group.blockType.id == 232) {
                // Only a fixed offset within these block types holds the angle.
                return ((p.id - p.group.getBaseId()) == 9);
            } else if (p.group.blockType.id == 220) {
                return ((p.id - p.group.getBaseId()) == 2);
            }
        }
        // no parent
        return false;
   }

    /**
     * Constructs an instance.
     * @param td the UserData that defines this tile
     */
    public PTCyclic (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    /**
     * @return "Cyclic meter tile"
     */
    @Override
    public String toString() {
        return "Cyclic meter tile";
    }

    /**
     * Adds shapes to the ones already created by the superclass.
     * @param shapes the list of shapes
     * @param rc the OperatorPanel to which the tile shapes refer
     */
    @Override
    protected void addShapes (ArrayList shapes, RenderContext rc) {
        super.addShapes (shapes, rc);
        // Without the dial's sweep, PTDial.refreshShapes leaves the cyclic needle to this class.
        sweepArc = null;
        secondaryShape = new DShape(bezelPath, blueStyle, rc);
        shapes.add(secondaryShape);
        if (mainParameter != null) {
            needleShape = new DShape(cyclicStyle, rc);
            needleShape.setShape(needlePath2);
            shapes.add(needleShape);
        }
        binding = new DString(rc, 96, 227, 160, PTMeter.titleStyle3, 1, "");
        shapes.add(binding);
    }

    /**
     * Override if a meter shows an auxillary sweep (usually a light gray sector).
     */
    @Override
    protected boolean supportsReplace() {
        return false;
    }

    @Override
    public void refreshShapes() {
        if (needleShape != null) {
            // Treats 10000 counts as one full turn; e.g. 2500 gives 90 degrees.
            double angle = 360.0 * mainParameter.getValue() / 10000;
            needleShape.setShape(needlePath2.createTransformedShape(
                        AffineTransform.getRotateInstance(
                        (180.0 + angle) * Math.PI / 180.0, 96.0, 120.0)));
        }
        if (binding != null) {
            binding.setText(getParameterText());
        }
        super.refreshShapes();
    }
}
