package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A model for the JList of Sequences. Maintain a HashSet of ListDataListeners, and add/remove from that set on the two interface methods.
 * Every change notifies the listeners.
 */
public class SequenceListModel extends ArrayList
        implements UpdatableListModel {

    private HashSet listeners;

    /** ctor */
    public SequenceListModel() {
        super();
        listeners = new HashSet();
    }

    /**
     Append a SequenceItem to this Model list - a passthru to super.
     */
    public boolean addItem (SequenceItem dw) {
        boolean addSuccess = super.add (dw);
        // Every change reports the whole list, 0 to size, as changed instead of the exact range.
        fireContentsChanged (new ListDataEvent (this, 0, 0, size()));
        return addSuccess;
    }

    /**
     * Insert a SequenceItem into this Model list at position insertPlace; negative appends.
     */
    public void insertItem (int insertPlace, SequenceItem dw) {
        // A negative insertPlace appends to the end.
        if (insertPlace < 0) super.add (dw);	// add to end of list
        else super.add (insertPlace, dw);
        fireContentsChanged (new ListDataEvent (this, 0, 0, size()));
    }

    /**
     Remove the SequenceItem at the given position from this Model list.
     */
    public SequenceItem removeItemAt (int removeWhere) {
        SequenceItem result = (SequenceItem) super.remove (removeWhere);
        fireContentsChanged (new ListDataEvent (this, 0, 0, size()));
        return result;
    }

    /** supercede inherited method; notify listeners when underlying model changes */
    @Override
    public boolean remove (Object toRemove) {
        boolean result = super.remove (toRemove);
        fireContentsChanged (new ListDataEvent (this, 0, 0, size()));
        return result;
    }


    // UpdatableListModel interface implementation

    /** number of entries in list - passthru to underlying array */
    @Override
    public int getSize() { return size(); }

    /**
     Return the SequenceItem at the given position from this Model list.
     @return null if position beyond end of list
     */
    @Override
    public Object getElementAt (int searchWhere) {
        // A negative index is not caught here and still throws from get.
        if (searchWhere >= size()) return null;
        else return get (searchWhere);
    }

    /** callback for moving the list Object val from position fro to position to */
    @Override
    public void moveItem (int fro, int to, Object val) {
        SequenceItem old = removeItemAt (fro);
        // val must be the item currently at fro; this is checked only when assertions are enabled.
        assert old == val;
        insertItem (to, old);
        // Listeners are notified three times per move: after the remove, after the insert and
        // here.
        fireContentsChanged (new ListDataEvent (this, 0, 0, size()));
    }

    /** add if not already listening */
    @Override
    public void addListDataListener (ListDataListener l) {
        listeners.add (l);
    }

    /** remove from listeners */
    @Override
    public void removeListDataListener (ListDataListener l) {
        listeners.remove (l);
    }

    private void fireContentsChanged (ListDataEvent event) {
        for (final Object listener : listeners) {
            final ListDataListener l = (ListDataListener) listener;
            l.contentsChanged (event);
        }
    }

    /** remove and notify listeners */
    @Override
    public Object remove (int removeWhere) {
        // Overrides route through the notifying methods, so ArrayList index operations also notify
        // listeners.
        return removeItemAt (removeWhere);
    }

    /** insert and notify listeners */
    @Override
    public void add (int insertWhere, Object toAdd) {
        insertItem (insertWhere, (SequenceItem) toAdd);
    }

    /** append and notify listeners */
    @Override
    public boolean add (Object addImmediately) {
        return addItem ((SequenceItem) addImmediately);
    }
}
