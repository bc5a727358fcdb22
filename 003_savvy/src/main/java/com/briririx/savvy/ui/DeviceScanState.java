package com.briririx.savvy.ui;

import com.briririx.savvy.model.DeviceCategory;

import java.util.ArrayList;

/**
 * Scanning state kept for one device category.
 */
class DeviceScanState {

	/** Device category being examined for devices. */
	final DeviceCategory deviceModel;
	/** Categorized device items. */
	final ArrayList items;
	/** 0-based index into the items. */
	int index;
	
	/**
	 * A new state starts with no items and the index at 0, the first item.
	 */
	DeviceScanState(DeviceCategory category) {
		items = new ArrayList();
		index = 0;
		deviceModel = category;
	}
}
