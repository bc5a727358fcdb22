package com.briririx.savvy.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A raw map from Integer keys to Double values. ConcurrentHashMap rejects null keys and values.
 */
public class IntDoubleMap extends ConcurrentHashMap{

    public void putValue(int key, double value){
        super.put(key, value);
    }

    /**
     * Return the double value associated with key or Double.NaN
     */

    public double getValue(int key){
        // A non-Double value stored through plain put throws ClassCastException here.
        Double raw = (Double)super.get(key);
        // A missing key and a stored NaN both return NaN; hasValue tells them apart.
        if (raw != null) return raw.doubleValue();
        else return Double.NaN;
    }
    
    /**
     *  Return true if we have a value for the given key else false.
     */

    public boolean hasValue(int key){
        return super.containsKey(key);
    }
    
    /**
     * Remove the key.
     */
    
    public void removeValue(int key){
        super.remove(key);
    }
    
}
