/*
 * Maps parameters 140 and 143 to one numeric mode code, recomputed when either changes. The outer
 * switch on 140 picks a base of 0, 100, 300, 500, 600, 700 or 900. The inner switch on 143, which
 * must lie between 0 and 19, adds that value for the codes the branch keeps and otherwise falls
 * back to the bare base. Any pair outside the tables is logged and gives -1.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class Ode3ModeData extends SyntheticData {
    
    private Parameter modeParameter;
    private Parameter functionParameter;
    
    Ode3ModeData(Device dev) {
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
        // Both readings are truncated to int before matching, so 3.9 is matched as 3.
        int pri = (int)modeParameter.getValue();
        int sec = (int)functionParameter.getValue();
        
        // Each inner switch returns on every path, so no outer case falls through into the next.
        switch (pri) {
        
            // With 140 at 0 the code is simply the 143 value, so 7 gives 7.
            case 0:
                switch (sec) {
                    case 0:  return 0;
                    case 1:  return 1;
                    case 2:  return 2;
                    case 3:  return 3;
                    case 4:  return 4;
                    case 5:  return 5;
                    case 6:  return 6;
                    case 7:  return 7;
                    case 8:  return 8;
                    case 9:  return 9;
                    case 10: return 10;
                    case 11: return 11;
                    case 12: return 12;
                    case 13: return 13;
                    case 14: return 14;
                    case 15: return 15;
                    case 16: return 16;
                    case 17: return 17;
                    case 18: return 18;
                    case 19: return 19;
                    // A 143 value outside 0 to 19 fails in every branch, so 0 with 20 gives -1.
                    default: return reportUnknownMode(pri, sec);
                } // case 0
                
            // Values 1 and 2 share one table. Here 143 values 10 to 13 collapse to 100 and all
            // others add to it, so 9 gives 109 and 11 gives 100.
            case 1:
            case 2:
                switch (sec) {
                    case 0:  return 100;
                    case 1:  return 101;
                    case 2:  return 102;
                    case 3:  return 103;
                    case 4:  return 104;
                    case 5:  return 105;
                    case 6:  return 106;
                    case 7:  return 107;
                    case 8:  return 108;
                    case 9:  return 109;
                    case 10: return 100;
                    case 11: return 100;
                    case 12: return 100;
                    case 13: return 100;
                    case 14: return 114;
                    case 15: return 115;
                    case 16: return 116;
                    case 17: return 117;
                    case 18: return 118;
                    case 19: return 119;
                    default: return reportUnknownMode(pri, sec);
                } // case 1,2
                
            // Values 3 and 4 keep only 1, 3, 5 to 7 and 14 to 18, so 7 gives 307. Every other
            // value from 0 to 19 gives plain 300, so 8 gives 300.
            case 3:
            case 4:
                switch (sec) {
                    case 0:  return 300;
                    case 1:  return 301;
                    case 2:  return 300;
                    case 3:  return 303;
                    case 4:  return 300;
                    case 5:  return 305;
                    case 6:  return 306;
                    case 7:  return 307;
                    case 8:  return 300;
                    case 9:  return 300;
                    case 10: return 300;
                    case 11: return 300;
                    case 12: return 300;
                    case 13: return 300;
                    case 14: return 314;
                    case 15: return 315;
                    case 16: return 316;
                    case 17: return 317;
                    case 18: return 318;
                    case 19: return 300;
                    default: return reportUnknownMode(pri, sec);
                } // case 3,4
                
            // Unlike branches 3, 4, 7, 8 and 9, this one also keeps 4, 8 and 9, and 7 is folded
            // into 503 rather than 507.
            case 5:
                switch (sec) {
                    case 0:  return 500;
                    case 1:  return 501;
                    case 2:  return 500;
                    case 3:  return 503;
                    case 4:  return 504;
                    case 5:  return 505;
                    case 6:  return 506;
                    case 7:  return 503;
                    case 8:  return 508;
                    case 9:  return 509;
                    case 10: return 500;
                    case 11: return 500;
                    case 12: return 500;
                    case 13: return 500;
                    case 14: return 514;
                    case 15: return 515;
                    case 16: return 516;
                    case 17: return 517;
                    case 18: return 518;
                    case 19: return 500;
                    default: return reportUnknownMode(pri, sec);
                } // case 5
                
            // Same pattern as branch 5 on a base of 600, including 7 mapping to 603.
            case 6:
                switch (sec) {
                    case 0:  return 600;
                    case 1:  return 601;
                    case 2:  return 600;
                    case 3:  return 603;
                    case 4:  return 604;
                    case 5:  return 605;
                    case 6:  return 606;
                    case 7:  return 603;
                    case 8:  return 608;
                    case 9:  return 609;
                    case 10: return 600;
                    case 11: return 600;
                    case 12: return 600;
                    case 13: return 600;
                    case 14: return 614;
                    case 15: return 615;
                    case 16: return 616;
                    case 17: return 617;
                    case 18: return 618;
                    case 19: return 600;
                    default: return reportUnknownMode(pri, sec);
                } // case 6
                
            // Values 7 and 8 share a table with the same kept codes as branches 3 and 4, on a base
            // of 700.
            case 7:
            case 8:
                switch (sec) {
                    case 0:  return 700;
                    case 1:  return 701;
                    case 2:  return 700;
                    case 3:  return 703;
                    case 4:  return 700;
                    case 5:  return 705;
                    case 6:  return 706;
                    case 7:  return 707;
                    case 8:  return 700;
                    case 9:  return 700;
                    case 10: return 700;
                    case 11: return 700;
                    case 12: return 700;
                    case 13: return 700;
                    case 14: return 714;
                    case 15: return 715;
                    case 16: return 716;
                    case 17: return 717;
                    case 18: return 718;
                    case 19: return 700;
                    default: return reportUnknownMode(pri, sec);
                } // case 7,8
                
            // Same kept codes as branches 3, 4, 7 and 8, on a base of 900, so 14 gives 914 and 2
            // gives 900.
            case 9:
                switch (sec) {
                    case 0:  return 900;
                    case 1:  return 901;
                    case 2:  return 900;
                    case 3:  return 903;
                    case 4:  return 900;
                    case 5:  return 905;
                    case 6:  return 906;
                    case 7:  return 907;
                    case 8:  return 900;
                    case 9:  return 900;
                    case 10: return 900;
                    case 11: return 900;
                    case 12: return 900;
                    case 13: return 900;
                    case 14: return 914;
                    case 15: return 915;
                    case 16: return 916;
                    case 17: return 917;
                    case 18: return 918;
                    case 19: return 900;
                    default: return reportUnknownMode(pri, sec);
                } // case 9
                
            // A 140 value outside 0 to 9 is never matched, whatever 143 holds.
            default:
             return reportUnknownMode(pri, sec);
             
        } // switch
 
    }
    
    /**
     * Logs both raw values at fine level and returns -1, which becomes -1.0 as the computed value.
     * The tables never produce -1, so it marks an unmatched pair.
     */
    private int reportUnknownMode(int pri, int sec) {        
        Toolbox.logFine("ODE3Mode not found for (P-12) mode = " + pri + ", (P-15) function = " + sec);
        return -1;
    }
    
    @Override
    public String toString() {
        return "ODE3 Mode Synthetic Data Object";
    }

}
