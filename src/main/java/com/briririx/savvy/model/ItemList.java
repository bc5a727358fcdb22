/*
 * List of items that also acts as a Swing ListModel, so it can be handed straight to a list
 * component. Listener calls are ignored, so views are not told when the contents change.
 */
package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class ItemList extends ArrayList implements ListModel {

    ItemList() {
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public Object getElementAt(int index) {
        // Indexes past the end give null instead of throwing, but negative indexes still reach get
        // and throw.
        if (index >= size()) {
            return null;
        }
        else {
            return get(index);
        }
    }

    @Override
    public void addListDataListener(ListDataListener ignored) {
    }

    @Override
    public void removeListDataListener(ListDataListener ignored) {
    }

}
