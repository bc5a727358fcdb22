/*
 * Analog type reusing DisplayType's key, with a constant zero offset.
 */
package com.briririx.savvy.model;

public class ZeroOffsetAnalogType extends DisplayType implements OffsetProvider {

    @Override
    public double getOffset() {
        return 0;
    }
}
