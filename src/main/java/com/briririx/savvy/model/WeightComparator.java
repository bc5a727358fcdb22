/*
 * Orders function blocks so that non-device blocks come first and device blocks follow in
 * ascending weight of their type.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

class WeightComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        // When neither is a device block, the two compare as equal, so the order is
        // consistent.
        if (!(a instanceof DeviceFunctionBlock)) {
            return (b instanceof DeviceFunctionBlock) ? -1 : 0;
        } else if (!(b instanceof DeviceFunctionBlock)) {
            return 1;
        }

        DeviceFunctionBlock r1 = (DeviceFunctionBlock) a;
        DeviceFunctionBlock r2 = (DeviceFunctionBlock) b;

        // The casts require each device block's type to be a FunctionBlockDevInfo. For example,
        // weights 3 and 8 give -1, and equal weights give 0, so those blocks count as equal.
        FunctionBlockDevInfo i1 = (FunctionBlockDevInfo) r1.blockType;
        FunctionBlockDevInfo i2 = (FunctionBlockDevInfo) r2.blockType;

        if (i1.weight > i2.weight) {
            return 1;
        } else if (i1.weight < i2.weight) {
            return -1;
        } else {
            return 0;
        }
    }

}
