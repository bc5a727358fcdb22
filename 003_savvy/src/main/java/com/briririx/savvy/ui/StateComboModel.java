/*
 * A combo-box model over the states of a registry, with an extra first entry "[0] Disabled", so
 * list entry n is registry state n-1. The selection is stored as an index, and string items are
 * parsed back into an index from their bracketed number. The model registers itself with the
 * registry, whose refresh call passes a map from old indexes to new ones.
 */
package com.briririx.savvy.ui;

import java.util.HashMap;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

class StateComboModel extends AbstractListModel implements Refreshable, ComboBoxModel {

	// -----------------------------------------------------------------
	// * INSTANCE DATA

	private ListenerRegistry stateTable;
	/**
	 * Index into the combined list; 0 is the Disabled entry.
	 */
	private int selectedIndex = 0;

	// -----------------------------------------------------------------
	// * CONSTRUCTOR
	
	public StateComboModel(ListenerRegistry stateTable) {
		this.stateTable = stateTable;
		stateTable.addRefreshable(this);
	}
	
	// -----------------------------------------------------------------
	// * getSize

	/* internal interface ListModel */
	public int getSize() {
		// One extra entry for Disabled, so three states give a size of 4.
		return 1 + stateTable.getStateCount();
	}

	// -----------------------------------------------------------------
	// * labelAt

	/* internal procedure */
	public String labelAt(int index) {
		if (index == 0) {
			return "[0] Disabled";
		} else {
			State state = stateTable.getState(index-1);
			// Registry entry i is expected to carry index i+1, which matches its position in this
			// list.
			assert state.index == index;
			return state.toString();
		}
	}
	
	// -----------------------------------------------------------------
	// * getSelectedItem

	/* internal interface ComboBoxModel */
	public Object getSelectedItem() {
		// Pulls a stale selection back into range without firing an event. For example, with two
		// states left and selectedIndex 5, the limit is 2 and the selection becomes 2.
		int limit = getSize() - 1;
		if (selectedIndex > limit) {
			selectedIndex = limit;
		}
		return labelAt(selectedIndex);
	}

	// -----------------------------------------------------------------
	// * setSelectedItem

	/* internal interface ComboBoxModel */
	public void setSelectedItem(Object anItem) {
		int newSelectedIndex = 0;
		if (anItem instanceof String) {
			String text = (String)anItem;
			assert text.indexOf('[') == 0;
			try {
				// Reads the number between the leading '[' and the first ']', so "[3] Run" selects
				// 3. If that text isn't a number, the selection becomes 0, as it does for any item
				// that isn't a String.
				newSelectedIndex = Integer.parseInt(text.substring(1, text.indexOf(']')));
			} catch (NumberFormatException e) {
				;
			}
		}
		// Listeners are told only when the index really changes.
		if (newSelectedIndex != selectedIndex) {
			selectedIndex = newSelectedIndex;
			fireChanged();
		}
	}
	
	// -----------------------------------------------------------------
	// * fireChanged

	private void fireChanged() {
		fireContentsChanged(this, 0, getSize());
	}
	
	// -----------------------------------------------------------------
	// * refresh

	/* internal interface Refreshable */
	public void refresh(HashMap redirection) {
		// The int index is boxed as the map key. An index that is missing from the map falls back
		// to 0, the Disabled entry.
		Integer redirect = (Integer)redirection.get(selectedIndex);
		selectedIndex = (redirect == null) ? 0 : redirect.intValue();
		fireChanged();
	}
	
	// -----------------------------------------------------------------
	// * getElementAt

	/* internal interface ListModel */
	@Override
	public Object getElementAt(int index) {
		return labelAt(index);
	}

}
