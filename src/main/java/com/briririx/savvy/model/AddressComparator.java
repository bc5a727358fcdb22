package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Compares devices by address, as text.
 */
class AddressComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        return ((Device)o1).getAddress().toString().compareTo(((Device)o2).getAddress().toString());
    }
}
