/*
 * List model over PresetEntry items that the owner decodes from a byte array. Entries can be
 * moved, inserted, removed or starred. Each edit sends every registered listener one
 * CONTENTS_CHANGED event covering the whole list. toBytes encodes the list back, with one byte per
 * entry.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class ByteListModel implements ReorderableListModel {

	ByteListModel(CalculatorDialog owner, byte[] ops) {
		this.owner=owner;
		listeners=new HashSet();
		items=new ArrayList(ops.length);
		for (int i=0; i<ops.length; i++) {
			items.add(owner.decodeOpCode(ops[i]));
		}
	}

	final byte[] toBytes() {
		byte result[]=new byte[items.size()];
		int i=0;
		for (Iterator itr=items.iterator(); itr.hasNext(); i++) {
			PresetEntry pe=(PresetEntry) itr.next();
			// The cast keeps only the low 8 bits of value. Example: value 5 starred becomes 0x85,
			// which is a negative byte.
			result[i]=(byte) pe.value;
			// the high bit marks a starred entry
			if (pe.starred) {
				result[i] |= 0x80;
			}
		}
		return result;
	}
		
	public int getSize() { return items.size(); }

	public Object getElementAt(int i) { 
		// An index past the end returns null instead of throwing. Negative indexes are not checked
		// here.
		if (i>=items.size()) {
			return null;
		}
		return items.get(i);
	}

	@Override
	public void moveItem(int from, int to, Object expect) {
		// The target index applies to the list after removal. Example: moving from 0 to 2 turns
		// [A,B,C] into [B,C,A].
		Object moveMe=items.remove(from);
		assert moveMe==expect;
		items.add(to,moveMe);
		fireContentsChanged(new ListDataEvent(this,
											  ListDataEvent.CONTENTS_CHANGED,
											  0, items.size()));
	}

	public void addListDataListener(ListDataListener l) { listeners.add(l); }
	public void removeListDataListener(ListDataListener l) { listeners.remove(l); }
	
	private void fireContentsChanged(ListDataEvent e) {
		// Listeners sit in a HashSet, so the notification order is unspecified and a listener
		// added twice is called once.
		for (Iterator itr=listeners.iterator(); itr.hasNext();) {
			ListDataListener l=(ListDataListener) itr.next();
			l.contentsChanged(e);
		}
	}

	final void insertItem(PresetEntry op, int dropIndex) {
		// A negative drop index appends to the end.
		if (dropIndex<0) {
			items.add(op);
		} else {
			items.add(dropIndex, op);
		}
		fireContentsChanged(new ListDataEvent(this,
											  ListDataEvent.CONTENTS_CHANGED,
											  0, items.size()));
	}

	void removeItem(PresetEntry op) { 
		// PresetEntry does not override equals, so this removes the entry by identity.
		items.remove(op); 
		fireContentsChanged(new ListDataEvent(this,
											  ListDataEvent.CONTENTS_CHANGED,
											  0, items.size()));
	}

	final void toggleStarred(PresetEntry op) {
		// The entry is changed in place, and the event makes views redraw it with or without its
		// star.
		op.starred=!op.starred;
		fireContentsChanged(new ListDataEvent(this,
											  ListDataEvent.CONTENTS_CHANGED,
											  0, items.size()));
	}

	final CalculatorDialog owner;
	private ArrayList items;
	private HashSet listeners;
}
