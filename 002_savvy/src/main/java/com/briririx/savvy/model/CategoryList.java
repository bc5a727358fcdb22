package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

/**
 * Container for <code>Category</code> objects which, having
 * been added, can be used as a combo box model.
 */
public class CategoryList
        extends ArrayList
        implements ComboBoxModel {
    private int selectedIndex = 0;

    CategoryList() {
    }


    @Override
    public Object getSelectedItem() {
        // Throws when the list is empty, since the selection starts at index 0.
        return get(selectedIndex);
    }


    @Override
    public void setSelectedItem(Object selected) {
        // An item that is not in the list sets -1, after which getSelectedItem throws.
        selectedIndex = indexOf(selected);
    }


    /**
     * Listeners are not kept, so views are never told of changes.
     */
    @Override
    public void addListDataListener(ListDataListener l) {
    }


    @Override
    public Object getElementAt(int index) {
        // Only indexes past the end give null; negative ones still throw.
        if (index >= size())
            return null;
        return get(index);
    }


    @Override
    public int getSize() {
        return size();
    }


    @Override
    public void removeListDataListener(ListDataListener l) {
    }
}
