package com.briririx.savvy.model;

import java.text.Collator;
import java.util.Comparator;

/**
 * A named group of options, such as a function block category with its block types; shown by
 * its name in combo boxes and menus.
 */
public class NamedOption {

    /** Orders groups by name, in the default locale's order. */
    public static final Comparator comparator = new Comparator() {
        public int compare(Object a, Object b) {
            return Collator.getInstance().compare(((NamedOption) a).name, ((NamedOption) b).name);
        }
    };

    public final String name;
    public final ArrayListModel value;

    public NamedOption(String name, ArrayListModel value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
