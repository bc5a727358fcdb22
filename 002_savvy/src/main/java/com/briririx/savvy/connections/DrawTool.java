/*
 * Edits operator panel pages as a 16 x 16 grid of tiles on a ZoomPanel canvas, or shows a group
 * page with one clickable tile per panel name. The tile data lives in each device's UserData.
 * rebuildTiles copies the tiles of the current panel and page into the tiles matrix, and
 * rebuildDisplayList turns that matrix plus the drag state into the symbols that are drawn. Model
 * and capability events reach merge, which repeats these rebuilds. For each grid cell, drag and
 * drop either moves a tile, opens a dialog for a new parameter or device tile, or hands the drop
 * to a link tile.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.panel.GroupTile;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.ParameterRendererDialog;
import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.PanelTile;
import com.briririx.savvy.panel.TileCategory;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.CanvasViewAction;
import com.briririx.savvy.ui.ClearPanelKeysAction;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.CreateDeviceTileAction;
import com.briririx.savvy.ui.CreateGraphicTileAction;
import com.briririx.savvy.ui.CreateLinkTileAction;
import com.briririx.savvy.ui.DragDropHandler;
import com.briririx.savvy.ui.NavArrows;
import com.briririx.savvy.ui.PanelKeysAction;
import com.briririx.savvy.ui.PanelNavigateAction;
import com.briririx.savvy.ui.PanelSetupAction;
import com.briririx.savvy.ui.PasswordDialog;
import com.briririx.savvy.ui.PlaceTileAction;
import com.briririx.savvy.ui.SetPanelHomePasswordAction;
import com.briririx.savvy.ui.SetPanelLogoFileAction;
import com.briririx.savvy.ui.TaskOwner;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/** Operator panel editor. Shows the panel tiles of the selected page on a 16 x 16 grid,
	or a clickable tile for each panel name on the group page, and lets users add and
	move tiles by drag and drop. */

public class DrawTool extends RenderContext implements ModelListener, MenuListener {

	private static final boolean debug = false;
	/**
	 * Set by updateFlaggedState and reported by hasFlaggedTile: true when a ready firmware of the
	 * selected panel has bit 0x80 of its aux state set.
	 */
	private boolean hasFlaggedTile = false;
	/**
	 * -1 is the group page, 0 the home page and 255 the all-pages view opened by showAllPages; any
	 * other value picks a page of the selected panel.
	 */
	int pageIndex;
	/**
	 * Set of String in sorted order.
	 */
	private TreeSet panelNames = new TreeSet();
	
	/**
	 * Name of the panel whose pages are shown. It is cleared on the group page, and rebuildTiles
	 * fills it with the first sorted name when it is missing.
	 */
	String selectedName = null;
	
	// information about current action
	private Symbol dropHighlight = null;
	/**
	 * Grid cell under the current drag. A dropColumn of -1 means there is no drop target, and
	 * rebuildDisplayList then draws neither dropHighlight nor the dragged tile.
	 */
	private int dropColumn = -1;
	private int dropRow = -1;
	/**
	 * Set between dragEnter and dragEnd, and only for engineers; while it is true, the grid lines
	 * are drawn.
	 */
	private boolean dragging = false;
	/**
	 * Snapped canvas position at which the dragged tile is drawn while a drop target is set.
	 */
	private double dragX = 0;
	private double dragY = 0;
	/**
	 * Only engineers get a side panel; refreshScrollView creates it or drops it when capabilities
	 * change.
	 */
	private EditorScrollPane scrollView = null; // lazily set
	private JMenu menu = null;
	
	/**
	 * Indexed [column][row]. Holds the first visible tile of each cell on the current page, and
	 * null elsewhere.
	 */
	private UserData.PanelTileD tiles[][] = new UserData.PanelTileD[16][16];
	/**
	 * Marks cells where rebuildTiles found more than one tile; the tile kept in such a cell is
	 * drawn with its selected flag set.
	 */
	private boolean duplicateFlags[][] = new boolean[16][16];
	/**
	 * Highest column and row used on the current page; rebuildDisplayList scans cells only up to
	 * these bounds.
	 */
	private int maxColumn = 0;
	private int maxRow = 0;
	
	/**
	 * Data flavors handed to DragDropHandler to extract a Parameter or a Device from a drag or
	 * drop.
	 */
	private static final DataFlavor[] flavors = {Parameter.parameterFlavor, Device.deviceFlavor};

	/**
	 * Returned by EditorScrollPane as the side panel's minimum and preferred sizes.
	 */
	static final Dimension minimumSize = new Dimension(100, 200); 
	static final Dimension preferredSize = new Dimension(200, 200);
	static final Insets padding = new Insets(2, 5, 2, 5);
	static LineBorder border = new LineBorder(ViewUtils.BORDER_COLOR_ALIAS, 1);
	public static final Color accentColor = new Color(0x80C8FF);
	
	public static final PaintStyle defaultTile = new PaintStyle(ViewUtils.TRANSPARENT_WHITE, accentColor, PaintStyle.THIN_STROKE);
	/**
	 * The path is an outer 3072 x 3840 rectangle with lines every 240 units down and every 192
	 * units across, tracing 16 x 16 cells of 192 x 240; rebuildDisplayList places it at the grid
	 * origin (-1536, -1920).
	 */
	public static final DShape gridLines = new DShape("M 0 0 L 3072 0 L 3072 3840 L 0 3840 L 0 0 M 0 240 L 3072 240 M 0 480 L 3072 480 M 0 720 L 3072 720 M 0 960 L 3072 960 M 0 1200 L 3072 1200 M 0 1440 L 3072 1440 M 0 1680 L 3072 1680 M 0 1920 L 3072 1920 M 0 2160 L 3072 2160 M 0 2400 L 3072 2400 M 0 2640 L 3072 2640 M 0 2880 L 3072 2880 M 0 3120 L 3072 3120 M 0 3360 L 3072 3360 M 0 3600 L 3072 3600 M 192 0 L 192 3840 M 384 0 L 384 3840 M 576 0 L 576 3840 M 768 0 L 768 3840 M 960 0 L 960 3840 M 1152 0 L 1152 3840 M 1344 0 L 1344 3840 M 1536 0 L 1536 3840 M 1728 0 L 1728 3840 M 1920 0 L 1920 3840 M 2112 0 L 2112 3840 M 2304 0 L 2304 3840 M 2496 0 L 2496 3840 M 2688 0 L 2688 3840 M 2880 0 L 2880 3840 ", defaultTile);
	public static final Symbol gridTile = new ShapeArray(gridLines);
	
	
	/**
	 * The capability check runs before any listener is registered, so a refused editor leaves
	 * nothing registered. rebuildTiles then fills panelNames, and the starting page depends on it:
	 * more than one name opens the group page, otherwise page 0.
	 */
	DrawTool(Document aDocument, URL xmlURL, ZoomPanel aCanvas) {
		super(aDocument, null, xmlURL, aCanvas);
		
		if (!Capabilities.isPanelAllowed()) {
			// thrown as a checked Exception without declaring it
			throw DrawTool.<RuntimeException>sneakyThrow(new Exception("No operator panel capability!"));
		}
		// register for status updates
		PanelData.addListener(this);
		Capabilities.addListener(this);
		
		if (Capabilities.isEngineerOrAbove()) {
			// Non-engineers have no side panel, so getScrollView returns null for them.
			scrollView = new EditorScrollPane(this, this);
		}
		createMenu();
		rebuildTiles();
		if (panelNames.size() > 1) {
			setPageIndex(-1);
		} else {
			setPageIndex(0);
			updateFlaggedState();
		}
		if (debug) System.out.println(this + " instantiated");
	}
	
	@Override
	public void dispose() {
		// Undoes both registrations made by the constructor and disposes the side canvas through
		// the scroll view.
		super.dispose();
		if (scrollView != null) scrollView.dispose();
		PanelData.removeListener(this);
		Capabilities.removeListener(this);
		if (debug) System.out.println(this + " disposed");
	}
	
	@Override
	public boolean isEditable() {
		return true;
	}
	
	@Override
	public boolean canNavigate() {
		return isNavigable();
	}
	
	private boolean isNavigable() {
		// False on the group page. On page 0 it is true only when there is more than one panel
		// name, and any other page is navigable.
		if (pageIndex == -1) return false;
		if (pageIndex == 0) return (panelNames.size() > 1);
		return true;
	}
	
	/* updates the side panel header and the status bar */
	private void updateHeader() {
		// Called after page changes and rebuilds so that the side canvas and the status bar follow
		// the current title and navigation state.
		if (scrollView != null) scrollView.canvas.refresh();
		AbstractFrame f = getFrame();
		if (f != null) f.updateStatusBar(getTitle(), "", null, isNavigable());
	}

	/* ******************************* renderer overrides ************************* */
			
	@Override
	public String getTitle() {
		// The group page shows a localized label; any other page shows the link name of that page
		// within the selected panel.
		if (pageIndex == -1) {
			return Toolbox.getString("PANEL_GROUP_PAGE");
		}
		return PanelData.getLinkName(pageIndex, selectedName);
	}
	
	@Override
	public int getPageIndex() {
		return pageIndex;
	}
	
	public String getSelectedName() {
		return selectedName;
	}
	
	/** Returns the panel home password, or an empty String if it cannot be read. */
	private String getPanelPassword() {
		// Reads the stored preference, falling back to a built-in default, and decodes it through
		// Capabilities. Any failure is logged and yields an empty string, which unlockPanel and
		// setPageIndex treat as no password.
		String enc = "";
		try {
			enc = Capabilities.decodePassword(Toolbox.preferences.get("password-panel-home", "3wp8vdwn4zpgro"));
		} catch (Exception ex) {
			Toolbox.logException(ex);
		}
		return enc;
	}
	
	@Override
	public void unlockPanel() {
		// When a password is set, a cancelled prompt (null) or a wrong entry keeps the current
		// page, and a wrong entry also beeps. On success, page 0 with several panel names leads to
		// the group page, and any other page returns to page 0.
		String panelPassword = getPanelPassword(); // may be an empty string
		boolean ok = true;
		if (!panelPassword.equals("")) {
			String testPassword = PasswordDialog.promptPassword(getFrame());
			if (testPassword != null) {
				if (!testPassword.equals(panelPassword)) {
					ok = false;
					Toolkit.getDefaultToolkit().beep();
				}
			} else {
				ok = false;
			}
		}
		if (ok) {
			if (pageIndex == 0 && panelNames.size() > 1) {
				setPageIndex(-1);
			} else {
				setPageIndex(0);
			}
		}
	}

	public void showAllPages() {
		// 255 is the page that countTiles treats as ALL.
		setPageIndex(255);
	}

	@Override
	public void setPageIndex(int pageID) {
		// Every page change runs the same chain: rebuild the matrix (which may pick a panel name),
		// rebuild and repaint the display list, then update the header, canvas view, nav arrows
		// and flagged state. Entering the group page (-1) forgets the selected name.
		this.pageIndex = pageID;
		if (this.pageIndex == -1) selectedName = null;
		rebuildTiles();
		rebuildDisplayList();
		repaintView();
		updateHeader();
		ZoomPanel za = getCanvas();
		if (za != null) za.updateView();
		
		// adjust nav controls
		AbstractFrame f = getFrame();
		if (f != null) {
			NavArrows nav = f.getNavArrows();
			// The first flag is true on the group page and on page 0; the second tells the arrows
			// whether a panel password exists.
			if (nav != null) nav.updateButtons(this.pageIndex == -1 || this.pageIndex == 0, !getPanelPassword().equals(""));
		}
		updateFlaggedState();
	}

	public void selectName(String panelName) {
		// Opens the named panel on its page 0.
		setSelection(panelName, 0);
	}
	
	/** selects the given page of the named panel. */
	public void setSelection(String panelName, int pageID) {
		// The name is set before setPageIndex so that rebuildTiles filters by it; rebuildTiles
		// replaces an unknown name with the first sorted one.
		selectedName = panelName;
		setPageIndex(pageID);
		updateFlaggedState();
	}
	
	@Override
	public JComponent getScrollView() {
		return scrollView;
	}
	
	private void refreshScrollView() {
		// Runs for event type 36. Adds or removes the side panel to match the current capability
		// and installs the change in the frame, then updates the canvas and gives it focus.
		if (Capabilities.isEngineerOrAbove()) {
			if (scrollView == null) {
				scrollView = new EditorScrollPane(this, this);
				AbstractFrame f = getFrame();
				if (f != null) f.setSidePanel(scrollView);
			}
		} else {
			if (scrollView != null) {
				scrollView = null;
				AbstractFrame f = getFrame();
				if (f != null) f.setSidePanel(scrollView);
			}
		}
		ZoomPanel za = getCanvas();
		if (za != null) {
			za.updateView();
			za.requestFocus();
		}
	}
	
	/** Updates the tiles matrix to represent the tiles on this page and sets the maxRow and
		maxColumn values, by looping through the panel tiles list */
	private void rebuildTiles() {
		// clear the existing matrix
		for (int column = 0; column < 16; column++) {
			for (int row = 0; row < 16; row++) {
				tiles[column][row] = null;
			}
		}
		// Both bounds restart at 0, so an empty page still scans cell (0,0) only.
		maxColumn = 0;
		maxRow = 0;
		
		// load and flag
		panelNames.clear();
		UserData.PanelTileD t;
		// Every visible tile adds its panel name, whether or not it is on this page; only tiles of
		// the selected panel and page enter the matrix.
		for (Iterator iter = PanelData.getVisibleTiles().iterator(); iter.hasNext();) {
			t = (UserData.PanelTileD) iter.next();
			panelNames.add(t.getDevice().getFirmware2().getPanelName());
			if (matchesCurrentPage(t)) {
				int c = t.getX();
				int r = t.getY();
				if (c > maxColumn) {
					maxColumn = c;
				}
				if (r > maxRow) {
					maxRow = r;
				}
				// The first tile at a cell is kept, and each later one at the same cell sets the
				// flag and is dropped. Example: two tiles at (3,2) leave the first in tiles[3][2],
				// with duplicateFlags[3][2] true.
				duplicateFlags[c][r] = (tiles[c][r] != null);
				if (!duplicateFlags[c][r]) {
					tiles[c][r] = t;
				}
			}
		}
		// Engineers also get the names of enabled panel firmware, taken from the version string,
		// even when no visible tile uses that panel yet.
		if (Capabilities.isEngineerOrAbove()) {
			Firmware fw;
			for (Iterator iter = Directory.getDeviceList().iterator(); iter.hasNext();) {
				fw = ((Device) iter.next()).getFirmware2();
				if (fw != null && fw.hasPanel() && PanelData.isPanelEnabled(fw)) {
					panelNames.add(fw.getVersionString());
				}
			}
		}
		// sync state
		if (pageIndex != -1 && selectedName != null && !panelNames.contains(selectedName)) {
			// The selected panel is no longer among the names.
			selectedName = null;
		}
		// A missing or vanished name falls back to the first sorted name, and the matrix is
		// rebuilt once more for it. The second pass finds the name set and present, so it does not
		// recurse again.
		if (pageIndex != -1 && selectedName == null && !panelNames.isEmpty()) {
			selectedName = (String) panelNames.first();
			rebuildTiles();
		}
	}
	
	private boolean matchesCurrentPage(UserData.PanelTileD t) {
		// Never true on the group page. Otherwise the tile's panel name must equal selectedName
		// and its index must equal pageIndex.
		if (pageIndex == -1) return false;
		String name = t.getDevice().getFirmware2().getPanelName();
		return (selectedName != null && selectedName.equals(name) && t.getIndex() == pageIndex);
	}
	
	/* ********************************* Tile manipulation ***************************************
	 * The tiles are stored in the UserData object of each device; the tiles matrix only
	 * mirrors the current page for display.
	 */
	
	// add new panel items anywhere in the grid. These methods launch small editing dialogs.
	public void addParameterTile(Parameter param, int page, int column, int row) {
		// The dialog, given page, column and row for the new tile, opens only after canAddDevice
		// passes.
		if (canAddDevice(param.device)) {
			new ParameterRendererDialog(getFrame(), param, page, column, row);
		}
	}
	
	public void addDeviceTile(Device dev, int page, int column, int row) {
		if (canAddDevice(dev)) {
			new LinkRendererDialog(getFrame(), dev.getFirmware2().getPanelName(), page, column, row, PanelLinkTile.DEVICE_LINK);
		}		
	}
	
	// generic function to make sure we can add something to this device, by finding its 
	// userData, and so on.
	public boolean canAddDevice(Device dev) {
		// Checks in this order: the device is not locked; user data and panel firmware are
		// present; the panel key is empty or registered with PanelData; and the firmware version
		// string equals selectedName. Each failure shows its own localized message and returns
		// false.
		if (dev.isLocked()) {
			Toolbox.showMessage((Object) Toolbox.getString("ERROR_DEV_LOCKED"));
			return false;
		}
		UserData u = dev.getUserData();
		Firmware fw = dev.getFirmware2();
		if (u == null || fw == null || !fw.hasPanel()) {
			Toolbox.showMessage((Object) Toolbox.getString("ERROR_PT_NO_USER_DATA"));
			return false;
		}
		String key = fw.getPanelKey();
		if (key.equals("") || PanelData.hasPanelKey(key)) {
			// key is valid
			if (fw.getVersionString().equals(selectedName)) {
				return true;
				
			} else {
				// name mismatch
				Toolbox.showMessage((Object) Toolbox.getString("ERROR_PANEL_NAME_MISMATCH"));
				return false;
			}
		} else {
			// no such key
			Toolbox.showMessage((Object) Toolbox.getString("ERROR_PANEL_NO_KEY"));
			return false;
		}
	}
	
	
	/** Moves the tile pt onto page targetPageID at column targetColumn, row targetRow. */
	private void moveTile(PanelTile pt, int targetPageID, int targetColumn, int targetRow) {
		
		// A locked device or missing UserData leaves the tile where it was. Otherwise the tile is
		// removed from UserData, repositioned and copied back, then the data is marked modified
		// and event type 33 is fired, a type that merge answers with a full rebuild.
		Device dev = pt.tileData.getDevice();
		if (dev.isLocked()) {
			Toolbox.showMessage((Object) Toolbox.getString("ERROR_DEV_LOCKED"));
			return;
		}
		UserData u = dev.getUserData();
		if (u == null) {
			System.err.println("UserData is null for DPanel.moveTile(" + pt + ", " + targetPageID + ", " + targetColumn + ", " + targetRow + ")");
			return;
		}

		u.removeTile(pt.tileData);

		pt.setSlot(pageIndex);
		pt.tileData.setPosition(targetPageID, targetColumn, targetRow);

		u.copyTile(pt.tileData);

		u.markModified();
		u.fireEvent(new DeviceEvent(u, 33));
	}
	
	
	/* ********************************* Ancillary methods ***************************************/
	
	/** Convenience method to repaint a specific tile if it's visible. */
	@Override
	public void repaintTile(PanelTile tile) {
		// Repaints only the tile's cell, and only when the tile is on the shown page; cell (2,1)
		// maps to the area at (-1152, -1680) of size 192 x 240.
		ZoomPanel za = getCanvas();
		if (za != null && matchesCurrentPage(tile.tileData)) {
			za.repaintArea(-1536 + tile.tileData.getX() * 192, 
					-1920 + tile.tileData.getY() * 240, 192.0, 240.0);
		}
	}
	
	
	//**************** Display list management ********************************************
	
	private void rebuildDisplayList() {
		// Discards the old display list and builds a new one from the matrix or from the panel
		// names. It runs on every drop-target change, so each dragOver rebuilds it.
		resetDisplay();
		if (displayList != null) {
			displayList.dispose();
		}
		
		// find dragged tile (if any)
		PanelTile c = null;

		ArrayList s = new ArrayList();
		// The group page lays out names four per row in sorted order; the sixth name (index 5)
		// lands at v 1, h 1, which is (-1344, -1680).
		boolean makeGroups = (pageIndex == -1);
		if (makeGroups) {
			// present a clickable button for each panel name
			int v = 0;
			int h = 0;
			for (Iterator i = panelNames.iterator(); i.hasNext();) {
				s.add(new DObject(this, -1536 + v * 192, -1920 + h * 240, 
						new GroupTile((String) i.next()), RenderRule.DEFAULT));
				v++;
				if (v >= 4) {
					v = 0;
					h++;
				}
			}
		} else {
			// make tile display list
			for (int r = 0; r <= maxRow; r++) {
				for (int col = 0; col <= maxColumn; col++) {
					if (tiles[col][r] != null) {
						PanelTile pt = PanelTile.create(tiles[col][r]);
						if (pt != null) {
							// The tile being dragged from this editor is held back from its cell
							// so that it can follow the pointer instead.
							if (isBeingDragged(tiles[col][r])) {
								c = pt;
							} else {
								// Cells holding duplicates show their kept tile as selected.
								pt.selected = duplicateFlags[col][r];
								s.add(new DObject(this, -1536 + col * 192, -1920 + r * 240, pt, RenderRule.DEFAULT));
							}
						}
					}
				}
			}
			// possibly add guidelines
			if (dragging) {
				// Drawn at the grid origin, and only between dragEnter and dragEnd.
				s.add(new DObject(-1536, -1920, DrawTool.gridTile, RenderRule.DEFAULT));
			}
			// The highlight is added before the dragged tile. With no drop target, the held-back
			// tile ends its drag and is not drawn at all.
			if (dropColumn != -1) {
				// possibly insert dragged object at current location
				s.add(new DObject(-1536 + dropColumn * 192, -1920 + dropRow * 240, 
						dropHighlight, RenderRule.DEFAULT));
				if (c != null) {
					s.add(new DObject(this, dragX, dragY, c, RenderRule.DEFAULT));
				}
			} else {
				if (c != null) c.endDrag();
			}
		}
		
		displayList = new Symbol(s);
		displayList.attach(this, true);
	}

	// convert canvas coordinates to grid cells
	private int toColumn(double x) {
		// Shifts by the grid origin and divides by the cell width: x 0 gives (0 + 1536) / 192 = 8,
		// the middle column.
		return (int) ((x - -1536) / 192);
	}

	private int toRow(double y) {
		// y 500 gives (500 + 1920) / 240 = 10.08, which truncates to row 10.
		return (int) ((y - -1920) / 240);
	}

	
	/* ************* reflection of changes in UserData and/or scroll position ******************* */

	@Override
	public boolean merge(DeviceEvent e) {
		if (debug) System.out.println(this + " handle event: " + e);
		// Types 9, 33 and 39 rebuild everything from the model; 22 only redraws from the existing
		// matrix; 31 recomputes the flagged state; 36 follows a capability change; all other types
		// go to the superclass.
		switch (e.getType()) {
			case 9:
			case 33:
			case 39:
				{
	                rebuildTiles();
				}
				rebuildDisplayList();
				repaintView();
				updateHeader();
				updateLayout();
				return true;
				
			case 22:
				{
					rebuildDisplayList();
					repaintView();
				}
				return true;
				
			case 31:
				updateFlaggedState();
				return true;
				
			case 36:
				refreshScrollView();
				return true;
				
			default: 
				return super.merge(e);
		}
	}
	
	@Override
	public EventFilter getFilter() {
		// Accepts every event type, so merge sees them all.
		return DeviceEvent.acceptAll;
	}

	/**
	 * Scans every device for a ready, enabled panel firmware whose version string equals
	 * selectedName, and stops at the first one with bit 0x80 of its aux state set. The group page
	 * is never flagged.
	 */
	private void updateFlaggedState() {
		// update flag status
		boolean badState = false;
		if (pageIndex != -1) {
			search: for (Iterator iter = Directory.getDeviceList().iterator(); iter.hasNext();) {
				Firmware fw = ((Device) iter.next()).getFirmware2();
				if (fw != null && fw.hasPanel() && PanelData.isPanelEnabled(fw) 
						&& fw.getVersionString().equals(selectedName)) {
					if (fw.isReady()) {
						if ((fw.getAuxState() & 0x80) != 0) {
							badState = true;
							break search;
						}
					}
				}
			}
		}
		if (badState != hasFlaggedTile) {
			hasFlaggedTile = badState;
		}
	}

	@Override
	public boolean hasFlaggedTile() {
		return hasFlaggedTile;
	}
	
	/* ******************************* Context menu and popup ******************************* */
			
	private void createMenu() {
		// No items are added here; menuSelected fills the menu each time it opens.
		menu = new JMenu(Toolbox.getString("PANEL_MENU_TITLE"));
        menu.addMenuListener(this);
	}
	
	@Override
	public JMenu getMenu() {
		return menu;
	}
	
    @Override
    public void menuCanceled(MenuEvent e) {}
    @Override
    public void menuDeselected(MenuEvent e) {}
    
    @Override
    public void menuSelected(MenuEvent e) {
    	// Clears and refills the menu on every open, so the navigate state, the admin items and
    	// the window widths follow the current state.
    	menu.removeAll();
		
    	// general menu items
        menu.add(new PanelNavigateAction(this, isNavigable()));
        
        if (Capabilities.isAdmin()) {
            menu.addSeparator();

            menu.add(new PanelSetupAction(getFrame()));
            
            menu.add(new PanelKeysAction(getFrame()));

            menu.add(new ClearPanelKeysAction(getFrame()));
            
            menu.addSeparator();

            menu.add(new SetPanelHomePasswordAction(getFrame()));
                
            menu.add(new SetPanelLogoFileAction(getFrame()));
        }
        
		// preset window sizes
		int wide = 0;
		// Each preset adds the side panel width, if there is one, to its width; with a side panel
		// 200 wide, the first preset becomes 1224 x 582.
		if (scrollView != null) {
			wide = scrollView.getWidth();
		}
		menu.addSeparator();
		menu.add(new TaskOwner(this, 1024 + wide, 582, Toolbox.getString("SIZE_DW230")));
		menu.add(new TaskOwner(this, 1024 + wide, 750, Toolbox.getString("SIZE_DW231")));
        
		menu.add(new TaskOwner(this, 768 + wide, 1006, Toolbox.getString("SIZE_IPAD_VERT")));
		menu.add(new TaskOwner(this, 1024 + wide, 750, Toolbox.getString("SIZE_IPAD_HORIZ")));
        
		menu.add(new TaskOwner(this, 320 + wide, 462, Toolbox.getString("SIZE_IPHONE_VERT")));
		menu.add(new TaskOwner(this, 480 + wide, 302, Toolbox.getString("SIZE_IPHONE_HORIZ")));
    }
    
	@Override
	public void showContextMenu(Point2D p, MouseEvent me) {
        JPopupMenu popup = new JPopupMenu();
        popup.add(new CanvasViewAction(getCanvas(), me));
        // The view action is always offered. Tile-building items appear only for engineers, off
        // the group page, and on an empty grid cell.
        if (Capabilities.isEngineerOrAbove() && pageIndex != -1) {
        	int c = toColumn(p.getX());
        	int r = toRow(p.getY());
        	if (c >= 0 && c < 16 && r >= 0 && r < 16 && tiles[c][r] == null) {
        		// add tile-building menu items
        		popup.addSeparator();
                popup.add(new PlaceTileAction(this, pageIndex, c, r));
                popup.addSeparator();
                popup.add(new CreateLinkTileAction(getFrame(), selectedName, pageIndex, c, r));
                popup.addSeparator();        		
                popup.add(new CreateDeviceTileAction(getFrame(), selectedName, pageIndex, c, r));
                popup.addSeparator();
                popup.add(new CreateGraphicTileAction(getFrame(), selectedName, pageIndex, c, r));
                // Adds one submenu for each tile category that has entries.
                for (Iterator iter = PanelLinkTile.getCategories(PanelLinkTile.UNTITLED_DIALOG).iterator(); iter.hasNext();) {
                	TileCategory s = (TileCategory) iter.next();
                	
                	if (!s.isEmpty()) popup.add(s.createMenu(me, selectedName, pageIndex, c, r));
                }
        	}
        }
        ViewUtils.showPopup(popup, me);
	}
	
	
	/* ******************************* Drag and drop ****************************** */
	
	/** Accepts a panel tile, a device or a parameter dragged over a free grid cell;
	 * other sources are rejected. Panel link tiles handle the drag themselves.
	 */
	@Override
	public void dragOver(double dx, double dy, DropTargetDragEvent e) {
		// Outside the grid, or without engineer rights, the event is left untouched. Over a link
		// tile, the drag goes to that tile's widget, or is rejected if the widget is not in the
		// display list. The tile being dragged counts as free, so it can be dropped back on its
		// own cell.
		int c = toColumn(dx);
		int r = toRow(dy);
		if (Capabilities.isEngineerOrAbove() && isInGrid(c, r)) {
			dragX = DragDropHandler.snapX(dx);
			dragY = DragDropHandler.snapY(dy);
			// find tile at this location if there is one and if we're hovering over it
			UserData.PanelTileD t = getTileAt(c, r);
			if (PanelLinkTile.isPanelLinkTile(t)) {
				PanelTile pt = findTileWidget(t);
				if (pt != null) {
					// let the tile handle the drag
					pt.dragOver(this, e);
				} else {
					cancelDrag(e);
				}
			} else if (t == null || isBeingDragged(t)) {
				Interactor b = DragDropHandler.getDragElement(e, flavors);
				
				// accept by type of the dragged element
				if (b instanceof PanelTile) {
					// A moved tile is a MOVE, while parameters and devices create new tiles and
					// are therefore a COPY.
					e.acceptDrag(DnDConstants.ACTION_MOVE);
					DragDropHandler.setFeedback(DragDropHandler.MOVE_FEEDBACK);
					setDropTarget(c, r, PanelTile.outlineGroup);
				} else if (b instanceof Parameter) {
					e.acceptDrag(DnDConstants.ACTION_COPY);
					DragDropHandler.setFeedback(DragDropHandler.COPY_FEEDBACK);
					setDropTarget(c, r, PanelTile.outlineGroup);
				} else if (b instanceof Device) {
					e.acceptDrag(DnDConstants.ACTION_COPY);
					DragDropHandler.setFeedback(DragDropHandler.COPY_FEEDBACK);
					setDropTarget(c, r, PanelTile.outlineGroup);
				} else {
					// unacceptable type for this panel
					cancelDrag(e);
				}
			} else {
				// we're hovering over another tile
				cancelDrag(e);
			}
		}
	}
    
    public void cancelDrag(DropTargetDragEvent e) {
    	// Clearing the target first rebuilds and repaints, so the highlight disappears before the
    	// drag is rejected.
    	setDropTarget(-1, -1, (Symbol) null);
		e.rejectDrag();
		DragDropHandler.setFeedback(DragDropHandler.REJECT_FEEDBACK);
    }
    
    @Override
    public void dragExit(DropTargetEvent e) {
		// set no selection state
		setDropTarget(-1, -1, (Symbol) null);
    }

    @Override
    public void dropAt(double dx, double dy, DropTargetDropEvent e) {
    	// find target
    	int c = toColumn(dx);
        int r = toRow(dy);
        // Repeats the cell tests of dragOver, so the drop acts on the same decision the feedback
        // showed. The drop is accepted before the move or dialog runs; if that work throws, the
        // drop is reported as failed and the exception is shown.
        if (Capabilities.isEngineerOrAbove() && isInGrid(c, r)) {
            UserData.PanelTileD t = getTileAt(c, r);
            if (PanelLinkTile.isPanelLinkTile(t)) {
                PanelTile pt = findTileWidget(t);
                pt.drop(this, e);
            } else if (t == null || isBeingDragged(t)) {
                
                // get incoming object
                Interactor b = DragDropHandler.getDropElement(e, flavors);
                try {
                    if (b instanceof PanelTile) {
                        e.acceptDrop(DnDConstants.ACTION_MOVE);
                        PanelTile tile = (PanelTile) b;
                        moveTile(tile, pageIndex, c, r);
                        e.dropComplete(true);
                    } else if (b instanceof Parameter) {
                        e.acceptDrop(DnDConstants.ACTION_COPY);
                        addParameterTile((Parameter) b, pageIndex, c, r);
                        e.dropComplete(true);
                    } else if (b instanceof Device) {
                        e.acceptDrop(DnDConstants.ACTION_COPY);
                        addDeviceTile((Device) b, pageIndex, c, r);
                        e.dropComplete(true);
                    } else {
                        cancelDrop(e);
                    }
                } catch (Exception ex) {
                    e.dropComplete(false);
                    Toolbox.showException(ex);
                }
            } else {
                cancelDrop(e);
            }
        }
    }
    
    // if we reject a drag, we must reject the drop
    public void cancelDrop(DropTargetDropEvent e) {
		// Clearing the target removes the highlight and any held-back tile before the rejection.
		setDropTarget(-1, -1, (Symbol) null);
		e.rejectDrop();
    }
    
    private boolean isInGrid(int c, int r) {
        // Valid cells run from 0 to 15 in both directions, matching the size of tiles and
        // duplicateFlags.
        return (c >= 0 && c < 16 && r >= 0 && r < 16); 
    }
    
    private UserData.PanelTileD getTileAt(int c, int r) {
        UserData.PanelTileD t = null;
        if (isInGrid(c, r)) t = tiles[c][r];
        return t;
    }
    
    private PanelTile findTileWidget(UserData.PanelTileD t) {
        PanelTile result = null;
        Shape2 d;
        // Linear scan of the display list for the PanelTile widget built from t. Returns null when
        // nothing matches, for example for a tile held back during a drag with no drop target.
        for (Iterator i = displayList.elements(); i.hasNext();) {
            d = (Shape2) i.next();
            if (!(d instanceof DObject)) continue;
            
            Interactor b = ((DObject) d).getContent();
            if (!(b instanceof PanelTile)) continue;
            
            PanelTile pt = (PanelTile) b;
            if (pt.getTileData().equals(t)) {
                result = pt;
                break;
            }
        }
        return result;
    }
    
	private boolean isBeingDragged(UserData.PanelTileD t) {
    	Interactor c = DragDropHandler.getCurrentDragElement();
    	// True only when this editor is the drag context and the dragged element is a PanelTile
    	// built from the same tile data; drags from other views never match.
    	if (DragDropHandler.getDragContext() == this && c instanceof PanelTile) {
    		PanelTile pt = (PanelTile) c;
    		return (pt.tileData.equals(t));
    	} else return false;
    }
    
	@Override
	public void dragEnter(double x, double y, DropTargetDragEvent e) {
		// Only engineers get grid lines during a drag.
		dragging = Capabilities.isEngineerOrAbove();
	}
	
	@Override
	public void dragEnd(EventObject e) {
		// Clears the highlight and grid state and rebuilds so that the guidelines go away.
		setDropTarget(-1, -1, (Symbol) null);
		dragging = false;
		// make sure we update the grid
		rebuildDisplayList();
		repaintView();
	}
	
	public void setDropTarget(int c, int r, Symbol d) {
		// Each call rebuilds and repaints the whole display list, even when the cell has not
		// changed.
		dropColumn = c;
		dropRow = r;
		dropHighlight = d;
		// rebuild display list
		rebuildDisplayList();
		repaintView();
	}
	
	/* ********************************* Restorable state ***************************************/
	
	@Override
	public ViewState saveState() {
		// Index 0 holds the page as an Integer and index 1 the panel name; restoreState reads the
		// same layout.
		Object[] properties = new Object[2];
		properties[0] = new Integer(pageIndex);
		properties[1] = selectedName;
		return new ViewState(properties);
	}
	
	@Override
	public void restoreState(ViewState kind) {
		Object[] properties = kind.getValues();
		// The name is set before the page, so setPageIndex rebuilds the saved panel.
		selectedName = (String) properties[1];
		setPageIndex(((Integer) properties[0]).intValue());
	}
	
	/** For each page of the selected panel, index 0 counts the tiles on it and index 1
	 * the tiles of type 2 pointing to it.
	 * @return int[256][2]
	 */
	final int[][] countTiles() {
		// Page numbers index the array directly, so tile pages and target pages must lie between 0
		// and 255. Pages 0 and 255 start with one incoming link each, so getPageLabels always
		// lists them unless they are skipped.
		int[][] nums = new int[256][2];
		
		// HOME is 0 (shown first) and ALL is 255 (shown last)
		nums[0][1] = 1;
		nums[255][1] = 1;
		
		UserData.PanelTileD t;
		for (Iterator iter = PanelData.getVisibleTiles().iterator(); iter.hasNext();) {
			t = (UserData.PanelTileD) iter.next();
			String name = t.getDevice().getFirmware2().getPanelName();
			if (selectedName != null && selectedName.equals(name)) {
				nums[t.getPage()][0]++;
				// A type 2 tile counts toward its target page, so a page reached only through such
				// tiles is listed even with no tiles of its own.
				if (t.getType() == 2) {
					nums[t.getTargetPage()][1]++;
				}
			}
		}
		return nums;
	}
	
	/** Returns labels of all non-empty pages.
	 * @param skip the page we are already on
	 */
	public Vector getPageLabels(int skip) {
		// Each label is the page number, a space and the page's link name, for example "3 "
		// followed by the name of page 3. Pages come out in ascending order.
		Vector v = new Vector();
		
		int pageNums[][] = countTiles();
		
		for (int p = 0; p <= 255; p++) {
			if (p != skip && (pageNums[p][0] != 0 || pageNums[p][1] != 0)) {
				v.add(p + " " + PanelData.getLinkName(p, selectedName));
			}
		}
		return v;
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
