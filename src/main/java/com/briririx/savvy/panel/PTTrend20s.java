package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

/**
 * Graphic trend meter for a time period of 20 seconds.
 */

public class PTTrend20s extends PTTrend
{
    ///
    ///  Class methods
    ///

    public static boolean isRecommended(Parameter param) {
        // Only analog and read-only parameter kinds are recommended; every other kind returns
        // false.
        if (param.info.kind == ParamType.ANALOG) {
            return true;
        } else if (param.info.kind == ParamType.READ_ONLY) {
            return true;
        }
        return false;
    }

    ///
    ///  Instance methods
    ///

    public PTTrend20s(UserData.PanelTileD tileData, Parameter mainParam) {
        // The timer ticks every 20000 / 172 = 116 ms, one sample per plot pixel.
        super(tileData, mainParam, 20 * 1000);        // 20 seconds.
    }
}
