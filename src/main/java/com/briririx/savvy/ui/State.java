package com.briririx.savvy.ui;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/**
 * One state of a Moore machine: its code, name, output levels and transitions. It is also the
 * list model of the transitions that TransitionPanel shows.
 */
class State extends AbstractListModel implements UpdatableListModel {

	final MooreMachineDialog owner;
	final int code;
	String name;
	final boolean[] outputs;
	final ArrayList transitions = new ArrayList();

	State(MooreMachineDialog owner, int code, String name) {
		this.owner = owner;
		this.code = code;
		this.name = name;
		outputs = new boolean[owner.outputCount];
	}

	void setName(String newName) {
		name = newName;
		owner.stateModel.stateChanged(this);
	}

	/**
	 * An index of -1 (nothing selected) appends the transition at the end.
	 */
	PortEntry addTransition(int port, int edge, int target, int index) {
		PortEntry entry = new PortEntry(owner, new byte[] { (byte)(edge << 4 | port), (byte)target }, 0);
		if (index < 0 || index > transitions.size()) {
			index = transitions.size();
		}
		transitions.add(index, entry);
		fireIntervalAdded(this, index, index);
		return entry;
	}

	void removeTransition(PortEntry entry) {
		int index = transitions.indexOf(entry);
		if (index >= 0) {
			transitions.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}

	public int getSize() {
		return transitions.size();
	}

	public Object getElementAt(int index) {
		return transitions.get(index);
	}

	/** Moves the dragged transition from i0 to i1. */
	public void moveItem(int i0, int i1, Object o) {
		transitions.remove(i0);
		transitions.add(i1, o);
		fireContentsChanged(this, Math.min(i0, i1), Math.max(i0, i1));
	}

	public String toString() {
		return name;
	}
}
