/*
 * Orders function block types by ascending id, comparing explicitly rather than by subtraction.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

class IdComparator implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        FunctionBlockInfo r1 = (FunctionBlockInfo) a;
        FunctionBlockInfo r2 = (FunctionBlockInfo) b;
        // A null on either side compares as equal to anything.
        if (r1 == null || r2 == null) {
            return 0;
        } else if (r1.id < r2.id) {
            return -1;
        } else if (r2.id < r1.id) {
            return 1;
        } else {
            return 0;
        }
    }
}
