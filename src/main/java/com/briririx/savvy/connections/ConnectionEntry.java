/*
 * A list row for one Connection as seen from a given device: a label with the connection's
 * description for that device and a state icon, followed by glue. A resolved connection counts as
 * active, one the owning list accepts counts as available, and a collision on the target parameter
 * counts as an error. Clicking opens the connection's popup menu, and dragging the row carries the
 * connection.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.ui.ViewUtils;

import java.awt.Point;
import java.awt.dnd.DragGestureEvent;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class ConnectionEntry extends DeviceEntry {
	
	private Connection connection;
	private Device device;

	ConnectionEntry (Connection connection, DeviceEntryList owner, Device dev) {
		super(owner);
		// The assert runs only with -ea. Without it, a null connection fails at describeFor on the
		// next lines.
		assert(connection != null);
		this.connection = connection;
		device = dev;
		// The icon is chosen once, here, and this class does not refresh it when the connection's
		// state changes.
		JLabel lab = new JLabel(connection.describeFor(dev), iconFor(), SwingConstants.LEFT);
		add(lab);
		add(Box.createHorizontalGlue());
	}

	//an error takes precedence over the other states
	private ImageIcon iconFor () {
		// For example, a connection that is resolved and accepted but whose target collides gets
		// connError.gif. An unresolved one gets connUnresolved.gif whether or not the list accepts
		// it.
		if(hasConnError()) {
			return Toolbox.getIcon("connError.gif");
		}
		if(isActive()) {
			if(isAvailable()) {
				return Toolbox.getIcon("connection.gif");
			}
			return Toolbox.getIcon("connUnplaced.gif");
		}
		return Toolbox.getIcon("connUnresolved.gif");
	}

	@Override
	public Interactor getItem () {
		return connection;
	}

	@Override
	public String toString () {
		return "DSFD.ConnEntry: " + connection;
	}

	public boolean isConnection () {
		return true;
	}

	@Override
	public boolean isAvailable () {
		return owner.acceptsConnection(connection);
	}

	@Override
	public boolean isActive () {
		return connection.isResolved();
	}

	public boolean hasConnError () {
		Parameter p = connection.getTarget();
		if((p != null) && p.hasCollision()) {
			return true;
		}
		return false;
	}
	
	@Override
	public void onClick (MouseEvent event) {
		ViewUtils.showPopup(connection.createPopupMenu(event), event);
	}
	
	@Override
	public String getTooltipText (MouseEvent event) {
		return connection.describeFor(device);
	}

	//the list's filters sort draggable entries by kind
	@Override
	public boolean isDraggable () {
		return true;
	}

	@Override
	public boolean startDrag (DragGestureEvent event) {
		// The drag image is anchored at offset 0,0 and the connection is the transferred item.
		return beginDragWithIcon(event, "connection.gif", new Point(0,0), connection);
	}

}
