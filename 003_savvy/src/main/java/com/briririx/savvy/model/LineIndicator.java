package com.briririx.savvy.model;

import com.briririx.savvy.canvas.BackgroundPreview;
import com.briririx.savvy.canvas.BackgroundStyle;
import com.briririx.savvy.graphics.GraphicsConstants;

import java.awt.geom.GeneralPath;

public class LineIndicator extends ValueIndicator {
    private Parameter lowParameter;
    private Parameter highParameter;

    /**
     * Construct an indicator that listens to the parameters at offsets 6 and 7 from start.
     */
    LineIndicator(Device device, int start) {
        lowParameter = device.getParameter(start + 6);
        lowParameter.addListener(this);
        highParameter = device.getParameter(start + 7);
        highParameter.addListener(this);
    }

    /**
     * Stops listening to the parameters.
     */
    @Override
    protected void unregister() {
        lowParameter.removeListener(this);
        highParameter.removeListener(this);
    }

    // The high parameter counts in tens, the low parameter in units.
    @Override
    protected double value() {
        // Example: low 3 and high 2 give 3 + 10 * 2 = 23. The values are added as doubles with no
        // rounding, so a fractional low value stays fractional.
        return lowParameter.getValue() + 10 * highParameter.getValue();
    }

    /**
     * Returns the graphic for this indicator.
     */
    @Override
    public BackgroundPreview icon() {
        // The low value is truncated toward zero by the cast. Neither value changes the path
        // below, which is always the same single line.
        int low = (int) lowParameter.getValue();
        highParameter.getValue();

        GeneralPath path = new GeneralPath();
        path.setWindingRule(GeneralPath.WIND_NON_ZERO);
        // The path runs from (0, 60) up to (80, 0). As an open line it has no interior, so the
        // winding rule does not change what is drawn.
        path.moveTo(0, 60);
        path.lineTo(80, 0);
        BackgroundStyle style = new BackgroundStyle(path, GraphicsConstants.LINE_STYLE, true);
        return new BackgroundPreview(style);
    }
}
