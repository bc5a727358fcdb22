/*
 * Exposes a plain ArrayList as a Swing ListModel, so list views read its elements directly by
 * index.
 */
package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ArrayListModel extends ArrayList implements ListModel {

    ArrayListModel() {

    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public Object getElementAt(int i) {
        // An index at or past the end yields null instead of throwing, but a negative index still
        // reaches get and throws.
        if (i >= size()) {
            return null;
        }
        return get(i);
    }

    @Override
    public void addListDataListener(ListDataListener listDataListener) {
    }

    @Override
    public void removeListDataListener(ListDataListener listDataListener) {
    }
}
