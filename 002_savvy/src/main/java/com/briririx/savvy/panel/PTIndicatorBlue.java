package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterKind;
import com.briririx.savvy.model.UserData;

import java.awt.Color;

/**
 * Panel tile for a status display that is ON when the
 * parameter is true (non-zero).
 */
public class PTIndicatorBlue extends PTIndicator {
    /*======================================================== Constants === */

    private static final Color blueColor = new Color(0x0000FF);

    private static final PaintStyle blueStyle = new PaintStyle(blueColor, blueColor, PaintStyle.FILL);

    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        // Stored in saved documents, so it must stay 17 and differ from every other tile ID, or
        // saved documents will restore as the wrong tile.
        return 17;
    }

    public static boolean isRecommended(Parameter param) {
        // Offered only for BOOLEAN parameters whose canStartDrag() is false.
        return param.descriptor.type == ParameterKind.BOOLEAN && !param.canStartDrag();
    }

    /*==================================================== Object Methods === */

    public PTIndicatorBlue(UserData.PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Blue indicator panel tile " + parameter.toString();
    }

    /**
     * Return the PaintStyle for the tile's inner ring.
     */
    @Override
    protected PaintStyle getRingStyle() {
        // One shared static style, with the same colour for both arguments, used by every blue
        // tile.
        return blueStyle;
    }
}
