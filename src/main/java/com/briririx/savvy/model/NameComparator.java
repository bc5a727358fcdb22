/*
 * Orders devices by their firmware group text, using the default-locale Collator; if either device
 * has no firmware the pair compares as equal.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

class NameComparator implements Comparator
{ 
    @Override
    public int compare(Object o1, Object o2) 
    {
        Firmware f1 = ((Device)o1).getFirmware2();
        Firmware f2 = ((Device)o2).getFirmware2();

        if (f1 == null || f2 == null)
            return 0;

        return Collator.getInstance().compare(f1.getGroup(), f2.getGroup());
    }


}
