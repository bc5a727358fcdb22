package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares <code>Category</code>s for ABC order.
 */
final class NameComparator2
        implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        // Ordering follows the default locale's collation rules, not raw character codes.
        return Collator.getInstance().compare
                (((Category) a).label,
                        ((Category) b).label);
    }
}
