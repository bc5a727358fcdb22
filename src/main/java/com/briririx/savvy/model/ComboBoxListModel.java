/*
 * Backs a Swing combo box with an ArrayList and remembers the selection as an index into the list
 * rather than as the item itself.
 */
package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public class ComboBoxListModel extends ArrayList implements ComboBoxModel {

    /**
     * Starts at 0, so the first element counts as selected as soon as the list holds one. Adding
     * or removing earlier elements shifts which item the index names.
     */
    private int selectedIndex = 0;

    ComboBoxListModel() {
    }

    @Override
    public Object getSelectedItem() {
        // Gives null if the list is empty or the last selected item was not found, since indexOf then
        // left -1.
        if (selectedIndex < 0 || selectedIndex >= size()) {
            return null;
        }
        return get(selectedIndex);
    }

    @Override
    public void setSelectedItem(Object o) {
        // indexOf matches by equals and takes the first hit.
        selectedIndex = indexOf(o);
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public Object getElementAt(int index) {
        if (index >= size()) {
            return null;
        }
        return get(index);
    }

    @Override
    public void addListDataListener(ListDataListener listDataListener) {
    }

    @Override
    public void removeListDataListener(ListDataListener listDataListener) {
    }
}
