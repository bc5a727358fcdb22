/*
 * Sorts device entries by ascending serial number, so entries with equal serials end up next to
 * each other.
 */
package com.briririx.savvy.ui;

import java.util.Comparator;

/**
 * Orders DeviceEntry objects by ascending serial number
 */
class SerialComparator
    implements Comparator
{
    public int compare(Object o1, Object o2)
    {
	// Throws ClassCastException for non-DeviceEntry arguments.
	final DeviceEntry de1 = (DeviceEntry)o1, de2 = (DeviceEntry)o2;
        if (de1.serial < de2.serial) return -1;
        if (de2.serial < de1.serial) return 1;
        return 0;
    }
}
