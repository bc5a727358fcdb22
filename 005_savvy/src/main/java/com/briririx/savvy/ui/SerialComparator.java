package com.briririx.savvy.ui;

import java.util.Comparator;

/**
 * Comparator for DeviceEntry objects.
 */

class SerialComparator implements Comparator {
	
	/**
	 * Compares explicitly rather than subtracting. The serials are 24-bit, so subtraction could
	 * not overflow here.
	 */
	public int compare(Object o1, Object o2) {
		DeviceEntry de1 = (DeviceEntry)o1;
		DeviceEntry de2 = (DeviceEntry)o2;
		// I wish I could just subtract!
		if (de1.serial < de2.serial) return -1;
		else if (de2.serial < de1.serial) return 1;
		else return 0;
	}

}
