/*
 * Orders ParameterInfo objects by ascending id. If either object is null the two count as equal,
 * so nulls do not throw but also do not sort to one end.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

// For sorting ParameterInfo objects by id
class IdComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {

        ParameterInfo xp = (ParameterInfo)x;
        ParameterInfo yp = (ParameterInfo)y;

        if (xp == null || yp == null) {
            return 0;
        }

        if (xp.id < yp.id) {
            return -1;
        }
        if (yp.id < xp.id) {
            return 1;
        }
        return 0;
    }

}
