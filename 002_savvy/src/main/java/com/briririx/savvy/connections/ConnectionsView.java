/*
 * Lays out every connection of the current device, or of every device when there is none, as a
 * grid of source/target parameter pairs, and keeps that layout current. The constructor builds the
 * sort menu before the first rebuildConnections, which reads the sort radio items. After that, the
 * grid is rebuilt on model events of types 1, 2 and 3, and whenever the user picks a sort order,
 * which is also saved in preferences. Each pair becomes two cells joined by a connector line, with
 * device, function-block and parameter labels and nodes added by addParameterNodes.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Connection;
import com.briririx.savvy.model.ConnectionInfo;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.TcpConnection;
import com.briririx.savvy.ui.PreviewPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 * A ConnectionsView to a Document and DeviceContext. Also listens to
 * the Connection class and rebuilds its layout when the connections change.
 */
		
public class ConnectionsView extends RenderContext implements ModelListener, ActionListener, MenuListener {

	/**
	 * Created in createMenus and dropped in dispose; its contents are refilled each time it opens.
	 */
	private JMenu connectionsMenu;

	private JMenu sortMenu;
	private JRadioButtonMenuItem sortNoneItem, sortSrcNameItem, sortDstNameItem;


	ConnectionsView(Document d, DeviceContext g, URL dsURL, PreviewPanel pv) {
		super(d, g, dsURL, pv);

		// Must run before rebuildConnections, which reads the selection of sortSrcNameItem and
		// sortDstNameItem and would throw NullPointerException on null items.
		createMenus();

		// Registers this view so that merge receives model events; dispose undoes the registration
		// through Connection.removeListener.
		Connection.addListener((ModelListener) this);
		rebuildConnections();
	}



	@Override
	public void dispose() {
		// Unregisters from the Connection listeners so model events stop rebuilding this view, and
		// detaches the menu listener before the superclass disposes the rest.
		Connection.removeListener(this);
		connectionsMenu.removeMenuListener(this);
		connectionsMenu = null;
		super.dispose();
	}
				
				
	/**
	 * Lays out all connections of the current device, or of all devices
	 * when there is none, as source/destination parameter pairs.
	 */
	private void rebuildConnections() {	

		// The node list and the old shape group are both released before the new layout is built,
		// so the earlier layout's nodes and shapes do not mix with the new ones.
		clearNodes();

		// eliminate current connections
		if (shapeGroup != null)
			shapeGroup.release();
		Device dev = (this.deviceContext == null ? null : this.deviceContext.getDevice());

		// Find all the Connections, either within or without a device
		List cxs;
		if (dev == null) {
			// no device: connections of all devices
			cxs = Directory.collectAllItems();
		} else {
			cxs = dev.getAllComponentsWithFbe();
		}

		// a list of ParameterPairs to display
		ArrayList cps = new ArrayList();

		int i, len = cxs.size();
		Connection s, d;
		// if possible, line up pairs (incoming + outgoing) into chains
		for (i = 0; i < len; i++) {
			// Each TcpConnection is tried against every connection, itself included. For each d
			// that canChainTo accepts, one pair runs from s's source straight to d's target, and
			// both are marked so that d is not listed again in the second pass. A TcpConnection
			// that chains to nothing is shown alone as its own source/target pair.
			s = (Connection) cxs.get(i);
			if (s instanceof TcpConnection) {
				for (int j = 0; j < len; j++) {
					d = (Connection) cxs.get(j);
					if (s.canChainTo(d)) {
						cps.add(new ParameterPair(s.getSource(), d.getTarget()));
						s.setMarked(true);
						d.setMarked(true);
					}
				}
				if (!s.isMarked()) {
					cps.add(new ParameterPair(s.getSource(), s.getTarget()));
					s.setMarked(true);
				}
			} else if (s instanceof ConnectionInfo) {
				// ConnectionInfo not chained above is added in the second pass below
			} else {
				// Any other type that is neither TcpConnection nor ConnectionInfo is shown as its
				// own pair and marked.
				cps.add(new ParameterPair(s.getSource(), s.getTarget()));
				s.setMarked(true);
			}
		}
		// second pass: add everything not yet marked
		for (i = 0; i < len; i++) {
			// ConnectionInfo entries that no TcpConnection chained to end up here, each as its own
			// pair. With assertions enabled, any other unmarked type fails the assert.
			s = (Connection) cxs.get(i);
			if (!s.isMarked()) {
				// the only thing left should be ConnectionInfo
				assert (s instanceof ConnectionInfo) : "Expected Connection.Incoming, but saw: " 
														+ s.getClass() + " (" + s + ")"; 
				cps.add(new ParameterPair(s.getSource(), s.getTarget()));
			}
		}

		int sortMode;
		// A preference value that matches no item leaves every radio item unselected, which falls
		// through to the order the connections were collected in.
		if (sortSrcNameItem.isSelected()) {
			sortMode = 1;
			Collections.sort(cps, ParameterPair.byFirst);
		} else if (sortDstNameItem.isSelected()) {
			sortMode = 2;
			Collections.sort(cps, ParameterPair.bySecond);
		} else {
			sortMode = 0;
		}

		// crude layout: make a roughly square block of them

		// rows per column: about sqrt(n / 0.3)
		int rows = (int)Math.ceil(Math.sqrt(cps.size()/0.3));

		// Pairs fill columns from top to bottom, each 80 units below the last, and columns sit 360
		// apart. The row count is ceil(sqrt(n / 0.3)): for 12 pairs, 12 / 0.3 = 40, whose square
		// root is about 6.32, giving 7 rows, so column 0 holds 7 pairs and column 1 holds 5. With
		// no pairs the row count is 0, the loop never runs, and an empty group is attached.
		int col = 0, row = 0;
		double x = 0, y = 0;

		ArrayList shapes = new ArrayList();
		DObject A;
		Object o = null;
		Parameter p = null;
		double pad = 0;

		Iterator pi = cps.iterator();
		while (pi.hasNext()) {
			// start a new line for pair
			x = col * 360;
			y = row * 80;
			ParameterPair pp = (ParameterPair)pi.next();
			A = new DObject(x, y, Symbol.CELL, RenderRule.EMPTY);
			shapes.add(A);
			A = new DObject(x+180, y, Symbol.CELL, RenderRule.EMPTY);
			shapes.add(A);
			addConnection(x, y, pp, shapes);
			o = p = null;
			pad = y;						
			row++;
			if (row >= rows) {
				row = 0;
				col++;
			}
		}

		// The new group takes the place of the one released at the start of the rebuild.
		shapeGroup = new Symbol(shapes);
		shapeGroup.attach(this, true);
	}

	private void addConnection(double x, double y, ParameterPair cp, List shapes) {
		DObject A;
		A = new DObject(x, y, Symbol.CELL, RenderRule.EMPTY);
		shapes.add(A);
		A = new DObject(x+180, y, Symbol.CELL, RenderRule.EMPTY);
		shapes.add(A);
		// The connector spans x+160 to x+220 at height y+30, bridging the gap between the source
		// cell at x and the target cell at x+180.
		DShape ps = new DShape(new Line2D.Double(x+160, y+30, x+220, y+30),
								 PaintStyle.CONNECTOR);
		shapes.add(ps);
		addParameterNodes(x, y, cp.first, shapes);
		addParameterNodes(x+180, y, cp.second, shapes);		
	}

	/**
	 * Given the parameter p, adds the labels and nodes for its device,
	 * function block and the parameter itself to shapes.
	 */

	private void addParameterNodes(double x, double y, Parameter p, List shapes) {
		// A null side of a pair gets no labels or nodes, leaving only its empty cell.
		if (p == null)
			return;

		final int SPACING = 10;

		DString item;
		DObject Ag;
		FunctionBlock fb = p.group;
		// With a function block, the device name sits 5 units above the row line and the block
		// name 5 below it. Without one, the device name alone sits on the line. SPACING/2 is
		// integer division and gives 5.
		if (fb != null) {
			item = new DString(this,
								(float)(x + 4 * SPACING),
								(float)(y + -SPACING/2),
								100,
								FontStyle.DEVICE_NAME,
								0,
								p.device,
								p.device.getDisplayName());
			shapes.add(item);
			item = new DString(this,
								(float)(x + 4 * SPACING),
								(float)(y + SPACING/2),
								100,
								FontStyle.BLOCK_NAME,
								0,
								fb,
								fb.toStringName());
			shapes.add(item);
		} else {
			item = new DString(this,
								(float)(x + 4 * SPACING),
								(float)(y + 0),
								100,
								FontStyle.DEVICE_NAME,
								0,
								p.device,
								p.device.getDisplayName());
			shapes.add(item);
		}
		// add device node
		Ag = new DObject(this,
							x + (int)(.6 * SPACING),
							y + -12,			
							p.device,
							RenderRule.DEVICE);
		shapes.add(Ag);
		addNode(Ag);
		
		Ag = new DObject(this,
							x + 4 * SPACING,
							y + SPACING,
							p,
							RenderRule.PARAMETER);
		shapes.add(Ag);
		addNode(Ag);
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	//
	//  ModelListener implementation
	//
	//////////////////////////////////////////////////////////////////////////

	@Override
	public boolean merge(DeviceEvent ev) {
		// Event types 1, 2 and 3 rebuild the whole layout, refresh, and return true to report the
		// event handled; all other types go to the superclass.
		switch (ev.getType()) {
			case 1:
			case 2:
			case 3:
				rebuildConnections();
				refresh();
				return true;

			default:
				return super.merge(ev);
		}
	}
			
	@Override
	public EventFilter getFilter() {
		// Accepting every event leaves the choice of which events to act on to merge.
		return DeviceEvent.acceptAll;
	}



	private void createMenus() {

		// construct the connections menu
		connectionsMenu = new JMenu(Toolbox.getString("CONN_MENU_TITLE"));
		connectionsMenu.addMenuListener(this);

 		// The stored value is the action command of the last sort item chosen, written by
 		// actionPerformed, so the choice carries over to views created later.
 		String currentSort = Toolbox.prefs.get("Connections-sort", "sort-none");

		sortMenu = new JMenu(Toolbox.getString("MENU_SORT"));		

		// The button group keeps at most one sort order selected.
		ButtonGroup g = new ButtonGroup();

		sortNoneItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NONE"));
		g.add(sortNoneItem);
		if (currentSort.equals("sort-none"))
			sortNoneItem.setSelected(true);
		sortNoneItem.setActionCommand("sort-none");
		sortNoneItem.addActionListener(this);
		sortMenu.add(sortNoneItem);

		sortSrcNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_SRC_NAME"));
		g.add(sortSrcNameItem);
		if (currentSort.equals("sort-src-name"))
			sortSrcNameItem.setSelected(true);
		sortSrcNameItem.setActionCommand("sort-src-name");
		sortSrcNameItem.addActionListener(this);
		sortMenu.add(sortSrcNameItem);

		sortDstNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_DST_NAME"));
		g.add(sortDstNameItem);
		if (currentSort.equals("sort-dst-name"))
			sortDstNameItem.setSelected(true);
		sortDstNameItem.setActionCommand("sort-dst-name");
		sortDstNameItem.addActionListener(this);
		sortMenu.add(sortDstNameItem);
	}

	@Override
	public JMenu getMenu() {
		return connectionsMenu;
	}
	
	@Override
	public void menuCanceled(MenuEvent e) {
	}
	@Override
	public void menuDeselected(MenuEvent e) {
	}

	@Override
	public void menuSelected(MenuEvent e) {
		// The menu is refilled each time it opens, here with just the sort submenu.
		connectionsMenu.removeAll();
		connectionsMenu.add(sortMenu);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String action = e.getActionCommand();
 		// Any command starting with "sort" is saved as the new preference. rebuildConnections then
 		// sorts by whichever radio item Swing has already selected. Any other command throws.
 		if (action.startsWith("sort")) {
			Toolbox.prefs.put("Connections-sort", action);
			rebuildConnections();
			refresh();			
		} else {
			throw new RuntimeException("unhandled Action command in DConnections: "+action);
		}
	}
}
