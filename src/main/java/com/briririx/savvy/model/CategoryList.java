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
        // Gives null when the list is empty or nothing valid is selected.
        if (selectedIndex < 0 || selectedIndex >= size())
            return null;
        return get(selectedIndex);
    }


    @Override
    public void setSelectedItem(Object selected) {
        // An item that is not in the list sets -1, after which getSelectedItem gives null.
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
