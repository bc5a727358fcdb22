/*
 * Synthetic state from parameters 11 and 6. The low two bits of 11 choose a table, and 6 picks a
 * state from 1 to 6 in it. Pairs outside the tables are logged at fine level and give 0.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

public class Ode3DigitalInputModeData extends SyntheticData {
    
    private Parameter digitalInputState, driveStatus;
    
    Ode3DigitalInputModeData(Device dev) {
        digitalInputState = dev.getParameter(11);
        driveStatus = dev.getParameter(6);
        digitalInputState.addListener(this);
        driveStatus.addListener(this);
    }
    
    @Override
    protected void detach() {
        digitalInputState.removeListener(this);
        driveStatus.removeListener(this);
    }
    
    @Override
    protected double computeValue() {
        int pri = (int)digitalInputState.getValue();
        int sec = (int)driveStatus.getValue();
        
        // Masking with 3 keeps only the low two bits, so 5 and 1 take the same branch; 5 with
        // status 65 gives 1.0.
        switch (pri & 3) {
            
            case 0:
                // Only this branch accepts statuses 0 and 1. Branches 1 to 3 expect 64 and 65
                // instead, and all four map 2 to 6.
                switch (sec) {
                    case 0: return 4.0;
                    case 1: return 3.0;
                    case 2: return 6.0;
                    default: return reportUnknownState(pri, sec);
                }
                
            case 1:
                switch (sec) {
                    case 64: return 4.0;
                    case 65: return 1.0;
                    case 2: return 6.0;
                    default: return reportUnknownState(pri, sec);
                }
                
            case 2: 
                switch (sec) {
                    case 64: return 4.0;
                    case 65: return 2.0;
                    case 2: return 6.0;
                    default: return reportUnknownState(pri, sec);
                }
                
            case 3:
                switch (sec) {
                    case 64: return 4.0;
                    case 65: return 5.0;
                    case 2: return 6.0;
                    default: return reportUnknownState(pri, sec);
                }
            
            default:
                return reportUnknownState(pri, sec);
                
        } // switch
 
    }
    
    /**
     * Logs the pair, with the mode in hex, and returns 0, which the caller widens to the state
     * 0.0.
     */
    private int reportUnknownState(int pri, int sec) {        
        Toolbox.logFine("ODE3m0f5 not found for Digital Input State(S-11) mode = 0x" + Integer.toHexString(pri) + ", Drive Status (S-06a) = " + sec);
        return 0;
    }
    
    @Override
    public String toString() {
        return "ODE3 m0f5 Synthetic Data Object";
    }

}
