/*
 * Maps parameters 140, 143 and 177 to one numeric mode code, recomputed when any of them changes.
 * With 140 at 1 or 2 the code is built from 143 and 177. Values 3 and 4 give fixed codes from 143
 * alone, and any other 140 value gives ten times the 143 value. No combination is rejected; every
 * one yields a code.
 */
package com.briririx.savvy.model;

public class OdpModeData extends SyntheticData {
    
    private Parameter modeParameter;
    private Parameter functionParameter;
    private Parameter subModeParameter;
    
    OdpModeData(Device dev) {
        modeParameter = dev.getParameter(140);
        functionParameter = dev.getParameter(143);
        subModeParameter = dev.getParameter(177);
        modeParameter.addListener(this);
        functionParameter.addListener(this);
        subModeParameter.addListener(this);
    }
    
    @Override
    protected void detach() {
        modeParameter.removeListener(this);
        functionParameter.removeListener(this);
        subModeParameter.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        // Readings are truncated to int. Parameter 177 is read only in the 1 and 2 branch, because
        // the other branches ignore it.
        int pri = (int)modeParameter.getValue();
        int sec = (int)functionParameter.getValue();
        int ter;
        
        switch (pri) {
        
            // In this branch the tens digits come from 143 and the last digit from 177: 1, 2 and 3
            // add that value and anything else adds 0. Where the two 140 values differ, 2 shifts
            // those endings to 5 and 4. So 143 at 5 with 177 at 1 gives 1031 for 1 and 1035 for 2.
            case 1:
            case 2:
                ter = (int)subModeParameter.getValue();
                switch (sec) {
                    // Every inner switch has a default and returns on each path, so no case falls
                    // through to the next.
                    case 1:
                        switch (ter) {
                            case 1: return 1011;
                            case 2: return 1012;
                            case 3: return 1013;
                            default: return 1010;
                        }
                    case 2:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1021 : 1025;
                            case 2: return 1022;
                            case 3: return 1023;
                            default: return (pri == 1) ? 1020 : 1024;
                        }
                    // These ten 143 values all share the 1030 family.
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 13:
                    case 14:
                    case 16:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1031 : 1035;
                            case 2: return 1032;
                            case 3: return 1033;
                            default: return (pri == 1) ? 1030 : 1034;
                        }
                    // Here, as for 1, 15, 17, 18 and 19, both 140 values give the same code; 177
                    // at 2 gives 1102.
                    case 10:
                        switch (ter) {
                            case 1: return 1101;
                            case 2: return 1102;
                            case 3: return 1103;
                            default: return 1100;
                        }
                    case 11:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1111 : 1115;
                            case 2: return 1112;
                            case 3: return 1113;
                            default: return (pri == 1) ? 1110 : 1114;
                        }
                    case 12:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1121 : 1125;
                            case 2: return 1122;
                            case 3: return 1123;
                            default: return (pri == 1) ? 1120 : 1124;
                        }
                    case 15:
                        switch (ter) {
                            case 1: return 1151;
                            case 2: return 1152;
                            case 3: return 1153;
                            default: return 1150;
                        }
                    case 17:
                        switch (ter) {
                            case 1: return 1171;
                            case 2: return 1172;
                            case 3: return 1173;
                            default: return 1170;
                        }
                    case 18:
                        switch (ter) {
                            case 1: return 1181;
                            case 2: return 1182;
                            case 3: return 1183;
                            default: return 1180;
                        }
                    case 19:
                        switch (ter) {
                            case 1: return 1191;
                            case 2: return 1192;
                            case 3: return 1193;
                            default: return 1190;
                        }
                    // Values 20 and 21 share the 1200 family.
                    case 20:
                    case 21:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1201 : 1205;
                            case 2: return 1202;
                            case 3: return 1203;
                            default: return (pri == 1) ? 1200 : 1204;
                        }
                    case 22:
                        switch (ter) {
                            case 1: return (pri == 1) ? 1221 : 1225;
                            case 2: return 1222;
                            case 3: return 1223;
                            default: return (pri == 1) ? 1220 : 1224;
                        }
                    // Any other 143 value, including 0, 23 and above, and negatives, falls back to
                    // the 1000 family; 0 with 177 at 3 gives 1003.
                    default:
                        switch (ter) {
                            case 1: return 1001;
                            case 2: return 1002;
                            case 3: return 1003;
                            default: return 1000;
                        }
                } // sec
                
            // For 140 at 3 only some 143 values get their own code; 20, 21 and 22 share 2200, and
            // the rest give 2000.
            case 3:
                switch (sec) {
                    case 11: return 2110;
                    case 12: return 2120;
                    case 17: return 2170;
                    case 19: return 2190;
                    case 20:
                    case 21:
                    case 22: return 2200;
                    default: return 2000;
                } // sec, case 3
                
            // For 140 at 4, values 20 and 21 share 3200 while 22 has 3220; unlisted 143 values
            // give 3000.
            case 4:
                switch (sec) {
                    case 3: return 3030;
                    case 5: return 3050;
                    case 10: return 3100;
                    case 11: return 3110;
                    case 12: return 3120;
                    case 17: return 3170;
                    case 19: return 3190;
                    case 20:
                    case 21: return 3200;
                    case 22: return 3220;
                    default: return 3000;
                } // sec, case 4
                
            // Covers 0, 5 and every other 140 value; 140 at 0 with 143 at 7 gives 70, and a
            // negative 143 gives a negative code.
            default: return 10 * sec;
             
        } // pri
 
    }
    
    @Override
    public String toString() {
        return "ODP Mode Synthetic Data Object";
    }

}
