/*
 * Orders ParameterInfo objects by group and, within the same group, by label. It uses the default
 * locale's Collator, so the order follows language rules rather than character codes.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

// For sorting ParameterInfo objects by group, then by label
class GroupNameComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {
        
        Collator c = Collator.getInstance();

        ParameterInfo xp = (ParameterInfo)x;
        ParameterInfo yp = (ParameterInfo)y;
        if (xp.group.equals(yp.group)) {
            return c.compare(xp.label, yp.label);
        }
        else {
            return c.compare(xp.group, yp.group);
        }
    }

}
