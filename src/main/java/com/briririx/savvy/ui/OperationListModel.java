/*
 * Holds the steps of one parameter as a reorderable Swing list model and turns them into a byte
 * array and a map of labels. The list is loaded once from the editor at construction. After that
 * it changes through addItem, insertItem, removeItem and moveItem, each of which tells every
 * listener that the range from 0 to the list size changed. toBytes and getLabels walk the list in
 * its current order.
 */
package com.briririx.savvy.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class OperationListModel implements UpdatableListModel {

    /**
     * Package-visible, so code that edits it directly changes the model without any listener being
     * told.
     */
    ArrayList items;
    final ParameterEditorDialog2 editor;
    private HashSet listeners;

    OperationListModel (ParameterEditorDialog2 editor)
      throws IOException {

        this.editor = editor;
        listeners = new HashSet();
        // Any IOException from reading the steps aborts construction.
        items = editor.readSteps(editor.parameter);
    }

    /**
     * Makes two passes: the first sums each step's encodedLength to size the array, and the second
     * has each step write at the offset the previous one returned. For example, steps of lengths 3
     * and 5 give an 8-byte array, with the second step written from offset 3.
     */
    final byte[] toBytes() {
        int size = 0;
        Iterator steps = items.iterator();
        while (steps.hasNext()) {
            SequenceDescriptor
                step = (SequenceDescriptor) steps.next();
            size += step.encodedLength();
        }
        byte[] bytes = new byte[size];
        int offset = 0;
        steps = items.iterator();
        while (steps.hasNext()) {
            SequenceDescriptor
                step = (SequenceDescriptor) steps.next();
            offset = step.writeTo(bytes, offset);
        }
        return bytes;
    }

    /** Extract the non-null step labels.
      * @return Map of {Number:String}, keyed by step index.
      */
    final HashMap getLabels() {
        int counter = 0;
        HashMap map = new HashMap();
        Iterator steps = items.iterator();
        while (steps.hasNext()) {
            SequenceDescriptor
                step = (SequenceDescriptor) steps.next();
            String label = step.getName();
            if (label != null)
                map.put(new Double(counter), label);
            // The counter advances for unnamed steps too, so keys follow list positions: names on
            // steps 0 and 2 give keys 0.0 and 2.0.
            ++counter;
        }
        return map;
    }


    //
    //= UpdatableListModel
    //

    @Override
    public int getSize() {
        return items.size();
    }

    @Override
    public Object getElementAt(int index) {
        if (index >= items.size())
            return null;
        return items.get(index);
    }

    @Override
    public void moveItem (int fromPos, int toPos, Object content) {
        SequenceDescriptor
            item = (SequenceDescriptor)items.remove(fromPos);
        assert
            item == content
            ;
        // toPos indexes the list after the removal, and a move here fires a single event, unlike
        // CommandList's move.
        items.add(toPos, item);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, items.size()));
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

    final void addItem(SequenceDescriptor op) {
        items.add(op);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, items.size()));
    }

    final void insertItem(SequenceDescriptor op, int index) {
        // A negative index appends the step at the end.
        if (index < 0) {
            items.add(op);
        } else {
            items.add(index, op);
        }
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, items.size()));
    }

    final void removeItem(SequenceDescriptor op) {
        // Removes the first equal step; listeners are notified even when none matched.
        items.remove(op);
        fireContentsChanged(
            new ListDataEvent(this, 0, 0, items.size()));
    }
}
