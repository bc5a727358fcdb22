/*
 * A category's root unit: no base unit, factor 1, offset 0.
 */
package com.briririx.savvy;

public class BaseUnit extends Unit {

    public BaseUnit(String symbol, String name) {
        super(symbol, name, null, 1, 0);
    }
}
