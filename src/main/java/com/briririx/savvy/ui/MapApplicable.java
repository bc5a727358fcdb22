package com.briririx.savvy.ui;

import java.util.HashMap;

/**
 * Interface for objects that update themselves from a mapping of old to new values.
 */
interface MapApplicable {
    
    /** 
     * Takes any action implied by given map.
     * @param map mapping from old values to new ones
     */
    public void applyMap(HashMap map);
}
