package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Listeners are ignored, so a view is never told when the contents change.
 */
public class ComboList extends ArrayList implements ComboBoxModel {

    private int selectedIndex = 0;

    ComboList() {
    }

    @Override
    public Object getSelectedItem() {
        // Returns null on an empty list, or after setSelectedItem was given an item not in the list,
        // because indexOf then returns -1.
        if (selectedIndex < 0 || selectedIndex >= size()) {
            return null;
        }
        return get(selectedIndex);
    }

    @Override
    public void setSelectedItem(Object o) {
        selectedIndex = indexOf(o);
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public Object getElementAt(int index) {
        // A negative index is not caught here and throws from get.
        if (index >= size()) {
            return null;
        }
        return get(index);
    }

    @Override
    public void addListDataListener(ListDataListener ignored) {
    }

    @Override
    public void removeListDataListener(ListDataListener ignored) {
    }

}
