/*
 * Combines parameter 140 (mode) and parameter 143 (function) into a single code from 0 to 38,
 * recomputed whenever either parameter changes. Pairs outside the table are logged and yield -1.
 * The constructor registers with both parameters, and detach removes both registrations.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class Ode2ModeData extends SyntheticData {
    private Parameter modeParameter;
    private Parameter functionParameter;

    Ode2ModeData(Device dev) {
        super();
        // These are fixed parameter numbers, not offset by any context base id as the index-based
        // synthetic types are.
        modeParameter = dev.getParameter(140);
        functionParameter = dev.getParameter(143);
        modeParameter.addListener(this);
        functionParameter.addListener(this);
    }

    @Override
    protected void detach() {
        modeParameter.removeListener(this);
        functionParameter.removeListener(this);
    }

    @Override
    protected double computeValue() {
        // Both values are truncated to int before matching, so 3.9 is treated as mode 3.
        int mode = (int) (modeParameter.getValue());
        int function = (int) (functionParameter.getValue());
        // Each mode group owns a block of codes: mode 0 gives 0-12, modes 1 and 2 give 13-18 and
        // 37, modes 3 and 4 give 19-22 and 38, mode 5 gives 23-29, and mode 6 gives 30-36.
        switch (mode) {
            case 3:
            case 4:
                // Modes 3 and 4 share this table; for example, mode 4 with function 6 returns 21.
                switch (function) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return 19;
                    case 1:
                        return 38;
                    case 3:
                        return 20;
                    case 6:
                        return 21;
                    case 7:
                        return 22;
                }
                // An unmatched function leaves the inner switch, and this break skips to the
                // not-found path; for example, mode 3 with function 13 returns -1.
                break;
            case 5:
                // Functions 3 and 7 share code 25; mode 5 with function 8 returns 29.
                switch (function) {
                    case 0:
                    case 2:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return 23;
                    case 1:
                        return 24;
                    case 3:
                    case 7:
                        return 25;
                    case 4:
                        return 26;
                    case 5:
                        return 27;
                    case 6:
                        return 28;
                    case 8:
                        return 29;
                }
                break;
            case 6:
                // This table has the same layout as mode 5 shifted by seven: function 4 gives 26
                // there and 33 here.
                switch (function) {
                    case 0:
                    case 2:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return 30;
                    case 1:
                        return 31;
                    case 3:
                    case 7:
                        return 32;
                    case 4:
                        return 33;
                    case 5:
                        return 34;
                    case 6:
                        return 35;
                    case 8:
                        return 36;
                }
                break;
            case 1:
            case 2:
                // Function 1 is split off to 37, outside the 13-18 block used by the other
                // functions.
                switch (function) {
                    case 0:
                    case 5:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        return 13;
                    case 1:
                        return 37;
                    case 2:
                        return 14;
                    case 3:
                        return 15;
                    case 4:
                        return 16;
                    case 6:
                        return 17;
                    case 7:
                        return 18;
                }
                break;
            case 0:
                // Mode 0 passes the function through unchanged, so function 9 returns 9.
                switch (function) {
                    case 0:
                        return 0;
                    case 1:
                        return 1;
                    case 2:
                        return 2;
                    case 3:
                        return 3;
                    case 4:
                        return 4;
                    case 5:
                        return 5;
                    case 6:
                        return 6;
                    case 7:
                        return 7;
                    case 8:
                        return 8;
                    case 9:
                        return 9;
                    case 10:
                        return 10;
                    case 11:
                        return 11;
                    case 12:
                        return 12;
                }
                break;
        }
        // if we reach here, mode or function were not found
        Toolbox.logFine("ODE2Mode not found for mode = " + mode + ", function = " + function);
        // Any mode outside 0-6, such as 7, also lands here.
        return -1;
    }

    @Override
    public String toString() {
        return "ODE2 Mode Synthetic Data Object";
    }
}

// end of Ode2ModeData.java
