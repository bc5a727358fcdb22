package com.briririx.savvy.model;

import java.util.Comparator;

/**
 * A labelled grouping of components with its membership query.
 */
public class Category {
    /**
     * User-visible string for the grouping
     */
    public final String label;
    /**
     * Target membership query
     */
    public final MembershipQuery target;


    /**
     * The label is what toString shows and what NAME_ORDER compares. Neither field is checked for
     * null.
     */
    Category(String label, MembershipQuery target) {
        this.label = label;
        this.target = target;
    }


    @Override
    public String toString() {
        return label;
    }


    /**
     * Elements must be Category, or compare throws ClassCastException.
     */
    public static final Comparator NAME_ORDER =
            new NameComparator2();
}
