/*
 * Draws every device in the directory as an icon in a zoomable render context: a grid of icons
 * with names, or, when the dev-dir-as-list preference is set, one wide row per device showing
 * address, group, panel name, type and a level bar per program entry. layoutDevices rebuilds the
 * whole scene from Directory, and handleEvent, refresh and the sort items all call it. The
 * Directory pulldown is rebuilt on every menuSelected by capability level. A static list of up to
 * ten recent files is loaded from preferences at class load and saved by saveRecentFiles.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.LabelElement;
import com.briririx.savvy.model.NamedValue;
import com.briririx.savvy.ui.AbstractCheckMenuItem;
import com.briririx.savvy.ui.ClearAllLogsMenuItem;
import com.briririx.savvy.ui.ClearAllPasswordsMenuItem;
import com.briririx.savvy.ui.ClearPtpPriorityMenuItem;
import com.briririx.savvy.ui.CommitAllChangesAction;
import com.briririx.savvy.ui.ConnectDeviceMenuItem;
import com.briririx.savvy.ui.ConnectionListMenuItem;
import com.briririx.savvy.ui.CopyDiscoverySetAction;
import com.briririx.savvy.ui.CreateDiscoveryMenuItem;
import com.briririx.savvy.ui.ChooseDiscoveryFileMenuItem;
import com.briririx.savvy.ui.DeviceDirAsListMenuItem;
import com.briririx.savvy.ui.DirLockMenuItem;
import com.briririx.savvy.ui.DiscSetupMenuItem;
import com.briririx.savvy.ui.DiscoverBleMenuItem;
import com.briririx.savvy.ui.DiscoverByIpMenuItem;
import com.briririx.savvy.ui.DiscoverLocalMenuItem;
import com.briririx.savvy.ui.DiscoverUsbAllMenuItem;
import com.briririx.savvy.ui.DiscoverUsbByIpMenuItem;
import com.briririx.savvy.ui.DiscoverUsbLocalMenuItem;
import com.briririx.savvy.ui.GroupEngineerExtraMenuItem;
import com.briririx.savvy.ui.GroupEngineerMenuItem;
import com.briririx.savvy.ui.GroupMenuItemB;
import com.briririx.savvy.ui.GroupMenuItemA;
import com.briririx.savvy.ui.ImportRecipeCsvMenuItem;
import com.briririx.savvy.ui.LoadAllDeviceSoftwareMenuItem;
import com.briririx.savvy.ui.LoadAllFirmwareMenuItem;
import com.briririx.savvy.ui.OpenFileMenuItem;
import com.briririx.savvy.ui.SetBorderAllMenuItem;
import com.briririx.savvy.ui.SetGroupAllMenuItem;
import com.briririx.savvy.ui.SetPanelNameAllMenuItem;
import com.briririx.savvy.ui.SetPanelPasswordAllMenuItem;
import com.briririx.savvy.ui.SetPasswordAllMenuItem;
import com.briririx.savvy.ui.SetUserAttributesMenuItem;
import com.briririx.savvy.ui.ShowAllLogsMenuItem;
import com.briririx.savvy.ui.StartSoakTestMenuItem;
import com.briririx.savvy.ui.StopSoakTestMenuItem;
import com.briririx.savvy.ui.ImportFileMenuItem;
import com.briririx.savvy.ui.SystemMenuItem;
import com.briririx.savvy.ui.UnlockDirectoryMenuItem;
import com.briririx.savvy.ui.ViewMenuItem;
import com.briririx.savvy.ui.ZoomPanel;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.EventType2;
import com.briririx.savvy.model.Listener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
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
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.w3c.dom.Document;

/**
 *  The RenderContext panel containing multiple DObjects (icons of devices),
 * arranged in some manner.
 */
public class DeviceDirectoryView
extends RenderContext
implements Listener, ActionListener, MenuListener
{
  private JMenu                 directoryMenu;
  /**
   * A single instance reused on every menu rebuild; it is left out while AddressUtils reports a
   * discovery in progress.
   */
  private javax.swing.JMenuItem discoverLocalItem = new DiscoverLocalMenuItem();
  private JMenu                 sortMenu;
  private JRadioButtonMenuItem  sortNoneItem, sortNameItem,
                                sortIpItem, sortMacItem, sortGroupItem,
                                sortTypeItem, sortPanelNameItem;
  private AbstractCheckMenuItem  asListItem; // let user choose when laying out devices as list
  /**
   * Shared by all views; holds File objects, oldest first, capped at ten by addRecentFile.
   */
  private static ArrayList      recentFiles = new ArrayList();

  // ---------------------------------------------------------------------------
  // load the recent directory files from the preferences
   static
  {
    String  recentFileString;
    StringTokenizer tok;

    // The stored string holds tab-separated paths as written by saveRecentFiles; files that no
    // longer exist are dropped, and an exception on one entry is logged without stopping the rest.
    recentFileString = Toolbox.prefs.get("recent-directory-files", "");
    tok = new StringTokenizer(recentFileString, "\t");
    while (tok.hasMoreTokens())
    {
      try
      {
        File    file;

        file = new File(tok.nextToken());
        if (file.exists())
          recentFiles.add(file);
      }
      catch (Exception e)
      {
        Toolbox.logException(e);
      }
    }
  }


  DeviceDirectoryView(Document programDoc, URL context, ZoomPanel panel)
  {
    super(programDoc, null, context, panel);
    // createSortMenu must run before layoutDevices and before any dispose, because it creates the
    // directoryMenu that dispose detaches from.
    createSortMenu();
    layoutDevices();
  }


   @Override
   public void dispose()
   {
    // Detaches this view as menu listener before the base class disposes, so opening the menu no
    // longer rebuilds it through this view.
    directoryMenu.removeMenuListener(this);
    directoryMenu = null;
    super.dispose();
   }


  // ---------------------------------------------------------

  private void layoutDevices()
  {
    int     count;
    List    deviceArray;

    // Old hit targets and the previous root symbol are released first, because each call rebuilds
    // the whole scene from scratch.
    clearTargets();
    if (rootSymbol != null)
      rootSymbol.release();
    deviceArray = Directory.getDeviceList();
    // The comparator is fetched anew on every layout, so the order follows whatever Directory
    // returns at the moment of the rebuild.
    Collections.sort(deviceArray, Directory.getSortComparator());
    count = deviceArray.size();
    int     column, row, columnMax;
    ArrayList   graphicsObjects;

    column = 0;
    row = 0;
    graphicsObjects = new ArrayList();
    //In the case of type "list"
    if (Toolbox.prefs.getBoolean("dev-dir-as-list", false))
      {  //To render as list
        Iterator    iter;

        iter = deviceArray.iterator();
        while (iter.hasNext())
        {
          // List mode gives each device a row 100 units tall: a wide background panel, the icon at
          // x 10, the display name, then captions at row offset 60 with their values at offset 80,
          // at x 95/100 for address, 275/280 for group, 435/440 for panel name and 625/630 for
          // type.
          graphicsObjects.add(new DObject(0, row*100, Symbol.WIDE_PANEL_SYMBOL, RenderRule.identityAliasL ));
          Device  device;
          DObject deviceObject;
          device = (Device) iter.next();
          deviceObject = new DObject(this, 10.0, row*100+10, device, RenderRule.scaleQuarter);
          graphicsObjects.add(deviceObject);
          // Only the device icon is registered as a hit target; the text strings are not.
          addTarget(deviceObject);
          //Start of displayed values associated with device.
          graphicsObjects.add(new DString(this, 100, row*100+40, 750, FontStyle.plainHuge40, 0, device, device.getDisplayName()));
          graphicsObjects.add(new DString(95, row*100+60, 55, FontStyle.italicLightGray13, 0, Toolbox.getString("LABEL_ADDRESS")));
          graphicsObjects.add(new DString(100, row*100+80, 180, FontStyle.plainHeading20, 0, device.getAddress().toString() ) );
          graphicsObjects.add(new DString(275, row*100+60, 55, FontStyle.italicLightGray13, 0, Toolbox.getString("LABEL_GROUP")));
          // Group and panel name come from the firmware, so a device without firmware shows
          // neither, and a null panel name is shown as an empty string.
          Firmware fw = device.getFirmware2();
          if (fw != null)
            graphicsObjects.add(new DString(280, row*100+80, 140, FontStyle.plainHeading20, 0, fw.getGroup()));
          //panel name
          if (fw != null && fw.hasPanel())
          {
            String  name;
            name = fw.getPanelName();
            if (name == null)
              name = "";
            graphicsObjects.add(new DString(435, row*100+60, 140, FontStyle.italicLightGray13, 0, Toolbox.getString("LABEL_SAVVYPANEL_SYSTEM") ));
            graphicsObjects.add(new DString(440, row*100+80, 140, FontStyle.plainHeading20, 0, name ) );
          }
          graphicsObjects.add(new DString(625, row*100+60, 55, FontStyle.italicLightGray13, 0, Toolbox.getString("LABEL_DEV_TYPE")));
          graphicsObjects.add(new DString(630, row*100+80, 150, FontStyle.plainHeading20, 0, device.type.getName()));
          // Each program entry adds a labelled box and a 50 by 80 level bar, starting at x 890 and
          // stepping 60, so the third entry sits at 1010; a device without a program shows none.
          int posCount = 890;
          BlockContainer program = device.getProgram();
          if (program != null) {
            for (NamedValue value : program.getEntries()) {
              graphicsObjects.add(new DObject(this, posCount, row*100+7.5, new LabelElement(Symbol.SMALL_RECT_SYMBOL, value.name), RenderRule.identityAliasL));
              graphicsObjects.add(createLevelBar(posCount, row*100+7.5, 50, 80, value.value)) ;
              posCount += 60;
            }
          }
          ++row;
        }
      }
    else {
      //to render in box
      columnMax = (int)Math.ceil(Math.sqrt(count * 1.5));
      // Grid mode wraps after columnMax icons, computed just above as ceil(sqrt(count * 1.5)): 10
      // devices give ceil(3.87) = 4 columns, laid out as rows of 4, 4 and 2; with no devices the
      // loop never runs.
      Iterator    iter;
  
      iter = deviceArray.iterator();
      while (iter.hasNext())
      {
        Device  device;
        DObject deviceObject;
        DString labelString;
  
        device = ((Device) iter.next());
  
        // Cells are 100 units wide and 120 tall; the icon is offset 18 into its cell and the name
        // label sits at the cell's horizontal middle, 95 below its top.
        deviceObject = new DObject(this, 18.0 + column*100, row*120.0, device, RenderRule.scaleQuarter);
        graphicsObjects.add(deviceObject);
        addTarget(deviceObject);
        labelString = new DString(this, (float)(column*100.0 + 50.0), (float)(row*120.0 + 95.0),
                                        95.0f, FontStyle.plainBody12Alt, 1, device, device.getDisplayName());
        graphicsObjects.add(labelString);
  
        ++column;
        if (column >= columnMax)
        {
          column = 0;
          ++row;
        }
      }
    }
    // The new root symbol collects every object built above and is applied to this context, taking
    // the place of what was cleared and released at the start.
    rootSymbol = new Symbol(graphicsObjects);
    rootSymbol.applyTo(this, true);
  }


  // bar whose filled height shows a fraction between 0 and 1
  private DObject createLevelBar(double x, double y, double w, double h, double value)
  {
    DShape  shape;
    Symbol  symbol;

    // NaN and values outside 0..1 are drawn as a full bar.
    if ((Double.isNaN(value)) || (value < 0.0) || (value > 1.0))
      value = 1.0;
    // The fill is anchored at the bottom of the h-tall box: value 0.25 with h 80 gives a 20-high
    // rectangle starting at y 60; values above 0.95 get the full-bar paint.
    shape = new DShape(new Rectangle2D.Double(0.0, h * (1.0 - value), w, h * value),
                       (value > 0.95) ? PaintStyle.barFull : PaintStyle.barPartial);
    symbol = new Symbol(shape);
    return new DObject(x, y, symbol, RenderRule.identityRule);
  }
  

  @Override
  public boolean handleEvent(DeviceEvent event)
  {
    // The grouped event types only need a relayout and repaint, type 5 also refits the zoom, and
    // every other type goes to the base class.
    switch (event.getType())
    {
      case 4:
      case 6:
      case 9:
      case 11:
      case 34:
      case 39:
        layoutDevices();
        repaintView();
        return true;
      case 5:
        {
          ZoomPanel panel;
          layoutDevices();
          // getView may return null, in which case only the layout is redone.
          panel = getView();
          if (panel != null)
            panel.zoomToFit();
        }
        return true;
      default:
        return super.handleEvent(event);
    }
  }


  @Override
  public EventType2 getEventType()
  { return DeviceEvent.dispatcher; }


  // ======================================================================================
  // -------------------------------------
  // pulldown menu

  private void createSortMenu()
  {
    Comparator  comparator;
    ButtonGroup buttonGroup;

    // The menu starts with only the local discovery item; menuSelected replaces its contents each
    // time it opens.
    directoryMenu   = new JMenu(Toolbox.getString("DVG_DIR_MENU_TITLE"));
    directoryMenu.add(discoverLocalItem);
    directoryMenu.addMenuListener(this);
    // sort submenu
    comparator = Directory.getSortComparator();
    sortMenu = new JMenu(Toolbox.getString("MENU_SORT"));
    // The ButtonGroup lets only one sort item be selected at a time. The initial selection is the
    // item whose Device comparator is identical (==) to the current one; if none matches, none is
    // selected. Every action command starts with "sort", which actionPerformed relies on.
    buttonGroup = new ButtonGroup();
    sortNoneItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NONE"));
    buttonGroup.add(sortNoneItem);
    if (comparator == Device.FIRMWARE_ORDER)
      sortNoneItem.setSelected(true);
    sortNoneItem.setActionCommand("sort-none");
    sortNoneItem.addActionListener(this);
    sortMenu.add(sortNoneItem);
    sortNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_NAME"));
    buttonGroup.add(sortNameItem);
    if (comparator == Device.NAME_ORDER)
      sortNameItem.setSelected(true);
    sortNameItem.setActionCommand("sort-name");
    sortNameItem.addActionListener(this);
    sortMenu.add(sortNameItem);
    sortIpItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_IP"));
    buttonGroup.add(sortIpItem);
    if (comparator == Device.ADDRESS_ORDER)
      sortIpItem.setSelected(true);
    sortIpItem.setActionCommand("sort-ip");
    sortIpItem.addActionListener(this);
    sortMenu.add(sortIpItem);
    sortMacItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_MAC"));
    buttonGroup.add(sortMacItem);
    if (comparator == Device.SERIAL_ORDER)
      sortMacItem.setSelected(true);
    sortMacItem.setActionCommand("sort-mac");
    sortMacItem.addActionListener(this);
    sortMenu.add(sortMacItem);
    sortGroupItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_GROUP"));
    buttonGroup.add(sortGroupItem);
    if (comparator == Device.GROUP_ORDER)
      sortGroupItem.setSelected(true);
    sortGroupItem.setActionCommand("sort-group");
    sortGroupItem.addActionListener(this);
    sortMenu.add(sortGroupItem);
    sortTypeItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_TYPE"));
    buttonGroup.add(sortTypeItem);
    if (comparator == Device.TYPE_ORDER)
      sortTypeItem.setSelected(true);
    sortTypeItem.setActionCommand("sort-type");
    sortTypeItem.addActionListener(this);
    sortMenu.add(sortTypeItem);
    sortPanelNameItem = new JRadioButtonMenuItem(Toolbox.getString("MENU_SORT_BY_PANEL_NAME"));
    buttonGroup.add(sortPanelNameItem);
    if (comparator == Device.PANEL_ORDER)
      sortPanelNameItem.setSelected(true);
    sortPanelNameItem.setActionCommand("sort-panel-name");
    sortPanelNameItem.addActionListener(this);
    sortMenu.add(sortPanelNameItem);
  }

  
  // ----------------------------------------
  
  @Override
  public JMenu getMenu()
  { return directoryMenu; }


  @Override
  public void menuCanceled(MenuEvent event) {}


  @Override
  public void menuDeselected(MenuEvent event) {}

  
  @Override
  public void menuSelected(MenuEvent event)
  {
    JMenu deviceMenu;
    boolean hasDirectory;

    // Rebuilt on every open so capability checks, discovery state, directory emptiness and the
    // recent-file list are current; sortMenu is the one submenu kept across rebuilds, so its radio
    // selection survives.
    directoryMenu.removeAll();
    directoryMenu.add(new DiscSetupMenuItem(getFrame()));
    if (!AddressUtils.isDiscovering())
    	directoryMenu.add(discoverLocalItem);
    directoryMenu.add(new DiscoverByIpMenuItem(getFrame()));
    directoryMenu.add(createFileMenu());
    deviceMenu = new JMenu(Toolbox.getString("MENU_DIR_DISC_USB"));
    deviceMenu.add(new DiscoverUsbLocalMenuItem());
    deviceMenu.add(new DiscoverUsbByIpMenuItem(getFrame()));
    deviceMenu.add(new DiscoverUsbAllMenuItem());
    directoryMenu.add(deviceMenu);
    deviceMenu = new JMenu(Toolbox.getString("MENU_DIR_DISC_SERIAL"));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.DRIVE_PL));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.ODE2));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.ODP));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.YASKAWA_F7));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.DRIVE_JLX));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.DRIVE_E, Toolbox.getString("TYPE_DRIVE_ERPL")));
    deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.DRIVE_E));
    if (Capabilities.isDemoModeActive())
      deviceMenu.add(new ConnectDeviceMenuItem(getFrame(), DeviceType.MC));
    directoryMenu.add(deviceMenu);
    if (Capabilities.isDemoModeActive())
      directoryMenu.add(new DiscoverBleMenuItem(getFrame()));
    directoryMenu.addSeparator();

    if (Capabilities.isEngineerOrAbove())
    {
      directoryMenu.add(new SystemMenuItem(getFrame()));
      directoryMenu.add(new ImportFileMenuItem(getFrame()));
      directoryMenu.addSeparator();
    }
    // A fresh list-mode check item, bound to this view, is created on every open.
    asListItem = new DeviceDirAsListMenuItem(this);
    directoryMenu.add(asListItem);
    directoryMenu.add(sortMenu);
    directoryMenu.addSeparator();
    deviceMenu = new JMenu(Toolbox.getString("MENU_DIR_DISC_GROUP"));
    // True when Directory holds at least one device; passed to every directory-wide item below.
    hasDirectory = !Directory.isEmpty();
    // Sections are added per capability level and each ends with a separator, so a user holding
    // several levels sees each section in turn.
    if (Capabilities.isOperatorOrAbove())
    {
      deviceMenu.add(new GroupMenuItemA(getFrame(), hasDirectory));
      deviceMenu.add(new GroupMenuItemB(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new UnlockDirectoryMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new DirLockMenuItem(hasDirectory));
      deviceMenu.add(new SetPasswordAllMenuItem(getFrame(),hasDirectory));
      deviceMenu.add(new ClearAllPasswordsMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
    }
    if (Capabilities.isEngineerOrAbove())
    {
      deviceMenu.add(new SetGroupAllMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new SetBorderAllMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new SetUserAttributesMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
    }
    if (Capabilities.isFullAccess())
    {
      deviceMenu.add(new SetPanelNameAllMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new SetPanelPasswordAllMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
    }
    if (Capabilities.isEngineerOrAbove())
    {
      deviceMenu.add(new GroupEngineerMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new GroupEngineerExtraMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new ImportRecipeCsvMenuItem(hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new ShowAllLogsMenuItem(hasDirectory));
      if (Capabilities.isDebugEnabled())
        deviceMenu.add(new ClearAllLogsMenuItem(hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new LoadAllFirmwareMenuItem(getFrame(), hasDirectory));
      deviceMenu.add(new LoadAllDeviceSoftwareMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new ConnectionListMenuItem(hasDirectory));
      deviceMenu.add(new CommitAllChangesAction(hasDirectory));
    }
    if (Capabilities.hasDemoCapability())
    {
      deviceMenu.addSeparator();
      deviceMenu.add(new ClearPtpPriorityMenuItem(getFrame(), hasDirectory));
      deviceMenu.addSeparator();
      deviceMenu.add(new StartSoakTestMenuItem(hasDirectory));
      deviceMenu.add(new StopSoakTestMenuItem(hasDirectory));
    }
    directoryMenu.add(deviceMenu);
    directoryMenu.add(new ViewMenuItem(hasDirectory)); 
    directoryMenu.addSeparator();
    directoryMenu.add(new CreateDiscoveryMenuItem(getFrame(), hasDirectory));
    directoryMenu.add(new CopyDiscoverySetAction(getFrame(), hasDirectory));
  }


  // -----------------------------------

  public void refresh()
  {
    ZoomPanel panel;
    // Same path as the type-5 event: rebuild, then zoom to fit when getView returns a panel.
    layoutDevices();
    panel = getView();
    if (panel != null)
      panel.zoomToFit();
  }


  @Override
  public void actionPerformed(ActionEvent event)
  {
    String  command;

    command = event.getActionCommand();
    // Sort commands are stored under the Directory-sort preference before the relayout; any other
    // command is an error and throws.
    if (command.startsWith("sort"))
    {
      Toolbox.prefs.put("Directory-sort", command);
      layoutDevices();
      repaintView();
      return;
    }
    throw new RuntimeException("unhandled Action command in DDirectory: " + command);
  }


  // --------------------------------------------------------------------------
  // recent file menu

  public static void addRecentFile(File file)
  {
    // Ignores null, missing and already listed files (File.equals compares paths); at the cap the
    // oldest entries at the front are dropped, so adding an eleventh file leaves ten.
    if ((file != null) && (file.exists()) && (!recentFiles.contains(file)))
    {
      while (recentFiles.size() >= 10)
        recentFiles.remove(0);
      recentFiles.add(file);
    }
  }


  public static void saveRecentFiles()
  {
    StringBuffer  buf;
    Iterator      iter;

    // Paths are canonicalised and joined with tabs, the format the static loader splits on; a path
    // that fails to canonicalise is logged and skipped.
    buf = new StringBuffer();
    iter = recentFiles.iterator();
    while (iter.hasNext())
    {
      File  file;

      file = (File)iter.next();
      try
      {
        buf.append(file.getCanonicalPath());
        if (iter.hasNext())
          buf.append("\t");
      }
      catch (Exception e)
      {
        Toolbox.logException(e);
      }
    }
    Toolbox.prefs.put("recent-directory-files", buf.toString());
  }


  private JMenu createFileMenu()
  {
    JMenu fileMenu;

    fileMenu  = new JMenu(Toolbox.getString("MENU_DIR_DISC_FILE"));
    // The file chooser comes first, then, if any recent files exist, a separator and one item per
    // file in list order, oldest first.
    fileMenu.add(new ChooseDiscoveryFileMenuItem(getFrame()));
    if (!recentFiles.isEmpty())
    {
      Iterator    iter;

      fileMenu.addSeparator();
      iter = recentFiles.iterator();
      while (iter.hasNext())
        fileMenu.add(new OpenFileMenuItem((File)iter.next()));
    }
    return fileMenu;
  }
  
}
