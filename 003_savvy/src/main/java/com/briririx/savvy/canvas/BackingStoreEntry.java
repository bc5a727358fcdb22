/*
 * A list row for one device's backing file. It shows the file's name with an icon, or, when the
 * file is null, a no-backing-store label with a different icon. Trailing horizontal glue keeps the
 * label at the left. The popup and the tooltip both read the same device and file.
 */
package com.briririx.savvy.canvas;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Resource;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class BackingStoreEntry extends ListEntry {
	
	private File backingFile;
	private Device device;
	
	BackingStoreEntry (File backingFile, DeviceListBase owner, Device dev) {
		super(owner);
		this.backingFile = backingFile;
		device = dev;
		if(backingFile != null) {
			JLabel lab = new JLabel(backingFile.getName(), Toolbox.getIcon("backingStore.gif"), SwingConstants.LEFT);
			add(lab);
		}
		else {
			JLabel lab = new JLabel(Toolbox.getString("NO_BACKING_STORE"), Toolbox.getIcon("backingStoreNull.gif"), SwingConstants.LEFT);
			add(lab);
		}
		add(Box.createHorizontalGlue());
	}
	
	@Override
	public String toString () {
		return "DSFD.BackingStoreEntry: " + backingFile;
	}
	
	@Override
	public void showPopup (MouseEvent event) {
		Resource as = device.getResource();
		// The device's popup menu opens only when its resource exists, can be opened and is not
		// already open; in every other case the click does nothing.
		if((as != null) && as.canOpen() && !as.isOpen()) {
			ViewUtils.showPopup(device.createPopupMenu(event.getComponent()), event);
		}
	}
	
	@Override
	public String getToolTip (MouseEvent event) {
		// The tooltip gives the full path, where the row's label shows only the file name.
		return backingFile != null ? backingFile.getPath() : Toolbox.getString("NO_BACKING_STORE");
	}

}
