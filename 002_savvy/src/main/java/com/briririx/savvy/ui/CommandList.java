/*
 * Keeps an ordered list of SequenceItem commands that also serves as a Swing list model. The
 * inherited add and remove methods are routed through addCommand, insertCommand and
 * removeCommandAt. Each of these changes the list through the ArrayList super method, then tells
 * every registered listener that the range from 0 to size changed.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class CommandList extends ArrayList
  implements ReorderableListModel {

    /**
     * Registered list listeners; being a set, it keeps one entry for a listener added twice, and
     * the order in which listeners are notified is unspecified.
     */
    private HashSet listeners;

    public CommandList() {
        listeners = new HashSet();
    }

    public boolean addCommand(SequenceItem command) {
        boolean rv = super.add(command);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, size()));
        return rv;
    }

    /**
     * A negative index appends the command at the end instead of inserting it.
     */
    public void insertCommand(int index, SequenceItem command) {
        if (index < 0) {
            super.add(command);
        } else {
            super.add(index, command);
        }
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, size()));
    }

    public SequenceItem removeCommandAt(int index) {
        // Calls super.remove rather than remove, because remove(int) below delegates here and
        // would otherwise recurse forever; insertCommand uses super.add for the same reason.
        SequenceItem rv
            = (SequenceItem)super.remove(index);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, size()));
        return rv;
    }

    @Override
    public boolean remove(Object o) {
        // Listeners are notified even when the object was not in the list.
        boolean rv = super.remove(o);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, size()));
        return rv;
    }


    //
    //= ReorderableListModel
    //

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public Object getElementAt(int index) {
        // An index at or past the end yields null, but a negative index still reaches get and
        // throws.
        if (index >= size())
            return null;
        return get(index);
    }

    @Override
    public void moveItem (int fromPos, int toPos, Object content) {
        // The item is removed before it is reinserted, so toPos counts positions in the shortened
        // list: moving 0 to 2 in [A,B,C] gives [B,C], then [B,C,A]; listeners get one event from
        // each helper plus the one below.
        SequenceItem cmd = removeCommandAt(fromPos);
        assert cmd == content;
        insertCommand(toPos, cmd);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, size()));
    }

    @Override
    public void addListDataListener(ListDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListDataListener(ListDataListener listener) {
        listeners.remove(listener);
    }

    private void fireContentsChanged(ListDataEvent event) {
        Iterator i = listeners.iterator();
        while (i.hasNext()) {
            ((ListDataListener)i.next()).contentsChanged(event);
        }
    }

    @Override
    public Object remove(int index) {
        return removeCommandAt(index);
    }

    @Override
    public void add(int index, Object o) {
        insertCommand(index, (SequenceItem)o);
    }

    @Override
    public boolean add(Object o) {
        return addCommand((SequenceItem)o);
    }
}
