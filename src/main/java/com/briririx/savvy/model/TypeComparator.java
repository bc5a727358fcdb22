package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * Compares devices by type id.
 */
class TypeComparator implements Comparator
{
    @Override
    public int compare(Object o1, Object o2)
    {
        return Integer.compare(((Device)o1).type.getId(), ((Device)o2).type.getId());
    }
}
