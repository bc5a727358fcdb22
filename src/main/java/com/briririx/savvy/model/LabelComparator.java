/*
 * Orders ParameterInfo objects by their name field with the default locale's Collator; it serves
 * as ParameterInfo.BY_LABEL.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

// For sorting ParameterInfo objects by display name.
class LabelComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {

        String lx = ((ParameterInfo)x).name;
        String ly = ((ParameterInfo)y).name;

        return Collator.getInstance().compare(lx, ly);
    }

}
