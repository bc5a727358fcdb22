package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * A labelled grouping of components with its membership query.
 */
public class NamedOption {
    /**
     * User-visible string for the grouping
     */
    public final String name;
    /**
     * Target membership query
     */
    public final ArrayListModel value;


    /**
     * The name is what toString shows and what comparator compares. Neither field is checked for
     * null.
     */
    NamedOption(String name, ArrayListModel value) {
        this.name = name;
        this.value = value;
    }


    @Override
    public String toString() {
        return name;
    }


    /**
     * Elements must be NamedOption, or compare throws ClassCastException.
     */
    public static final Comparator comparator =
            new NameComparator2();
}
