/*
 * Orders NamedOption objects by their name field under the default locale's Collator; other
 * argument types throw ClassCastException.
 */
package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares <code>NamedOption</code>s for ABC order.
 */
final class NameComparator2
        implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return Collator.getInstance().compare
                (((NamedOption) a).name,
                        ((NamedOption) b).name);
    }
}
