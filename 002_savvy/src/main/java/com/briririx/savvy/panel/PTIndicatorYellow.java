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
public class PTIndicatorYellow extends PTIndicator {
    /*======================================================== Constants === */

    private static final Color yellowColor = new Color(0xFFF008);

    private static final PaintStyle yellowStyle = new PaintStyle(yellowColor, yellowColor, PaintStyle.FILL);

    /*======================================================= Class Methods === */

    /**
     * Return a unique integer codel which identifies this class.  This
     * is used to translate between objects and IDs when saving and
     * restoring documents.
     */
    public static int getID() {
        // Stored in saved documents, so it must stay 10 and differ from every other tile ID, or
        // saved documents will restore as the wrong tile.
        return 10;
    }

    public static boolean isRecommended(Parameter param) {
        // Offered only for BOOLEAN parameters whose canStartDrag() is false.
        return param.descriptor.type == ParameterKind.BOOLEAN && !param.canStartDrag();
    }

    /*==================================================== Object Methods === */

    public PTIndicatorYellow(UserData.PanelTileD panelData, Parameter param) {
        super(panelData, param);
    }

    @Override
    public String toString() {
        return "Yellow indicator panel tile " + parameter.toString();
    }

    /**
     * Return the PaintStyle for the tile's inner ring.
     */
    @Override
    protected PaintStyle getRingStyle() {
        // One shared static style, with the same colour for both arguments, used by every yellow
        // tile.
        return yellowStyle;
    }
}
