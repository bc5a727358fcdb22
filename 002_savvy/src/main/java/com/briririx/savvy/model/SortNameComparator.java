/*
 * Orders DeviceRecords by getSortName under the default locale's Collator, so text compares by
 * language rules; other argument types throw ClassCastException.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares <code>DeviceRecord</code>s for ABC order.
 */
final class SortNameComparator
        implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return Collator.getInstance().compare
                (((DeviceRecord) a).getSortName(),
                        ((DeviceRecord) b).getSortName());
    }
}
