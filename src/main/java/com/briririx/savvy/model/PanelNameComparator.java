/*
 * Orders devices by panel name with the default-locale Collator; a device without firmware or
 * without a panel counts as the empty string, so it sorts ahead of named ones.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

class PanelNameComparator implements Comparator
{ 
    @Override
    public int compare(Object o1, Object o2) 
    {
        Firmware f1 = ((Device)o1).getFirmware2();
        Firmware f2 = ((Device)o2).getFirmware2();

        String s1 = (f1 != null && f1.hasPanel()) ? f1.getPanelName() : "";
        String s2 = (f2 != null && f2.hasPanel()) ? f2.getPanelName() : "";

        return Collator.getInstance().compare(s1, s2);
    }


}
