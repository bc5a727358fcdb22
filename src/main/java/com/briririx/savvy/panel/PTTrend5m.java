package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

/**
 * Graphic trend meter for a period of 5 minutes (300 seconds).
 */

public class PTTrend5m extends PTTrend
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

    public PTTrend5m(UserData.PanelTileD tileData, Parameter mainParam) {
        // 300000 / 172 gives a sample every 1744 ms, one per plot pixel.
        super(tileData, mainParam, 5 * 60 * 1000);        // 5 minutes.
    }

}
