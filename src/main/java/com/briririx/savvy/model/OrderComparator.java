/*
 * Orders devices by ascending firmware device id, treating a pair as equal when either device has
 * no firmware.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

class OrderComparator implements Comparator
{
    public OrderComparator()
    {
    }

    @Override
    public int compare(Object o1, Object o2)
    { 
        Firmware f1 = ((Device)o1).getFirmware2();
        Firmware f2 = ((Device)o2).getFirmware2();

        if ((f1 == null) || (f2 == null))
            return 0;
        else
        {
            int n1 = f1.getDeviceId();
            int n2 = f2.getDeviceId();
            // Explicit comparisons avoid the overflow of n1 - n2: for Integer.MIN_VALUE and 1 the
            // difference would wrap to a positive number.
            if (n1 < n2)
                return -1;
            else if (n2 < n1)
                return 1;
            else
                return 0;
        }
    }
}
