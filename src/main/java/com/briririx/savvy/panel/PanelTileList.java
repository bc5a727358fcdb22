/*
 * An ArrayList that also serves as a Swing ListModel, so createRendererList can sort it and return
 * it directly; listener calls are ignored, so no view is told of later changes.
 */
package com.briririx.savvy.panel;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class PanelTileList extends ArrayList implements ListModel {
	@Override
	public int getSize() {
		return size();
	}

	@Override
	public Object getElementAt(int index) {
		// An index past the end returns null instead of throwing; a negative index still throws
		// from get.
		return index >= size()? null : get(index);
	}

	@Override
	public void addListDataListener(ListDataListener arg0) {
	}

	@Override
	public void removeListDataListener(ListDataListener arg0) {
	}
}
