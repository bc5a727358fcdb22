package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/**
 
 * <p>A subclass of <code>ArrayList</code> used to build lists of
 * parameters that also expose a <code>javax.swing.ListModel</code>
 * interface. Listeners are not supported.</p>
 
 */

public class ParameterListModel extends ArrayList implements ListModel {
	
	/**
	 * Package-private, so only this package builds these lists; listeners are ignored, so views
	 * are not told of changes after creation.
	 */
	ParameterListModel() {
		
		// Do nothing

	}

	public int getSize() {
		
		return size();
		
	}
	
	public Object getElementAt(int index) {
		
		// Negative indexes are not caught and make get throw.
		if (index >= size()) {
			
			// Out of range index yields null
			
			return null;
			
		} else {
		
			return get(index);
			
		}
		
	}

	public void addListDataListener(ListDataListener l) {

		// Do nothing

	}
	
	public void removeListDataListener(ListDataListener l) {

		// Do nothing

	}
	
}
