package com.briririx.savvy.panel;

import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.ColorUtil;

import java.awt.Color;

/**
 * Displays a red-green-blue packed integer parameter as a colored lamp.
 */
public class PTColorIndicator extends PTIndicator {

    /**
     * Returns true if p is at COLOR level.
     */
    public static boolean isRecommended (Parameter p) {
         return (p.info.kind == ParamType.COLOR);
    }

    /**
     * Constructs an instance.
     * @param td the UserData that defines this tile
     */
    public PTColorIndicator (UserData.PanelTileD td, Parameter p) {
        super(td, p);
    }

    @Override
    protected PaintStyle getLitStyle() {
        // The value is truncated to int and treated as packed RGB by ColorUtil.
        Color color = ColorUtil.toColor((int) mainParameter.getValue());
        // A new style is built on every call, so the lamp follows the current value.
        return new PaintStyle (color, color, PaintStyle.LAMP);
    }

    /**
     * @return "Color indicator tile"
     */
    @Override
    public String toString() {
        return "Color indicator tile";
    }
}
