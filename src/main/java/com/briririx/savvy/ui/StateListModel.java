package com.briririx.savvy.ui;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractListModel;

/**
 * The states of a Moore machine, read from and written to the program bytes. Each state record
 * is: code, transition count, one output byte (two when there are more than 8 outputs), then
 * two bytes per transition (see MooreMachineDialog.describeMachine).
 */
class StateListModel extends AbstractListModel implements UpdatableListModel {

	final MooreMachineDialog owner;
	final ArrayList states = new ArrayList();

	StateListModel(MooreMachineDialog owner, byte[] machine) {
		this.owner = owner;
		int pos = 0;
		while (pos < machine.length) {
			int code = machine[pos++] & 0xff;
			int count = machine[pos++] & 0xff;
			int outputs = machine[pos++] & 0xff;
			if (owner.outputCount > 8)
				outputs |= (machine[pos++] & 0xff) << 8;
			// The dialog has no model yet, so the name comes from the state enumeration.
			State state = new State(owner, code, owner.stateName(code));
			for (int i = 0; i < owner.outputCount; i++) {
				state.outputs[i] = (outputs & 1 << i) != 0;
			}
			for (int i = 0; i < count; i++, pos += 2) {
				state.transitions.add(new PortEntry(owner, machine, pos));
			}
			states.add(state);
		}
	}

	private State findState(int code) {
		for (Iterator i = states.iterator(); i.hasNext(); ) {
			State state = (State)i.next();
			if (state.code == code)
				return state;
		}
		return null;
	}

	String nameOfState(int code) {
		State state = findState(code);
		return state != null ? state.name : Integer.toString(code);
	}

	/** The lowest unused state code, or -1 when all 256 are taken. */
	int nextFreeCode() {
		for (int code = 0; code < 256; code++) {
			if (findState(code) == null)
				return code;
		}
		return -1;
	}

	State addState(int code, String name, int index) {
		State state = new State(owner, code, name);
		states.add(index, state);
		fireIntervalAdded(this, index, index);
		return state;
	}

	void removeState(State state) {
		int index = states.indexOf(state);
		if (index >= 0) {
			states.remove(index);
			fireIntervalRemoved(this, index, index);
		}
	}

	void stateChanged(State state) {
		int index = states.indexOf(state);
		if (index >= 0)
			fireContentsChanged(this, index, index);
	}

	public int getSize() {
		return states.size();
	}

	public Object getElementAt(int index) {
		return states.get(index);
	}

	/** Moves the dragged state from i0 to i1. */
	public void moveItem(int i0, int i1, Object o) {
		states.remove(i0);
		states.add(i1, o);
		fireContentsChanged(this, Math.min(i0, i1), Math.max(i0, i1));
	}

	/**
	 * Lists the transitions that lead to a state that no longer exists; null when there are none.
	 */
	String checkProblems() {
		StringBuffer problems = new StringBuffer();
		for (Iterator i = states.iterator(); i.hasNext(); ) {
			State state = (State)i.next();
			for (Iterator t = state.transitions.iterator(); t.hasNext(); ) {
				PortEntry entry = (PortEntry)t.next();
				if (findState(entry.target) == null) {
					problems.append(state.name + ": " + entry.describeSource()
							+ " -> [" + entry.target + "]\n");
				}
			}
		}
		return problems.length() == 0 ? null : problems.toString();
	}

	byte[] toBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Iterator i = states.iterator(); i.hasNext(); ) {
			State state = (State)i.next();
			int outputs = 0;
			for (int k = 0; k < owner.outputCount; k++) {
				if (state.outputs[k])
					outputs |= 1 << k;
			}
			out.write(state.code);
			out.write(state.transitions.size());
			out.write(outputs & 0xff);
			if (owner.outputCount > 8)
				out.write(outputs >>> 8 & 0xff);
			for (Iterator t = state.transitions.iterator(); t.hasNext(); ) {
				PortEntry entry = (PortEntry)t.next();
				out.write(entry.typeIndex << 4 | entry.portIndex);
				out.write(entry.target);
			}
		}
		return out.toByteArray();
	}

	/** State code (as the Double key of the enumeration labels) to state name. */
	Map stateNames() {
		Map names = new HashMap();
		for (Iterator i = states.iterator(); i.hasNext(); ) {
			State state = (State)i.next();
			names.put(Double.valueOf(state.code), state.name);
		}
		return names;
	}
}
