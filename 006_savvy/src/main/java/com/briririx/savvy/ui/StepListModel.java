package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The steps of a setpoint program, shown in ParameterEditorDialog2's reorderable list. Every
 * change reports the whole list as changed.
 */
class StepListModel implements UpdatableListModel {

    private final ArrayList items;
    private final HashSet listeners = new HashSet();

    StepListModel(ArrayList items) {
        this.items = items;
    }

    ArrayList getItems() {
        return items;
    }

    /** Sized by a first pass, so the array holds exactly the steps and their commands. */
    byte[] toBytes() {
        int size = 0;
        for (Iterator i = items.iterator(); i.hasNext();)
            size += ((SequenceDescriptor) i.next()).encodedLength();
        byte[] bytes = new byte[size];
        int offset = 0;
        for (Iterator i = items.iterator(); i.hasNext();)
            offset = ((SequenceDescriptor) i.next()).writeTo(bytes, offset);
        return bytes;
    }

    /** The step names, keyed by step index as a Double; steps without a name are left out. */
    HashMap getNames() {
        HashMap map = new HashMap();
        for (int i = 0; i < items.size(); i++) {
            String name = ((SequenceDescriptor) items.get(i)).getName();
            if (name != null)
                map.put((double) i, name);
        }
        return map;
    }

    void addItem(SequenceDescriptor step) {
        items.add(step);
        fireContentsChanged();
    }

    /** A negative index appends. */
    void insertItem(SequenceDescriptor step, int index) {
        if (index < 0)
            items.add(step);
        else
            items.add(index, step);
        fireContentsChanged();
    }

    void removeItem(SequenceDescriptor step) {
        items.remove(step);
        fireContentsChanged();
    }

    public int getSize() {
        return items.size();
    }

    public Object getElementAt(int index) {
        return index >= items.size() ? null : items.get(index);
    }

    /** Moves the dragged step from one position to another. */
    public void updateRange(int from, int to, Object step) {
        Object item = items.remove(from);
        assert item == step;
        items.add(to, item);
        fireContentsChanged();
    }

    public void addListDataListener(ListDataListener l) {
        listeners.add(l);
    }

    public void removeListDataListener(ListDataListener l) {
        listeners.remove(l);
    }

    private void fireContentsChanged() {
        ListDataEvent event = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, items.size());
        for (Iterator i = listeners.iterator(); i.hasNext();)
            ((ListDataListener) i.next()).contentsChanged(event);
    }
}
