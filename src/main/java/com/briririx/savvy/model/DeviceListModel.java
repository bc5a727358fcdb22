/*
 * Fixed ListModel over the list it is given, stored without copying; createListModel passes a
 * sorted snapshot. Listeners are never kept, so no change events are sent.
 */
package com.briririx.savvy.model;

import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

class DeviceListModel implements ListModel {
	
	final ArrayList devices;
	
	DeviceListModel(ArrayList device) {
		this.devices = device;
	}
	
	/**
	 * @see javax.swing.ListModel#getSize()
	 */
	@Override
	public int getSize() {
		return devices.size();
	}

	/**
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	@Override
	public Object getElementAt(int rowIndex) {
		// Rows past the end give null instead of throwing; a negative row still reaches
		// ArrayList.get and throws.
		if (rowIndex >= devices.size()) {
		    return null;
		}
		return devices.get(rowIndex);
	}

	/**
	 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void addListDataListener(ListDataListener arg0) {
	}

	/**
	 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
	 */
	@Override
	public void removeListDataListener(ListDataListener arg0) {
	}

}
