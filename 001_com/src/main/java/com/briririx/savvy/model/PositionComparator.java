/*
 * Orders DeviceParameter blocks by ascending functionId of their FunctionBlockDevice description,
 * and serves as DeviceParameter.BY_POSITION.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

// Orders DeviceParameter blocks by function id
class PositionComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {

        // A first argument that is not a DeviceParameter returns -1 before the second argument is
        // checked.
        if (!(o1 instanceof DeviceParameter)) {
            return -1;
        }
        if (!(o2 instanceof DeviceParameter)) {
            return 1;
        }

        DeviceParameter db1 = (DeviceParameter)o1;
        DeviceParameter db2 = (DeviceParameter)o2;
        FunctionBlockDevice fb1 = (FunctionBlockDevice)db1.type;
        FunctionBlockDevice fb2 = (FunctionBlockDevice)db2.type;

        if (fb1.functionId > fb2.functionId) {
            return 1;
        }
        else if (fb1.functionId < fb2.functionId) {
            return -1;
        }
        else {
            return 0;
        }
    }

}
