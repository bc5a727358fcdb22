/*
 * Displays a count of seconds as minutes plus seconds, and offers no editor for such parameters.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.ui.ParameterEditor;

public class MinsPlusSecsType extends DisplayType {
    MinsPlusSecsType() {
        super( "TYPE_MINS_PLUS_SECS" );
    }

    @Override
    public String format2( Parameter p, double value,
            boolean trick, boolean hiRes ) {
        // The value is truncated to int, so 125 gives "2 m 5 s". Because Java division and
        // remainder truncate toward zero, -125 gives "-2 m -5 s".
        int i = (int)value;
        int secs = i%60;
        int mins = i/60;
        return mins + " m " + secs + " s";
    }


    @Override
    public ParameterEditor createEditor( Parameter p ) {
        return null;
    }

}
