/*
 * Stores doubles under autoboxed int keys in a concurrent hash map.
 */
package com.briririx.savvy.model;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Thread-safe map from a parameter index to a value.
 *
 */
public class ValueMap extends ConcurrentHashMap {

    public void setValue(int index, double value) {
        super.put(index, value);
    }

    public double getValue(int index) {
        // A missing index reads as NaN, so only hasValue tells a stored NaN from an absent entry.
        Double result = (Double) super.get(index);
        if (result != null) {
            return result.doubleValue();
        } else
            return Double.NaN;
    }

    public boolean hasValue(int index) {
        return super.containsKey(index);
    }

    public void removeValue(int index) {
        super.remove(index);
    }
}
