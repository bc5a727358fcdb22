/*
 * Draws every device in the directory as an icon with a caption on a near-square grid, and
 * supplies the directory menu, whose contents are rebuilt each time it opens. layoutDevices
 * discards the previous root shape and builds a new Symbol from the sorted device list; it runs at
 * construction, on directory events received through handleEvent, and when a sort item is chosen.
 * The sort radio items are created once and reused across rebuilds, while the other menu entries
 * are made fresh and gated by Capabilities and AppSettings checks. A static recent-files list is
 * loaded from preferences when the class loads, grown by addRecentFile and written back by
 * saveRecentFiles.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.AppSettings;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Discoverer;
import com.briririx.savvy.model.EventFilter;
import com.briririx.savvy.model.ModelListener;
import com.briririx.savvy.ui.ClearAllLogsAction;
import com.briririx.savvy.ui.ClearAllPasswordsAction;
import com.briririx.savvy.ui.CommitAllChangesAction;
import com.briririx.savvy.ui.ConfigToolMenuItem;
import com.briririx.savvy.ui.CopyDiscoverySetAction;
import com.briririx.savvy.ui.DeviceListExportAction;
import com.briririx.savvy.ui.DeviceMenuItem;
import com.briririx.savvy.ui.DeviceToolMenuItem;
import com.briririx.savvy.ui.DirPhantomAction;
import com.briririx.savvy.ui.DirSetupDiscMenuItem;
import com.briririx.savvy.ui.DirectoryImportAction;
import com.briririx.savvy.ui.ExportDiscoverySetAction;
import com.briririx.savvy.ui.FileOpenMenuItem;
import com.briririx.savvy.ui.FirmwareToolMenuItem;
import com.briririx.savvy.ui.GroupScaleMenuItem;
import com.briririx.savvy.ui.LoadAllFirmwareAction;
import com.briririx.savvy.ui.NetworkToolMenuItem;
import com.briririx.savvy.ui.PhantomsImportAction;
import com.briririx.savvy.ui.PollingMenuItem;
import com.briririx.savvy.ui.OpenFileMenuItem;
import com.briririx.savvy.ui.ScaleResetMenuItem;
import com.briririx.savvy.ui.SerialDiscMenuItem;
import com.briririx.savvy.ui.SetAllPasswordsAction;
import com.briririx.savvy.ui.ShowAllLogsMenuItem;
import com.briririx.savvy.ui.ToggleMenuItem;
import com.briririx.savvy.ui.UsbDiscMenuItem;
import com.briririx.savvy.ui.UsbScanMenuItem;
import com.briririx.savvy.ui.UsbSetupMenuItem;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 * Directory view: lays out all known devices and provides the directory menu.
 */
public class DirectoryMenu extends RenderContext implements ModelListener, ActionListener, MenuListener {

    /**
     * Built once in createMenus, emptied and refilled by menuSelected, and nulled by dispose.
     */
    private JMenu directoryMenu;
    /**
     * Created once, so the selected sort item survives each rebuild of directoryMenu.
     */
    private JMenu sortMenu;
    private JRadioButtonMenuItem sortNoneItem;
    private JRadioButtonMenuItem sortNameItem;
    private JRadioButtonMenuItem sortIpItem;
    private JRadioButtonMenuItem sortMacItem;
    private JRadioButtonMenuItem sortGroupItem;

    /**
     * Shared by all instances and holds File objects; entries are added only if the file exists,
     * and addRecentFile skips files already listed.
     */
    private static ArrayList recentFiles = new ArrayList();
    static {
        // The preference value is a tab-separated list of paths, as written by saveRecentFiles;
        // missing files are dropped, and an entry that throws is logged without stopping the rest.
        StringTokenizer tok = new StringTokenizer(Toolbox.prefs.get("recent-directory-files", ""), "\t");
        while (tok.hasMoreTokens()) {
        	try {
        		File f = new File(tok.nextToken());
        		if (f.exists())
        			recentFiles.add(f);
        	} catch (Exception e) {
		    	Toolbox.logException(e);
			}
        }
    }
    
    DirectoryMenu(Document doc, URL url, ZoomPanel canvas) {
    	super(doc, null, url, canvas);
        createMenus();
        layoutDevices();
    }

    @Override
    public void dispose() {
        // Unregistering first keeps the menu from calling back into this view after it is
        // disposed.
        directoryMenu.removeMenuListener(this);
        directoryMenu = null;
        super.dispose();
    }
    
    private void layoutDevices() {
    	
    	reset();
    	// Detaching the old root shape before a new one is built keeps shapes from earlier layouts
    	// from staying attached.
    	if (rootShape != null)
    		rootShape.detach();
    	
        List devices = Directory.getDeviceList();

        // Sort devices by selected comparator.
        Collections.sort(devices, Directory.getSortComparator());

        // We plan to make the panel nearly square.
        int width = (int)Math.ceil(Math.sqrt((double)devices.size() * 1.5));
        
        // Lay out the devices in regular rows
        int x = 0;
        // The column count is ceil(sqrt(n * 1.5)): 10 devices give ceil(3.87) = 4 columns, so
        // three rows of 4, 4 and 2; one device gives 2 columns; an empty directory gives an empty
        // Symbol.
        int y = 0;
        
        List kids = new ArrayList();
        
        for (Iterator i = devices.iterator(); i.hasNext(); ) {
        	Device d = (Device) i.next();
            
        	// Each cell is 100 units wide and 120 tall: the icon sits 18 units in from the cell's
        	// left edge at the top of the row, and the caption starts at the cell's x plus 50 and
        	// y plus 95, with a width of 95.
        	DObject daa =
        		new DObject(this, 18 + x * 100.0, y * 120.0, d, RenderRule.DEVICE_ICON);
            kids.add(daa);
            addAttributes(daa);
            
            // Add the device's description below the basic attr
            DString descItem = new DString(this,
            		(float) (x * 100.0 + 50.0),
            		(float) (y * 120.0 + 95.0),
            		(float) 95.0,
            		FontStyle.CAPTION,
            		1,
            		d,
            		d.getDisplayName());
            kids.add(descItem);
            
            // Rows fill left to right and wrap once width devices have been placed.
            x++;
            if (x >= width) {
            	x = 0;
            	y++;
            }
        }

        // All icons and captions become children of one Symbol, which is attached to this context.
        rootShape = new Symbol(kids);
        rootShape.attach(this, true);
    }
    
    /**
     * Lay the devices out again when the directory changes.
     */
    @Override
    public boolean handleEvent(DeviceEvent event) {
    	// The listed event types rebuild the layout and return true; type 5 refreshes the canvas
    	// instead of calling updateView, and every other type falls through to the superclass.
    	switch (event.getType()) {
    	
    	case 4:
    	case 6:
    	case 9:
    	case 11:
    	case 39:
    		layoutDevices();
    		updateView();
    		return true;
    	
    	case 5:
    	    layoutDevices();
    	    ZoomPanel u = getCanvas();
    	    // When no canvas is attached, only the layout is rebuilt.
    	    if (u != null)
    	    	u.refresh();
    	    return true;
    	    
    	default:
    		return super.handleEvent(event);
    	}
    }
    
    @Override
    public EventFilter getFilter() {
        // Accepting every event leaves handleEvent to pick which event types it acts on.
        return DeviceEvent.acceptAll;
    }

    
	// --- Directory menu ------------------------------------------------------------
    
    private void createMenus() {        
        directoryMenu = new JMenu(Toolbox.getString("DVG_DIR_MENU_TITLE"));
        directoryMenu.addMenuListener(this);
        
        // Read once here to preselect the radio item whose comparator matches the current sort;
        // the comparison is by identity, so only the exact shared comparator instances match.
        Comparator comparator = Directory.getSortComparator();
        sortMenu = new JMenu(Toolbox.getString("MENU_SORT"));
        // The ButtonGroup keeps at most one sort item selected at a time.
        ButtonGroup sortGroup = new ButtonGroup();
        sortNoneItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NONE"));
        sortGroup.add(sortNoneItem);
        if (comparator == Device.parameterIdOrder)
        	sortNoneItem.setSelected(true);
        // Every sort command begins with "sort", which is the prefix actionPerformed tests for.
        sortNoneItem.setActionCommand("sort-none");
        sortNoneItem.addActionListener(this);
        sortMenu.add(sortNoneItem);
        sortNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NAME"));
        sortGroup.add(sortNameItem);
        if (comparator == Device.parameterNameOrder)
        	sortNameItem.setSelected(true);
        sortNameItem.setActionCommand("sort-name");
        sortNameItem.addActionListener(this);
        sortMenu.add(sortNameItem);
        sortIpItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_IP"));
        sortGroup.add(sortIpItem);
        if (comparator == Device.parameterGroupOrder)
        	sortIpItem.setSelected(true);
        sortIpItem.setActionCommand("sort-ip");
        sortIpItem.addActionListener(this);
        sortMenu.add(sortIpItem);
        sortMacItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_MAC"));
        sortGroup.add(sortMacItem);
        if (comparator == Device.parameterValueOrder)
        	sortMacItem.setSelected(true);
        sortMacItem.setActionCommand("sort-mac");
        sortMacItem.addActionListener(this);
        sortMenu.add(sortMacItem);
        sortGroupItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_GROUP"));
        sortGroup.add(sortGroupItem);
        if (comparator == Device.parameterRangeOrder)
        	sortGroupItem.setSelected(true);
        sortGroupItem.setActionCommand("sort-group");
        sortGroupItem.addActionListener(this);
        sortMenu.add(sortGroupItem);
    }
    
    @Override
    public JMenu getMenu() {
        return directoryMenu;
    }
    
    public void menuCanceled(MenuEvent event) {
    }

    
    public void menuDeselected(MenuEvent event) {
    }

    /**
     * Rebuild the directory menu each time it is opened.
     */
    public void menuSelected(MenuEvent event) {
        // Emptying first keeps items from piling up, since this listener runs every time the menu
        // opens.
        directoryMenu.removeAll();
        
        directoryMenu.add(new DirSetupDiscMenuItem(getOwner()));
		
		// The polling item appears only while the Discoverer is not polling.
		if (!Discoverer.isPolling())
			directoryMenu.add(new PollingMenuItem());
		
        directoryMenu.add(new DeviceMenuItem(getOwner()));

        // The file submenu is rebuilt too, so it shows recent files added since the menu was last
        // opened.
        directoryMenu.add(buildFileMenu());

		// USB discovery
		JMenu disc = new JMenu(Toolbox.getString("MENU_DIR_DISC_USB"));
		disc.add(new UsbScanMenuItem());
        disc.add(new UsbSetupMenuItem(getOwner()));
        disc.add(new UsbDiscMenuItem());
		directoryMenu.add(disc);

		// Serial discovery
		JMenu discSerial = new JMenu(Toolbox.getString("MENU_DIR_DISC_SERIAL"));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.DRIVE_E));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.ODE2));
		// ODV2 serial discovery is offered only when AppSettings enables it.
		if (AppSettings.isOdv2Enabled())
			discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.ODV2));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.ODP));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.YASKAWA_F7));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.DRIVE_JLX));
		// A second DRIVE_E entry is added under its own label string.
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.DRIVE_E, Toolbox.getString("TYPE_DRIVE_ERPL")));
		discSerial.add(new SerialDiscMenuItem(getOwner(), DeviceType.SERIAL_NETWORK));
		directoryMenu.add(discSerial);
		
		directoryMenu.addSeparator();

		// Phantom entries appear only with full access.
		if (Capabilities.isFullAccess()) {
			directoryMenu.add(new DirPhantomAction(getOwner()));
			directoryMenu.add(new PhantomsImportAction(getOwner()));
			directoryMenu.addSeparator();
		}
		
		// Sort submenu
		directoryMenu.add(sortMenu);
    		
		directoryMenu.addSeparator();

		// Computed once per opening and passed to each item below that takes it.
		boolean hasDevices = !Directory.isEmpty();
		// Group scaling, scale reset and the password entries require engineer level or above.
		if (Capabilities.isEngineerOrAbove()) {
			directoryMenu.add(new GroupScaleMenuItem(getOwner(), hasDevices));
			directoryMenu.add(new ScaleResetMenuItem(hasDevices));
			directoryMenu.add(new SetAllPasswordsAction(getOwner(), hasDevices));
			directoryMenu.add(new ClearAllPasswordsAction(getOwner(), hasDevices));
			directoryMenu.addSeparator();
		}
		
		// Tools
		
		if (Capabilities.isFullAccess())
			directoryMenu.add(new DeviceToolMenuItem(getOwner(), hasDevices));
        // The network and config tools depend on factory capability rather than on full access.
        if (Capabilities.canUseFactory()) {
        	directoryMenu.add(new NetworkToolMenuItem(getOwner(), hasDevices));
        	directoryMenu.add(new ConfigToolMenuItem(getOwner(), hasDevices));
        }
		if (Capabilities.isFullAccess()) {
			directoryMenu.addSeparator();
        	directoryMenu.add(new CommitAllChangesAction(hasDevices));
        	directoryMenu.addSeparator();
			directoryMenu.add(new LoadAllFirmwareAction(getOwner(), hasDevices));
			directoryMenu.add(new FirmwareToolMenuItem(getOwner(), hasDevices));
			directoryMenu.addSeparator();
        	directoryMenu.add(new DirectoryImportAction(getOwner(), hasDevices));
			directoryMenu.add(new DeviceListExportAction(getOwner(), hasDevices));
        	directoryMenu.addSeparator();
			directoryMenu.add(new ShowAllLogsMenuItem(hasDevices));
			directoryMenu.add(new ClearAllLogsAction(hasDevices));
			directoryMenu.addSeparator();
		} 
            	
        // These last entries are added for every user, whatever the capabilities.
        directoryMenu.add(new ToggleMenuItem(hasDevices));
        directoryMenu.addSeparator();
        
        // Discovery set Menu
        directoryMenu.add(new ExportDiscoverySetAction(getOwner(), hasDevices));
        directoryMenu.add(new CopyDiscoverySetAction(getOwner(), hasDevices));
    }


    /** Handle the sort menu items. */
    public void actionPerformed(ActionEvent e) {
		// In this class only the sort radio items register this listener, so any other command is
		// thrown as an unchecked exception.
		String cmd = e.getActionCommand();

		if (cmd.startsWith("sort")) {
		    // The chosen command string is stored in the preferences before the relayout, which
		    // sorts with Directory.getSortComparator().
		    Toolbox.prefs.put("Directory-sort", cmd);
			layoutDevices();
			updateView();
		} else {
		    throw new RuntimeException("unhandled Action command in DDirectory: " + cmd);
		}
	}
	

	// File menu =================
	
	/** Add a directory file to the recent files list */
	public static void addRecentFile(File file) {
		// Null or nonexistent files are ignored, and a file equal by File.equals to one already
		// listed is not added again.
		if (file != null && file.exists()) {
			if (!recentFiles.contains(file))
				recentFiles.add(file);
		}
	}
	
	/** Store the list of recent directory files in the preferences. */
	public static void saveRecentFiles() {
		// Joins the canonical paths with tabs, the format the static initializer parses; a path
		// that fails to resolve is logged and left out.
		StringBuffer buf = new StringBuffer();
		for (Iterator i = recentFiles.iterator(); i.hasNext();) {
			File f = (File) i.next();
			try {
				buf.append(f.getCanonicalPath());
				if (i.hasNext())
					buf.append("\t");
			} catch (Exception x) {
				Toolbox.logException(x);
			}
		}
		Toolbox.prefs.put("recent-directory-files", buf.toString());
	}

	private JMenu buildFileMenu() {
		// The open item always comes first; the separator and one item per recent file follow only
		// when the list is not empty.
		JMenu menu = new JMenu(Toolbox.getString("MENU_DIR_DISC_FILE"));
		menu.add(new FileOpenMenuItem(getOwner()));
		if (!recentFiles.isEmpty()) {
			menu.addSeparator();			
			for (Iterator i = recentFiles.iterator(); i.hasNext(); ) {
				File f = (File) i.next();
				menu.add(new OpenFileMenuItem(f));
			}
		}
		return menu;
	}
	

}
