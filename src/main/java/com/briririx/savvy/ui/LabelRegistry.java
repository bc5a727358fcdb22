package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The states of a general program, and the labels and state menus that show their names: these
 * register here and are told (applyMap) whenever the states change.
 */
public class LabelRegistry
{
	/** The states, numbered from 1 in list order. */
	final ArrayList states = new ArrayList();
	private final ArrayList listeners = new ArrayList();
	private boolean disabledState = true;

	/** Registers a label that shows a state name. */
	public void register(MapApplicable label)
	{
		listeners.add(label);
	}

	/** Registers a state menu model. */
	public void addListener(MapApplicable model)
	{
		listeners.add(model);
	}

	public int size()
	{
		return states.size();
	}

	/** The state at the list position (state number i + 1). */
	public Node2 getNode(int i)
	{
		return (Node2) states.get(i);
	}

	/** The state at the list position (state number i + 1), or null past the end. */
	public Node2 getStateInfo(int i)
	{
		return i >= 0 && i < states.size() ? (Node2) states.get(i) : null;
	}

	public boolean hasDisabledState()
	{
		return disabledState;
	}

	public void addState(Node2 node)
	{
		states.add(node);
		node.index = states.size();
		fireChanged();
	}

	/** Tells every registered label and menu that the states changed (map: state number to label). */
	public void fireChanged()
	{
		HashMap map = new HashMap();
		for (Iterator i = states.iterator(); i.hasNext();) {
			Node2 n = (Node2) i.next();
			map.put(Integer.valueOf(n.index), n.label);
		}
		for (Iterator i = new ArrayList(listeners).iterator(); i.hasNext();)
			((MapApplicable) i.next()).applyMap(map);
	}
}
