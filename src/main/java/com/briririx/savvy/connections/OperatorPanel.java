/*
 * Lays out an editable operator-panel canvas from PanelData's visible tiles, for one named panel
 * and page at a time, on a 16 by 16 grid of 192 by 240 unit cells. On page -1 it instead lists
 * every known panel name as a selectable item. Construction, page changes and most device events
 * all run rebuildTileGrid, which fills tileGrid, floatingTiles and panelNames from PanelData and
 * the device directory. They then run rebuildItems, which turns that state into a fresh rootSymbol
 * of positioned DObjects, followed by a view and header refresh. Drag callbacks map canvas
 * coordinates to cells and record a preview cell that rebuildItems then draws, and drops become
 * parameter links, tile-handled drops or DropHandler work queued on the Swing event thread. The
 * panel menu is refilled each time it opens, partly from display sizes read once from a bundled
 * tab-separated resource.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.model.UserData.PanelTileD;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.panel.LinkRendererDialog;
import com.briririx.savvy.panel.MenuGroup;
import com.briririx.savvy.panel.PanelLinkTile;
import com.briririx.savvy.panel.PanelNameItem;
import com.briririx.savvy.panel.PanelTile;
import com.briririx.savvy.panel.ParameterDialog;
import com.briririx.savvy.panel.ParameterOverride;
import com.briririx.savvy.panel.SensorTile;
import com.briririx.savvy.panel.TileEntry;
import com.briririx.savvy.panel.UnitsTile;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.ClearPanelKeysMenuItem;
import com.briririx.savvy.ui.AddPanelKeyMenuItem;
import com.briririx.savvy.ui.DeletePanelKeyMenuItem;
import com.briririx.savvy.ui.CreateBackgroundMenuItem;
import com.briririx.savvy.ui.CreateLoginTileMenuItem;
import com.briririx.savvy.ui.CreateDeviceTileMenuItem;
import com.briririx.savvy.ui.AddChartItem;
import com.briririx.savvy.ui.AddButtonItem;
import com.briririx.savvy.ui.AddImageItem;
import com.briririx.savvy.ui.PageSwitchItem;
import com.briririx.savvy.ui.PasteAuxParamToBackgroundMenuItem;
import com.briririx.savvy.ui.PasteMenuItem;
import com.briririx.savvy.ui.SetPanelHomePasswordMenuItem;
import com.briririx.savvy.ui.RemoveAuxFromTileMenuItem;
import com.briririx.savvy.ui.DeleteBackgroundMenuItem;
import com.briririx.savvy.ui.SetPanelLogoFileMenuItem;
import com.briririx.savvy.ui.SetSizeMenuItem;
import com.briririx.savvy.ui.ManualSizeMenuItem;
import com.briririx.savvy.ui.ZoomPanel;
import com.briririx.savvy.ui.StartZoomMarqueeMenuItem;
import com.briririx.savvy.ui.DragController;
import com.briririx.savvy.ui.PasswordDialog;
import com.briririx.savvy.ui.ViewUtils;
import com.briririx.savvy.ui.StatusBar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 * The constructor registers each instance with PanelData and Capabilities, and only dispose
 * removes it, so an undisposed panel keeps receiving events. MenuListener is implemented so the
 * panel menu can be refilled whenever it opens.
 */
public class OperatorPanel
        extends RenderContext
        implements Listener, MenuListener
{
    /**
     * Compile-time switch; when true, creation, disposal and each handled event are printed to
     * standard output.
     */
    private final static boolean debugLog = false;
    
    /**
     * Written only by updateActiveFlag and read by isActive; it is true when a ready, enabled
     * device of the current panel reports status bit 0x80.
     */
    private boolean hasActiveDevice = false;
    // -1 = panel group page, 0 = panel home page, 255 = settings page
    int pageNumber;
    /**
     * Sorted and duplicate-free, so first() is the alphabetically lowest name and the group page
     * lists names in that order. It is cleared and refilled on every rebuildTileGrid.
     */
    private TreeSet panelNames = new TreeSet();
    /**
     * Null while the group page is shown; on other pages rebuildTileGrid replaces a null or
     * unknown name with the first known one.
     */
    String panelName = null;
    /**
     * Set together with dropCol and dropRow by setDragTarget; dropCol of -1 means no drop preview
     * is drawn.
     */
    private Symbol dragPreview = null;
    private int dropCol = -1;
    private int dropRow = -1;
    /**
     * Set on drag enter only under full access and cleared on drag cancel; while true,
     * rebuildItems adds the grid overlay.
     */
    private boolean dragOver = false;
    /**
     * Drag position after DragController.toZoneX/toZoneY; the tile being dragged from this panel
     * is drawn here while a drop cell is set.
     */
    private double dropX = 0;
    private double dropY = 0;
    /**
     * Set as a group by setHoverTarget; hoverCol of -1 means nothing is drawn for it.
     */
    private Symbol hoverTarget = null;
    private int hoverCol = -1;
    private int hoverRow = -1;


    /**
     * Exists only while Capabilities reports full access; updateToolbar creates or drops it when
     * that changes, so getComponent may return null.
     */
    private TileScrollPanel toolPanel = null;
    /**
     * Created once by createMenu; its items are discarded and rebuilt in menuSelected.
     */
    private JMenu menu = null;

    /**
     * Static and shared by every instance; filled once by the static initializer, and left partly
     * or wholly empty if the resource fails to parse.
     */
    private static ArrayList hmiSizes = new ArrayList();
    private static ArrayList phoneSizes = new ArrayList();
    private static ArrayList tabletSizes = new ArrayList();

    static {
        loadDisplaySizes(hmiSizes, phoneSizes, tabletSizes);
    }
    
    /**
     * Indexed [col][row]. Each cell keeps the first non-background tile found there; later tiles
     * for the same cell are dropped and only flagged in tileOverlaps.
     */
    private PanelTileD[][] tileGrid = new PanelTileD[16][16];
    /**
     * Background tiles are kept out of tileGrid, so they can share cells with grid tiles;
     * findFloatingTile searches them by containsPoint.
     */
    private ArrayList floatingTiles = new ArrayList();
    /**
     * True where a second tile claimed an already filled cell; rebuildItems copies it into the
     * drawn tile's highlighted flag.
     */
    private boolean[][] tileOverlaps = new boolean[16][16];
    /**
     * Largest column and row seen for the current page; rebuildItems scans only up to these
     * bounds.
     */
    private int maxCol = 0;
    private int maxRow = 0;

    /**
     * The flavors handed to DragController.findDropItem when working out what is being dragged.
     */
    private static final DataFlavor[] dropFlavors = {
        Parameter.parameterFlavor, Device.deviceFlavor
    };

    final static Dimension smallTileSize = new Dimension(100, 200);
    final static Dimension largeTileSize = new Dimension(200, 200);

    final static Insets panelInsets = new Insets(2, 5, 2, 5);

    static LineBorder panelBorder = new LineBorder(ViewUtils.WHITE, 1);

    /**
     * Throws, unchecked through sneakyThrow, when the panel capability is missing. The order
     * matters: listeners, optional tool panel and menu come first, then the grid is built so
     * panelNames is known before the starting page is chosen.
     */
    OperatorPanel(Document manifest, URL contextURL, ZoomPanel zoomPanel) {
        super(manifest, null, contextURL, zoomPanel);

        if (!Capabilities.isPanelAllowed()) {
            // The constructor declares no checked exceptions, so sneakyThrow raises this checked
            // Exception anyway; the leading throw only satisfies the compiler and is never
            // reached.
            throw sneakyThrow(new Exception("No operator panel capability!"));
        }
        PanelData.addListener(this);
        Capabilities.addListener(this);

        if (Capabilities.isFullAccess()) {
            toolPanel = new TileScrollPanel(this, this);
        }
        
        createMenu();
        // pageNumber still holds its default 0 and panelName is null here, so this pass also picks
        // the first panel name and counts all names.
        rebuildTileGrid();

        // With more than one panel name the panel starts on the group page; otherwise it starts on
        // page 0 of the single or only known panel.
        if (panelNames.size() > 1) {
            setPageNumber(-1);
        } else {
            setPageNumber(0);
            updateActiveFlag();
        }

        if (debugLog) {
            System.out.println(this + " instantiated");
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original Throwable propagates unchanged; the
        // declared RuntimeException result never exists and only lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
    
    /**
     * Undoes what the constructor set up: it disposes the tool panel if one exists and removes
     * both listener registrations.
     */
    @Override
    public void dispose() {
        super.dispose();

        if (toolPanel != null) {
            toolPanel.dispose();
        }

        PanelData.removeListener(this);
        Capabilities.removeListener(this);

        if (debugLog) {
            System.out.println(this + " disposed");
        }
    }
    
    /**
     * Always true for this canvas.
     */
    @Override
    public boolean isEditable() {
        return true;
    }

    public boolean isNavigable() {
        return canNavigate();
    }

    /**
     * Page -1 gives false, page 0 gives true only when there are at least two panels to go back
     * to, and any other page gives true. The header and the menu's page switch item both read it.
     */
    private boolean canNavigate() {
        if (pageNumber == -1) {
            return false;
        } else if (pageNumber == 0) {
            return (panelNames.size() > 1);
        } else {
            return true;
        }
    }
    
    /**
     * Refills the tool panel's tile picker and pushes the current title and navigation state to
     * the frame; either step is skipped when its target is absent.
     */
    private void refreshHeader() {
        if (toolPanel != null) {
            toolPanel.tilePicker.rebuild();
        }
        AbstractFrame frame = getFrame();
        if (frame != null) {
            frame.setViewState(getTitle(),"",null,canNavigate());
        }
    }

    /**
     * The group page uses a fixed resource string; other pages ask PanelData for the link name of
     * this page within the current panel.
     */
    @Override
    public String getTitle() {
        if (pageNumber == -1) {
            return Toolbox.getString("PANEL_GROUP_PAGE");
        } else {
            return PanelData.getLinkName(pageNumber, panelName);
        }
    }

    public int getPageNumber() {
        return pageNumber;
    }
    
    public String getPanelName() {
        return panelName;
    }

    /**
     * Decodes the stored preference through Capabilities. If decoding throws, the exception is
     * logged and the result stays empty, which tryEnterPage and the nav bar treat as no password
     * set.
     */
    private String getStoredPassword() {
        String password = "";
        try {
            password = Capabilities.decodePassword(
                    Toolbox.prefs.get("password-panel-home", "3wp8vdwn4zpgro"));
        } catch (Exception ex) {
            Toolbox.logException(ex);
        }
        return password;
    }

    /**
     * Asks for the password only when one is stored; cancelling or a mismatch aborts, and a
     * mismatch also beeps. Otherwise it toggles upward, for example page 7 goes to 0, page 0 with
     * three panels goes to -1, and page -1 goes to 0.
     */
    public void tryEnterPage() {
        boolean ok = true;
        String pw = getStoredPassword();
        if (!pw.equals("")) {
            String entered = PasswordDialog.promptPassword(getFrame());
            if (entered == null) {
                // cancel button pushed, abort the go-home request
                ok = false;
            } else if (!entered.equals(pw)) {
                // bad password, abort the go-home request
                ok = false;
                java.awt.Toolkit.getDefaultToolkit().beep();
            }
        }
        if (ok) {
            if (pageNumber == 0 && panelNames.size() > 1) {
                setPageNumber(-1);
            } else {
                setPageNumber(0);
            }
        }
    }

    /**
     * Page 255 is shown like any other numbered page of the current panel.
     */
    public void openSettingsPage() {
        setPageNumber(255);
    }

    /**
     * The grid must be rebuilt before the items, because rebuildItems reads tileGrid,
     * floatingTiles and panelNames. The header is refreshed after both so that the title and
     * navigation state match the new page.
     */
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
        // Clearing the name on the group page means a later move to a numbered page falls back to
        // the first panel name unless setPanel supplies one.
        if (this.pageNumber == -1) {
            panelName = null;
        }
        rebuildTileGrid();
        rebuildItems();
        refreshView();
        refreshHeader();
        ZoomPanel zoomPanel = getView();
        if (zoomPanel != null) {
            zoomPanel.zoomToFit();
        }
        AbstractFrame frame = getFrame();
        if (frame != null) {
            StatusBar sb = frame.getNavBar();
            if (sb != null) {
                // The first flag is true on the group and home pages, and the second tells the nav
                // bar whether a password is stored.
                sb.setUpIconState(
                        (this.pageNumber == -1 || this.pageNumber == 0),
                        !getStoredPassword().equals(""));
            }
        }
        updateActiveFlag();
    }
    
    /**
     * Opens the named panel on its home page 0.
     */
    public void openPanel(String panelName) {
        setPanel(panelName, 0);
    }

    /**
     * The name is assigned first because setPageNumber rebuilds the grid for whatever panelName
     * holds at that moment.
     */
    public void setPanel(String panelName, int pageNumber) {
        this.panelName = panelName;
        setPageNumber(pageNumber);
        updateActiveFlag();
    }

    /**
     * Null without full access, since toolPanel is only created then.
     */
    @Override
    public JComponent getComponent() {
        return toolPanel;
    }
    
    /**
     * Runs on capability changes. It creates and installs a tool panel when full access appears,
     * or drops it and passes null to the frame when access is lost, then re-fits the zoom because
     * the drawing area's width changes.
     */
    private void updateToolbar() {
        if (Capabilities.isFullAccess()) {
            if (toolPanel == null) {
                toolPanel = new TileScrollPanel(this, this);
                AbstractFrame frame = getFrame();
                if (frame != null) {
                    frame.setSideComponent(toolPanel);
                }
            }
        } else {
            if (toolPanel != null) {
                toolPanel = null;
                AbstractFrame frame = getFrame();
                if (frame != null) {
                    frame.setSideComponent(toolPanel);
                }
            }
        }
        ZoomPanel zoomPanel = getView();
        if (zoomPanel != null) {
            zoomPanel.zoomToFit();
            zoomPanel.requestFocus();
        }
    }

    /**
     * Each visible tile adds its panel name even when it is not on the current page, so the group
     * page lists every panel with tiles. Only tiles matching the current name and page are placed.
     * When the current name is missing, the method picks the first name and calls itself once
     * more. For example, with names {A, B} and panelName C, the name is cleared, set to A, and the
     * second pass finds A and stops.
     */
    private void rebuildTileGrid() {
        // clear the data grid
        for (int i=0; i<16; i++) {
            for (int j=0; j<16; j++) {
                tileGrid[i][j] = null;
            }
        }
        floatingTiles.clear();
        maxCol = 0;
        maxRow = 0;
        panelNames.clear();
        
        // populate the grid from VisibleTiles
        Object[] tiles = PanelData.getVisibleTiles().toArray();
        for (int i=0; i < tiles.length; i++) {
            PanelTileD tileData = (PanelTileD)tiles[i];
            panelNames.add(tileData.getDevice().getFirmware2().getPanelName());
            if (matchesCurrent(tileData)) {
                int col = tileData.getX();
                int row = tileData.getY();
                if (col > maxCol) {
                    maxCol = col;
                }
                if (row > maxRow) {
                    maxRow = row;
                }
                if (tileData.isBackground()) {
                    floatingTiles.add(tileData);
                } else {
                    // Records whether this cell was already taken; the first tile stays in the
                    // grid and the later one is not drawn.
                    tileOverlaps[col][row] = (tileGrid[col][row] != null);
                    if (!tileOverlaps[col][row]) {
                        tileGrid[col][row] = tileData;
                    }
                }
            }
        }

        // add any panels that don't have linkHomes yet
        if (Capabilities.isFullAccess()) {
            Object[] list = Directory.getDeviceList().toArray();
            for (int i=0; i<list.length; i++) {
                Firmware firmware = ((Device)list[i]).getFirmware2();
                if (firmware != null && 
                    firmware.isReady() && 
                    PanelData.isPanelEnabled(firmware)) {
                    panelNames.add(firmware.getPanelName());
                }
            }
        }

        // check panelName against panelNames
        if (pageNumber != -1 && 
            panelName != null && 
            !panelNames.contains(panelName)) {
            panelName = null;
        }

        if (pageNumber != -1 && 
            panelName == null &&
            !panelNames.isEmpty()) {
            panelName = (String)panelNames.first();
            // Recursion is bounded: the chosen name comes from panelNames, so the second pass
            // keeps it.
            rebuildTileGrid();
        }
    }

    /**
     * False on the group page; otherwise a tile matches only when its firmware panel name equals
     * panelName and its page index equals pageNumber.
     */
    private boolean matchesCurrent(PanelTileD tileData) {
        if (pageNumber == -1) {
            return false;
        }
        String name = tileData.getDevice().getFirmware2().getPanelName();
        if (panelName == null || !panelName.equals(name)) {
            return false;
        } else if (tileData.getIndex() != pageNumber) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * The dialog is created only when canEditDevice accepts the parameter's device; rejection has
     * already shown a message.
     */
    public void openParameterDialog(
            Parameter parameter, int page, int col, int row) {
        if (canEditDevice(parameter.device)) {
            new ParameterDialog(getFrame(), parameter, page, col, row);
        }
    }

    public void openDeviceDialog(
            Device device, int page, int col, int row) {
        if (canEditDevice(device)) {
            new LinkRendererDialog(getFrame(),
                    device.getFirmware2().getPanelName(),
                    page, col, row, device);
        }
    }

    /**
     * Checks run in order and the first failure shows its message and returns false: locked
     * device, missing user data or firmware or firmware not ready, a panel key the user lacks, and
     * a panel name differing from the current one. An empty key requires no key, and a null
     * panelName fails the last check.
     */
    public boolean canEditDevice(Device device) {
        if (device.isLocked()) {
            Toolbox.showMessage(Toolbox.getString("ERROR_DEV_LOCKED"));
            return false;
        }
        UserData userData = device.getUserData();
        Firmware firmware = device.getFirmware2();
        if (userData == null || firmware == null || !firmware.isReady()) {
            Toolbox.showMessage(Toolbox.getString("ERROR_PT_NO_USER_DATA"));
            return false;
        }
        String key = firmware.getPanelKey();
        if (!key.equals("") && !PanelData.hasPanelKey(key)) {
            Toolbox.showMessage(Toolbox.getString("ERROR_PANEL_NO_KEY"));
            return false;
        }
        if (!firmware.getPanelName().equals(panelName)) {
            Toolbox.showMessage(Toolbox.getString("ERROR_PANEL_NAME_MISMATCH"));
            return false;
        }
        return true;
    }

    /**
     * A locked device only gets a message, and missing user data only logs to standard error.
     * Otherwise the tile is removed while it still holds its old page and cell, moved with
     * setPosition, copied back and committed. Event type 33 is then fired, which this class's
     * handleEvent answers with a full rebuild.
     */
    void moveTile(PanelTile panelTile, int col, int row, int page) throws Exception {
        Device device = panelTile.tileData.getDevice();
        if (device.isLocked()) {
            Toolbox.showMessage(Toolbox.getString("ERROR_DEV_LOCKED"));
        } else {
            UserData userData = device.getUserData();
            if (userData != null) {
                userData.removeTile(panelTile.tileData);
                panelTile.onValueChanged(pageNumber);
                panelTile.tileData.setPosition(page, col, row);
                userData.copyTile(panelTile.tileData);
                userData.commit();
                userData.fireEvent(new DeviceEvent(userData, 33));
            } else {
                System.err.println("UserData is null for "+
                        "DPanel.moveTile("+panelTile+", "+col+", "+row+", "+page+")");
            }
        }
    }
    
    /**
     * Replaces all drawn items. Each cell's top-left is (-1536 + col*192, -1920 + row*240), so col
     * 3 and row 2 land at (-960, -1440). The list order is: hover target, background tiles, grid
     * tiles row by row, grid overlay, drop preview and then the dragged tile.
     */
    private void rebuildItems() {
        clearTargets();
        if (rootSymbol != null) {
            rootSymbol.release();
        }
        PanelTile dragItem = null;
        
        ArrayList arrayList = new ArrayList();
        if (pageNumber == -1) {
            // The group page lays names out four per row in sorted order; the fifth name goes to
            // col 0 and row 1 at (-1536, -1680).
            Iterator iter = panelNames.iterator();
            String name = null;
            int col = 0;
            int row = 0;
            while (iter.hasNext()) {
                name = (String)iter.next();
                arrayList.add(new DObject(this,
                        -1536+col*192, -1920+row*240,
                        new PanelNameItem(name),RenderRule.identityRule));
                col++;
                if (col >= 4) {
                    col = 0;
                    row++;
                }
            }
        } else {
            if (hoverCol != -1) {
                arrayList.add(new DObject(
                        -1536+hoverCol*192,-1920+hoverRow*240,
                        hoverTarget,
                        RenderRule.identityRule));
            }
            Iterator iter2 = floatingTiles.iterator();
            while (iter2.hasNext()) {
                PanelTileD tileData = (PanelTileD)iter2.next();
                PanelTile tile = PanelTile.createTile(tileData);
                if (tile != null) {
                    arrayList.add(new DObject(this,
                            -1536+tileData.getX()*192, 
                            -1920+tileData.getY()*240,
                            tile,RenderRule.identityRule));
                }
            }
            for (int row=0; row<= maxRow; row++) {
                for (int col=0; col<= maxCol; col++) {
                    if (tileGrid[col][row] != null) {
                        PanelTile tile = PanelTile.createTile(tileGrid[col][row]);
                        if (tile != null) {
                            // The tile being dragged from this panel is left out of its own cell
                            // and is drawn at the pointer only while a drop cell is set.
                            if (isDraggedTile(tileGrid[col][row])) {
                                dragItem = tile;
                            } else {
                                // Tiles that had to share a cell with a dropped duplicate are
                                // shown highlighted.
                                tile.highlighted = tileOverlaps[col][row];
                                arrayList.add(new DObject(this,
                                        -1536+col*192, -1920+row*240,
                                        tile,RenderRule.identityRule));
                            }
                        }
                    }
                }
            }
            if (dragOver) {
                arrayList.add(new DObject(-1536,-1920, 
                        gridItem,RenderRule.identityRule));
            }
            if (dropCol != -1) {
                arrayList.add(new DObject(
                        -1536+dropCol*192,-1920+dropRow*240,
                        dragPreview,RenderRule.identityRule));
                if (dragItem != null) {
                    arrayList.add(new DObject(this, dropX, dropY, dragItem,
                            RenderRule.identityRule));
                }
            } else if (dragItem != null) {
                // With no drop cell, the dragged tile is not drawn and is reset instead.
                dragItem.reset();
            }
        }
        // The old root was released above and its targets cleared, so the new symbol fully
        // replaces the previous one.
        rootSymbol = new Symbol(arrayList);
        rootSymbol.applyTo(this, true);
    }

    /**
     * Inverse of the cell origin used in rebuildItems; for example x = -960 gives 576 / 192 = 3.
     * Callers check the result against 0..15.
     */
    public int xToColumn(double x) {
        return (int) ((x + 1536) / 192);
    }
    
    /**
     * Same mapping vertically; for example y = -1440 gives 480 / 240 = 2.
     */
    public int yToRow(double y) {
        return (int) ((y + 1920) / 240);
    }


    /**
     * Repaints only the tile's area, and only if the tile belongs to the shown panel and page. For
     * example, a tile at col 1 and row 0 spanning 2 by 1 cells repaints x -1344, y -1920, width
     * 384 and height 240.
     */
    public void repaintTile(PanelTile panelTile) {
        ZoomPanel zoomPanel = getView();
        if (zoomPanel != null && matchesCurrent(panelTile.tileData)) {
            double x = -1536+panelTile.tileData.getX() * 192;
            double y = -1920+panelTile.tileData.getY() * 240;
            double w = panelTile.getColumnSpan() * 192;
            double h = panelTile.getRowSpan() * 240;
            zoomPanel.repaintRegion(x, y, w, h);
        }
    }

    /**
     * Asks every PanelTile currently drawn to rebuild its shapes, without rebuilding the item
     * list.
     */
    public void repaintTiles() {
        Iterator iter = rootSymbol.iterator();
        Object obj = null;
        while (iter.hasNext()) {
            obj = iter.next();
            if (obj instanceof DObject) {
                Interactor target = ((DObject)obj).getSource();
                if (target instanceof PanelTile) {
                    ((PanelTile)target).refreshShapes();
                }
            }
        }
    }

    /**
     * Types 9, 33 and 39 cause a full rebuild of grid, items, view, header and active flag. Type
     * 22 rebuilds only the items from the existing grid, 31 only recomputes the active flag, and
     * 36 reacts to a toolbar change; every other type is passed to the superclass.
     */
    @Override
    public boolean handleEvent(DeviceEvent e) {
        if (debugLog) {
            System.out.println(this+" handle event: "+e);
        }
        switch (e.getType()) {
        case 9:
        case 33:
        case 39:
            rebuildTileGrid();
            rebuildItems();
            refreshView();
            refreshHeader();
            updateActiveFlag();
            return true;
        case 22:
            rebuildItems();
            refreshView();
            return true;
        case 31:
            updateActiveFlag();
            return true;
        case 36:
            updateToolbar();
            return true;
        default:
            return super.handleEvent(e);
        }
    }

    @Override
    public EventType2 getEventType() {
        return DeviceEvent.dispatcher;
    }

    /**
     * Stays false on the group page. Otherwise it scans the directory for a ready, enabled device
     * of the current panel whose status flags have bit 0x80 set, and stops at the first match.
     */
    private void updateActiveFlag() {
        boolean flag = false;
        if (pageNumber != -1) {
            Iterator iter = Directory.getDeviceList().iterator();
            Firmware firmware = null;
            while (iter.hasNext()) {
                firmware = ((Device)iter.next()).getFirmware2();
                if (firmware != null &&
                        firmware.isReady() &&
                        PanelData.isPanelEnabled(firmware) &&
                        firmware.getPanelName().equals(panelName)) {
                    if (firmware.hasStatusFlags() && (firmware.getStatusFlags() & 0x80) != 0) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        if (flag != hasActiveDevice) {
            hasActiveDevice = flag;
        }
    }
    
    public boolean isActive() {
        return hasActiveDevice;
    }
    
    /**
     * Each line holds tab-separated name, resolution, scale, width, height and type; width and
     * height are swapped so width is the larger. For example, 1080 and 1920 with type Smartphone
     * are stored as width 1920 and height 1080 in phoneSizes with kind 1. Any parse error or
     * unknown type ends the whole load, keeping the entries read so far, and the offending line is
     * logged.
     */
    private static void loadDisplaySizes(ArrayList hmiSizes,
                                         ArrayList phoneSizes,
                                         ArrayList tabletSizes) 
    {
        String line = null;
        try {
            String type;
            int width;
            int height;
            String name;
            String resolution;
            double scale;
            
            InputStream input = Toolbox.class.getClassLoader().getResourceAsStream("com/briririx/savvy/data/displaySizes.txt");
            BufferedReader reader = null;
            StringTokenizer st = null;
            
            try {
                reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
                
                while ((line = reader.readLine()) != null) {
                    st = new StringTokenizer(line, "\t");
                    name = st.nextToken();
                    resolution = st.nextToken();
                    scale = Double.parseDouble(st.nextToken());
                    width = Integer.parseInt(st.nextToken());
                    height = Integer.parseInt(st.nextToken());
                    if (width < height) {
                        int tmp = width;
                        width = height;
                        height = tmp;
                    }
                    type = st.nextToken();
                    if (type.equals("HMI")) {
                        hmiSizes.add(new DisplaySize(name, resolution, scale, width, height, 0));
                    } else if (type.equals("Smartphone")) {
                        phoneSizes.add(new DisplaySize(name, resolution, scale, width, height, 1));
                    } else if (type.equals("Tablet")) {
                        tabletSizes.add(new DisplaySize(name, resolution, scale, width, height, 2));
                    } else {
                        throw new Exception("unknown type "+type);
                    }
                }
            } finally {
                if (reader != null) {
                    // Closing in finally releases the resource even when a line fails to parse.
                    reader.close();
                }
            }
        } catch (Exception ex) {
            Toolbox.logFine("bad entry: "+line);
            Toolbox.logException(ex);
        }
    }

    /**
     * Only the menu shell is made here; menuSelected supplies its items.
     */
    private void createMenu() {
        menu = new JMenu(Toolbox.getString("PANEL_MENU_TITLE"));
        menu.addMenuListener(this);
    }

    @Override
    public JMenu getMenu() {
        return menu;
    }

    @Override
    public void menuCanceled(MenuEvent e) {
        // nothing
    }

    @Override
    public void menuDeselected(MenuEvent e) {
        // nothing
    }

    /**
     * Rebuilt on every open so the items reflect current capability, navigation state and tool
     * panel width. Each size item adds the tool panel width to the width and adds 46 - 64 to the
     * height. For example, an 800 by 480 HMI with a 200-wide tool panel gives 1000 by 462.
     */
    @Override
    public void menuSelected(MenuEvent e) {
        menu.removeAll();

        menu.add(new PageSwitchItem(this, canNavigate()));
        // Panel key and home password or logo items appear only for engineer-level users or above.
        if (Capabilities.isEngineerOrAbove()) {
            menu.addSeparator();
            menu.add(new AddPanelKeyMenuItem(getFrame()));
            menu.add(new DeletePanelKeyMenuItem(getFrame()));
            menu.add(new ClearPanelKeysMenuItem(getFrame()));
            menu.addSeparator();
            menu.add(new SetPanelHomePasswordMenuItem(getFrame()));
            menu.add(new SetPanelLogoFileMenuItem(getFrame()));
        }

        int toolWidth = 0;
        if (toolPanel != null) {
            toolWidth = toolPanel.getWidth();
        }
        menu.addSeparator();
        for (Iterator i = hmiSizes.iterator(); i.hasNext(); ) {
            DisplaySize ds = (DisplaySize)i.next();
            menu.add(new SetSizeMenuItem(this, ds.width + toolWidth, ds.height + 46 - 64, Toolbox.getString("SIZE_FOR")+ds));
        }

        JMenu menuTabletP = new JMenu(Toolbox.getString("MENU_SZ_TABLET_P"));
        for (Iterator i = tabletSizes.iterator(); i.hasNext(); ) {
            DisplaySize ds = (DisplaySize)i.next();
            // Portrait entries swap the stored landscape sizes, so a 1280 by 800 tablet becomes
            // 800 + toolWidth wide and 1262 high.
            menuTabletP.add(new SetSizeMenuItem(this, ds.height + toolWidth, ds.width + 46 - 64, ds.toString()));
        }
        menu.add(menuTabletP);
        
        JMenu menuTabletL = new JMenu(Toolbox.getString("MENU_SZ_TABLET_L"));
        for (Iterator i = tabletSizes.iterator(); i.hasNext(); ) {
            DisplaySize ds = (DisplaySize)i.next();
            menuTabletL.add(new SetSizeMenuItem(this, ds.width + toolWidth, ds.height + 46 - 64, ds.toString()));
        }
        menu.add(menuTabletL);
        
        JMenu menuPhoneP = new JMenu(Toolbox.getString("MENU_SZ_PHONE_P"));
        for (Iterator i = phoneSizes.iterator(); i.hasNext(); ) {
            DisplaySize ds = (DisplaySize)i.next();
            menuPhoneP.add(new SetSizeMenuItem(this, ds.height + toolWidth, ds.width + 46 - 64, ds.toString()));
        }
        menu.add(menuPhoneP);

        JMenu menuPhoneL = new JMenu(Toolbox.getString("MENU_SZ_PHONE_L"));
        for (Iterator i = phoneSizes.iterator(); i.hasNext(); ) {
            DisplaySize ds = (DisplaySize)i.next();
            menuPhoneL.add(new SetSizeMenuItem(this, ds.width + toolWidth, ds.height + 46 - 64, ds.toString()));
        }
        menu.add(menuPhoneL);

        menu.add(new ManualSizeMenuItem(this));
    }
    
    /**
     * Shrinks the requested size proportionally when it exceeds the screen. For example, 2400 by
     * 1200 on a 1920 by 1080 screen uses factor min(0.8, 0.9) = 0.8 and becomes 1920 by 960.
     */
    public void resizeWindow(int drawW, int drawH) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        if (drawW > screen.width || drawH > screen.height) {
            double factor = Math.min((double)screen.width/(double)drawW, (double)screen.height/(double)drawH);
            drawW = (int) Math.round(factor * drawW);
            drawH = (int) Math.round(factor * drawH);
        }

        AbstractFrame frame = getFrame();
        frame.setSizeAndHome(drawW, drawH, true);
    }
    
    /**
     * The zoom marquee item is always offered. Editing items appear only with full access, off the
     * group page, inside the grid, and on a cell with no grid tile.
     */
    @Override
    public void showPopupMenu(Point2D canvasPoint, MouseEvent e) {
        JPopupMenu popup = new JPopupMenu();
        popup.add(new StartZoomMarqueeMenuItem(getView(), e));
        
        if (Capabilities.isFullAccess() && pageNumber != -1) {
            int col = xToColumn(canvasPoint.getX());
            int row = yToRow(canvasPoint.getY());
            boolean validCoordinate = (col >= 0 && col < 16 &&
                                       row >= 0 && row < 16);
            if (validCoordinate) {
                if (tileGrid[col][row] == null) {
                    popup.addSeparator();
                    // paste
                    popup.add(new PasteMenuItem(this, pageNumber, col, row));
                    // create panel button
                    popup.addSeparator();
                    popup.add(new AddButtonItem(
                            getFrame(), panelName, pageNumber, col, row));
                    // create panel device tile
                    popup.addSeparator();
                    popup.add(new CreateDeviceTileMenuItem(
                            getFrame(), panelName, pageNumber, col, row));
                    // create panel chart item
                    popup.addSeparator();
                    popup.add(new AddChartItem(
                            getFrame(), panelName, pageNumber, col, row));
                    // create image/graphic
                    Vector groups = PanelLinkTile.categoriesFor(
                            PanelLinkTile.noneOptions);
                    for (int i=0; i<groups.size(); i++) {
                        MenuGroup group = (MenuGroup)groups.get(i);
                        if (!group.isEmpty()) {
                            popup.add(group.buildMenu(
                                    e, panelName, pageNumber, col, row));
                        }
                    }
                    // create panel login button
                    popup.addSeparator();
                    popup.add(new CreateLoginTileMenuItem(
                            getFrame(), panelName, pageNumber, col, row));
                    // add image tile
                    popup.addSeparator();
                    popup.add(new AddImageItem(getFrame(), panelName, pageNumber, col, row));
                    
                    // paste parameter data to aux(es)
                    Parameter data = null;
                    try {
                        Transferable contents =
                                Toolkit.getDefaultToolkit().
                                    getSystemClipboard().getContents(null);
                        if (contents.isDataFlavorSupported(Parameter.parameterFlavor)) {
                            data = (Parameter)contents.
                                        getTransferData(Parameter.parameterFlavor);
                        }
                    } catch (Exception ignore) {
                        // nothing
                    }
                    popup.addSeparator();
                    // Creating a background is offered on any empty grid cell; deleting one and
                    // managing its linked parameter need a background tile covering this cell.
                    popup.add(new CreateBackgroundMenuItem(this, panelName, pageNumber, col, row));
                    PanelTileD bgData = findFloatingTile(col, row);
                    if (bgData != null) {
                        popup.add(new DeleteBackgroundMenuItem(bgData));
                        PanelTile bgTile = findPanelItem(bgData);
                        if (bgTile != null) {
                            // A parameter can be pasted to a background only if that background
                            // has no linked parameter yet and reports it compatible.
                            if (data != null && !bgTile.hasLinkedParameter() && bgTile.isCompatible(data)) {
                                popup.add(new PasteAuxParamToBackgroundMenuItem(this, bgTile, data));
                            }
                            if (bgTile.hasLinkedParameter()) {
                                popup.add(new RemoveAuxFromTileMenuItem(this, bgTile, bgTile.getAuxLabel(bgData.getRenderer())));
                            }
                        }
                    }
                }
            }
        }
        ViewUtils.showPopup(popup, e);
    }
    
    //==========================================
    // DropTarget interface
    //==========================================
    public PanelTileD findFloatingTile(int col, int row) {
        PanelTileD result = null;
        Iterator iter = floatingTiles.iterator();
        while (iter.hasNext()) {
            PanelTileD tileData = (PanelTileD)iter.next();
            if (tileData.containsPoint(col, row)) {
                result = tileData;
                break;
            }
        }
        return result;
    }
    
    /**
     * Does nothing without full access or outside the grid. A LINK drag is accepted only onto a
     * background with no linked parameter that accepts the parameter, and the preview then sits at
     * the background's own origin cell. For other drags, a tile in the cell that accepts the drop
     * handles it. An empty cell, or the cell of the tile being dragged, accepts tiles as MOVE and
     * parameters or devices as COPY; anything else is rejected.
     */
    @Override
    public void onDragOver(double x, double y,
                           DropTargetDragEvent e) {
        int col = xToColumn(x);
        int row = yToRow(y);

        if (Capabilities.isFullAccess() && isInGrid(col, row)) {
            dropX = DragController.toZoneX(x);
            dropY = DragController.toZoneY(y);
            if (e.getDropAction() == DnDConstants.ACTION_LINK) {
                PanelTileD bgData = findFloatingTile(col, row);
                if (bgData != null) {
                    Interactor drag = DragController.findDropItem(e, dropFlavors);
                    if (drag instanceof Parameter) {
                        Parameter data = (Parameter)drag;
                        PanelTile bgTile = findPanelItem(bgData);
                        if (bgTile != null && !bgTile.hasLinkedParameter() && bgTile.isCompatible(data)) {
                            e.acceptDrag(DnDConstants.ACTION_LINK);
                            DragController.setDragCursor(DragController.copyCursor);
                            setDragTarget(bgTile.tileData.getX(),
                                          bgTile.tileData.getY(),
                                          bgTile.getFrameShapes());
                        } else {
                            onDragRejected(e);
                        }
                    } else {
                        onDragRejected(e);
                    }
                } else {
                    onDragRejected(e);
                }
            } else {
                PanelTileD tileData = getGridTile(col, row);
                PanelTile panelTile = findPanelItem(tileData);
                if (panelTile != null && panelTile.acceptsDrop(e)) {
                    panelTile.handleDragOver(this, e);
                } else if (tileData == null || isDraggedTile(tileData)){
                    Interactor drag = DragController.findDropItem(e, dropFlavors);
                    if (drag instanceof PanelTile) {
                        e.acceptDrag(DnDConstants.ACTION_MOVE);
                        DragController.setDragCursor(DragController.defaultCursor);
                        setDragTarget(col, row, PanelTile.frameShapes);
                    } else if (drag instanceof Parameter) {
                        e.acceptDrag(DnDConstants.ACTION_COPY);
                        DragController.setDragCursor(DragController.copyCursor);
                        setDragTarget(col, row, PanelTile.frameShapes);
                    } else if (drag instanceof Device) {
                        e.acceptDrag(DnDConstants.ACTION_COPY);
                        DragController.setDragCursor(DragController.copyCursor);
                        setDragTarget(col, row, PanelTile.frameShapes);
                    } else {
                        onDragRejected(e);
                    }
                } else {
                    onDragRejected(e);
                }
            }
        }
    }

    /**
     * Clears the preview before rejecting, so no stale drop cell stays drawn.
     */
    public void onDragRejected(DropTargetDragEvent e) {
        setDragTarget(-1, -1, null);
        e.rejectDrag();
        DragController.setDragCursor(DragController.moveNoDropCursor);
    }
    
    /**
     * Removes the drop preview when the pointer leaves.
     */
    @Override
    public void onDragExit(DropTargetEvent e) {
        setDragTarget(-1, -1, null);
    }
 
    /**
     * Makes the same decisions as onDragOver for the same cell. Drops onto an empty cell are
     * handed to DropHandler through invokeLater, so that work runs after this callback returns.
     */
    @Override
    public void onDrop(double x, double y, DropTargetDropEvent e) {
        int col = xToColumn(x);
        int row = yToRow(y);
        
        if (Capabilities.isFullAccess() && isInGrid(col, row)) {
            if (e.getDropAction() == DnDConstants.ACTION_LINK) {
                PanelTileD bgData = findFloatingTile(col, row);
                if (bgData != null) {
                    Interactor drag = DragController.findDropItem(e, dropFlavors);
                    if (drag instanceof Parameter) {
                        Parameter data = (Parameter)drag;
                        PanelTile bgTile = findPanelItem(bgData);
                        if (bgTile != null && !bgTile.hasLinkedParameter() && bgTile.isCompatible(data)) {
                            bgTile.promptAux(this, data);
                            e.dropComplete(true);
                        } else {
                            onDropRejected(e);
                        }
                    } else {
                        onDropRejected(e);
                    }
                } else {
                    onDropRejected(e);
                }
            } else {
                PanelTileD tileData = getGridTile(col, row);
                PanelTile panelTile = findPanelItem(tileData);
                if (panelTile != null && panelTile.acceptsDrop(e)) {
                    panelTile.handleDrop(this, e);
                } else if (tileData == null || isDraggedTile(tileData)){
                    Interactor drag = DragController.findDropItem(e, dropFlavors);
                    SwingUtilities.invokeLater(new DropHandler(this, drag, e, col, row));
                } else {
                    onDropRejected(e);
                }
            }
        }
    }
    /**
     * Clears the preview and rejects the drop.
     */
    public void onDropRejected(DropTargetDropEvent e) {
        setDragTarget(-1, -1, null);
        e.rejectDrop();
    }

    /**
     * Valid cells are 0..15 in both directions, matching the 16 by 16 arrays.
     */
    private boolean isInGrid(int col, int row) {
        return (col >= 0 && col < 16 &&
                row >= 0 && row < 16);
    }
    
    /**
     * Returns null both for out-of-range cells and for empty cells.
     */
    private PanelTileD getGridTile(int col, int row) {
        PanelTileD result = null;
        if (col >= 0 &&
            col < 16 &&
            row >= 0 &&
            row < 16) {
            result = tileGrid[col][row];
        }
        return result;
    }

    /**
     * Linear search of the current rootSymbol, so it only finds tiles drawn by the last
     * rebuildItems. For example, a dragged tile with no drop cell is not drawn and so is not
     * found. Returns null when nothing matches.
     */
    public PanelTile findPanelItem(PanelTileD tileData) {
        PanelTile result = null;
        Iterator iter = rootSymbol.iterator();
        Shape2 shape = null;
        Interactor target = null;
        PanelTile tile = null;
        while (iter.hasNext()) {
            shape = (Shape2)iter.next();
            if (!(shape instanceof DObject)) {
                continue;
            }
            target = ((DObject)shape).getSource();
            if (!(target instanceof PanelTile)) {
                continue;
            }
            tile = (PanelTile)target;
            if (tile.getTileData().equals(tileData)) {
                result = tile;
                break;
            }
        }
        return result;
    }

    /**
     * True only when this panel is the drag source and the dragged item is a PanelTile whose tile
     * data equals the argument.
     */
    private boolean isDraggedTile(PanelTileD tile) {
        Interactor drag = DragController.getDragItem();
        if (DragController.getSourceArea() == this &&
                drag instanceof PanelTile) {
            return ((PanelTile)drag).tileData.equals(tile);
        }
        return false;
    }

    /**
     * Only sets the flag; the overlay appears at the next rebuild, such as the one setDragTarget
     * triggers.
     */
    @Override
    public void onDragEnter(double x, double y, DropTargetDragEvent e) {
        dragOver = Capabilities.isFullAccess();
    }

    /**
     * Clears the preview and the overlay flag, then rebuilds so the dragged tile returns to its
     * cell.
     */
    @Override
    public void onDragCancel(EventObject e) {
        setDragTarget(-1, -1, null);
        dragOver = false;
        rebuildItems();
        refreshView();
    }
    
    /**
     * Each call rebuilds every item and refreshes the view; passing (-1, -1, null) clears the
     * preview.
     */
    public void setDragTarget(int col, int row, Symbol preview) {
        dropCol = col;
        dropRow = row;
        dragPreview = preview;
        rebuildItems();
        refreshView();
    }

    /**
     * Rebuilds the items with the new hover marker and then re-fits the zoom; passing -1 as the
     * column hides it.
     */
    public void setHoverTarget(int col, int row, Symbol preview) {
        hoverCol = col;
        hoverRow = row;
        hoverTarget = preview;
        rebuildItems();
        ZoomPanel zoomPanel = getView();
        if (zoomPanel != null) {
            zoomPanel.zoomToFit();
        }
    }


    /**
     * Saved values are {pageNumber, panelName}; restoreState reads them back by the same index.
     */
    @Override
    public PanelState saveState() {
        return new PanelState(new Object[] {
            Integer.valueOf(pageNumber),
            panelName
        });
    }

    @Override
    public void restoreState(PanelState e) {
        Object[] data = e.getValues();
        // The name is set before the page because setPageNumber rebuilds from panelName.
        panelName = (String)data[1];
        setPageNumber(((Integer)data[0]).intValue());
    }

    /**
     * For the current panel, counts[p][0] is the number of tiles on page p and counts[p][1] the
     * number of links pointing to p. Pages 0 and 255 start with one link, so they always count as
     * reachable. For example, a tile on page 2 with destination 5 adds 1 to counts[2][0] and to
     * counts[5][1].
     */
    final int[][] computeTileCounts() {
        int[][] counts = new int [256][2];
        counts[0][1] = 1;
        counts[255][1] = 1;
        Object[] tiles = PanelData.getVisibleTiles().toArray();
        PanelTileD tile = null;
        int type = 0;
        for (int i=0; i < tiles.length; i++) {
            tile = (PanelTileD)tiles[i];
            String name = tile.getDevice().getFirmware2().getPanelName();
            if (panelName == null || !panelName.equals(name)) {
                continue;
            }
            counts[tile.getIndex()][0]++;
            type = tile.getType();
            // Type 12 tiles hold several entries, and each deserialized entry adds a link to its
            // own destination.
            if (type == 12) {
                Iterator iter = SensorTile.deserialize(tile.getData()).iterator();
                while (iter.hasNext()) {
                    TileEntry entry = (TileEntry)iter.next();
                    counts[entry.destination][1]++;
                }
            } else {
                // Background tiles and tiles pointing at their own page add no link.
                if (!tile.isBackground() && tile.getDestination() != tile.getIndex()) {
                    counts[tile.getDestination()][1]++;
                }
            }
        }
        return counts;
    }

    /**
     * Produces entries as "page label" for every page except currentPage that has tiles or links.
     * For example, from page 0 the seeded page 255 is always listed.
     */
    public Vector getTargetPages(int currentPage) {
        Vector result = new Vector();
        String label = null;
        int[][] counts = computeTileCounts();
        for (int i=0; i <= 255; i++) {
            if (i != currentPage && 
                (counts[i][0] != 0 || counts[i][1] != 0)) {
                label = PanelData.getLinkName(i, panelName);
                result.add(""+i+" "+label);
            }
        }
        return result;
    }

    /**
     * One past the highest page from 2 to 254 that has tiles, or 1 when none does. For example
     * tiles on pages 1, 3 and 7 give 8.
     */
    public int getNextFreePage() {
        int[][] counts = computeTileCounts();
        int nextFree = 1;
        // The scan covers only pages 2..254, so tiles on pages 0, 1 or 255 alone still give 1.
        for (int i=2; i < 255; i++) {
            if (counts[i][0] > 0) {
                nextFree = i+1;
            }
        }
        return nextFree;
    }

    /**
     * A unit override found for this parameter in the current panel supplies the label; otherwise
     * the parameter's own name is used.
     */
    public String getParameterLabel(Parameter param) {
        ParameterOverride ovr = UnitsTile.findUnit(param, getPanelName());
        if (ovr != null) {
            return ovr.label;
        } else {
            return param.getName();
        }
    }

    /**
     * Returns the scaled value, not the scale factor: a scale of 0.1 on a value of 250 gives 25.0.
     * The offset is not added here and comes from getParameterOffset.
     */
    public double getParameterScale(Parameter param) {
        ParameterOverride ovr = UnitsTile.findUnit(param, getPanelName());
        if (ovr != null) {
            return ovr.scale * param.getValue();
        } else {
            return param.getValue();
        }
    }
    
    /**
     * Zero when no unit override exists for this panel.
     */
    public double getParameterOffset(Parameter param) {
        ParameterOverride ovr = UnitsTile.findUnit(param, getPanelName());
        if (ovr != null) {
            return ovr.offset;
        } else {
            return 0.0;
        }
    }

    public static final Color highlightColor = new Color(0x80c8ff);

    /**
     * The style used to stroke gridPath, combining the highlight color with a transparent white.
     */
    public static final PaintStyle selectionStyle =
            new PaintStyle(
            ViewUtils.TRANSPARENT_WHITE,
            highlightColor,
            PaintStyle.DEFAULT_STYLE);

    /**
     * The outer rectangle is 3072 by 3840, which is 16 columns of 192 by 16 rows of 240, with 15
     * inner lines each way. rebuildItems places it at (-1536, -1920), so it covers the same cells
     * xToColumn and yToRow compute.
     */
    public final static DShape gridPath = new DShape(
            "M 0 0 L 3072 0 L 3072 3840 L 0 3840 L 0 0 "+
            "M 0 240 L 3072 240 "+
            "M 0 480 L 3072 480 "+
            "M 0 720 L 3072 720 "+
            "M 0 960 L 3072 960 "+
            "M 0 1200 L 3072 1200 "+
            "M 0 1440 L 3072 1440 "+
            "M 0 1680 L 3072 1680 "+
            "M 0 1920 L 3072 1920 "+
            "M 0 2160 L 3072 2160 "+
            "M 0 2400 L 3072 2400 "+
            "M 0 2640 L 3072 2640 "+
            "M 0 2880 L 3072 2880 "+
            "M 0 3120 L 3072 3120 "+
            "M 0 3360 L 3072 3360 "+
            "M 0 3600 L 3072 3600 "+
            "M 192 0 L 192 3840 "+
            "M 384 0 L 384 3840 "+
            "M 576 0 L 576 3840 "+
            "M 768 0 L 768 3840 "+
            "M 960 0 L 960 3840 "+
            "M 1152 0 L 1152 3840 "+
            "M 1344 0 L 1344 3840 "+
            "M 1536 0 L 1536 3840 "+
            "M 1728 0 L 1728 3840 "+
            "M 1920 0 L 1920 3840 "+
            "M 2112 0 L 2112 3840 "+
            "M 2304 0 L 2304 3840 "+
            "M 2496 0 L 2496 3840 "+
            "M 2688 0 L 2688 3840 "+
            "M 2880 0 L 2880 3840 "
            ,
            selectionStyle);
                
    /**
     * Shared static symbol that rebuildItems adds as the drag overlay while dragOver is true.
     */
    public final static Symbol gridItem = new ShapeArray(gridPath);

}
