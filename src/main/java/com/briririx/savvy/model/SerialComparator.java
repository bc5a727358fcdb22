package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Compares devices by firmware serial number. A device without firmware compares equal.
 */
class SerialComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        Firmware f1 = ((Device)o1).getFirmware2();
        Firmware f2 = ((Device)o2).getFirmware2();
        if (f1 == null || f2 == null)
            return 0;
        return Integer.compare(f1.getSerialNumber(), f2.getSerialNumber());
    }
}
