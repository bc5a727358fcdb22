package com.briririx.savvy.panel;

import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;

/**
 * Graphic trend meter for a time period of 60 seconds (60,000 milliseconds),
 * resulting in a new value drawn approximately every 1/3 of a second.
 */

public class PTTrend60s extends PTTrend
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

    public PTTrend60s(UserData.PanelTileD tileData, Parameter mainParam) {
        // 60000 / 172 gives a 348 ms tick, the third of a second noted above.
        super(tileData, mainParam, 60 * 1000);        // 60 seconds.
    }
}
