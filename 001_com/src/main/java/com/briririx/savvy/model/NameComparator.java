/*
 * Orders ChoiceItem objects by name with the default locale's Collator; it serves as
 * ChoiceItem.BY_NAME.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

// For sorting ChoiceItem objects by name
class NameComparator implements Comparator {

    @Override
    public int compare(Object x, Object y) {
        return Collator.getInstance().compare(((ChoiceItem)x).name, ((ChoiceItem)y).name);
    }

}
