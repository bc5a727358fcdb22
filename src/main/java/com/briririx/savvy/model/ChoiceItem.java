/*
 * Named choice holding a list of items. Its name is both its display text and, through BY_NAME,
 * its sort key.
 */
package com.briririx.savvy.model;

import java.util.Comparator;

public class ChoiceItem {

    public final String name;
    public final ItemList choices;

    public static final Comparator BY_NAME = new NameComparator();

    ChoiceItem(String name, ItemList choices) {
        this.name = name;
        this.choices = choices;
    }

    @Override
    public String toString() {
        return name;
    }

}
