package com.briririx.savvy.ui;

import com.briririx.savvy.DocumentFileFilter;
import com.briririx.savvy.ImageFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.AppSettings;
import com.briririx.savvy.CartManager;
import com.briririx.savvy.OperatingSystem;
import com.briririx.savvy.RecentFile;
import com.briririx.savvy.RecentFilesStore;
import com.briririx.savvy.connections.CanvasElement;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.DrawTool;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SelectTool;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Orientation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import lombok.SneakyThrows;

import org.w3c.dom.Document;

public abstract class AbstractFrame extends JFrame implements ActionListener, MenuListener
{
  public static final DecimalFormat decimalFormat = new DecimalFormat("###0.0");

  public static final int menuShortcutKeyMask
          = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

  private static final Dimension boxSize
          = new Dimension(200, 20);

  private static final Insets boxInsets
          = new Insets(0, 20, 0, 20);

  // GUI components
  protected ValueBinding glassPane = null;
  protected SidePanelSplitPane splitPane = null;
  protected PagedDocumentView view = null;
  protected NavigationBar navArrows;
  protected JLabel statusLabel;

  /* File menu items
  ---------------------------------------------------------------------------*/
  protected JMenuBar menuBar = new JMenuBar();
  protected JMenu fileMenu = null;
  protected JMenu viewMenu = null;
  protected JMenu extraMenu = null;
  protected JMenu commerceMenu = null;
  protected JMenu helpMenu = null;

  protected JMenu capabilityMenu = new JMenu();
  protected JMenu adminMenu = new JMenu();
  protected JMenuItem directoryItem = null;
  protected JMenuItem panelItem = null;
  protected JMenuItem connectionsItem = null;
  protected JMenuItem openItem = null;
  protected JMenu recentMenu = new JMenu();

  protected JMenu utilitiesMenu = new JMenu();

  protected JMenu demoMenu = new JMenu();

  protected JMenuItem utilityItem = null;

  protected JMenu exportMenu = new JMenu();

  protected JMenuItem dataToolItem = null;

  protected JMenuItem scriptToolItem = null;

  // more file menu items:
  // separator
  protected JMenuItem saveItem = null;
  protected JMenuItem saveAsItem = null;
  // separator
  protected JMenuItem printItem = null;
  protected JMenuItem printPreviewItem = null;
  protected JMenuItem saveImageItem = null;

  /* Commerce menu items
    ---------------------------------------------------------------------------*/
  protected JMenuItem registerItem = null;
  protected JMenuItem buyItem = null;

  // parent document used by the Up action
  protected HistoryEntry currentEntry = null;

  // optional File submenus
  private JMenu editDvgMenu = null;
  private JMenu ecommerceMenu = null;
  private JMenu factoryMenu = null;
  private JMenu debugMenu = null;


  private static final Icon emptyIcon = Toolbox.getIcon("empty.gif");
  private static final Icon fullIcon = Toolbox.getIcon("full.gif");

  /* Navigation history of this frame
  ---------------------------------------------------------------------------*/
  protected ArrayList history = new ArrayList();
  protected int historyIndex = 0;

  // -------------------------------------------------------------------------------------
  // CONSTRUCTORS
  // -------------------------------------------------------------------------------------

  public AbstractFrame()
  {
    this(null);
  }

  public AbstractFrame(Rectangle rect)
  {
    setTitle("");

    WindowManager wm = WindowManager.getInstance();
    addWindowListener(wm);
    addComponentListener(wm);
    // Closing is left to the window listener, and requestClose fires WINDOW_CLOSING only after
    // canClose agrees. Any other close operation would bypass the editor's veto.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // closing is left to the window listener
    setIconImage(Toolbox.getIcon("wrench.jpg").getImage());
    // A null rect means the window manager picks the bounds. The no-argument constructor always
    // takes this path.
    setBounds(rect != null ? rect : wm.getNewFrameBounds());

    // content pane
    JPanel cPane = (JPanel) getContentPane();
    cPane.setOpaque(true);

    // glass pane for popups
    glassPane = new ValueBinding(this);
    setGlassPane(glassPane);

    view = new PagedDocumentView(this);
    cPane.add(view, BorderLayout.CENTER);

    // add our menu bar
    setJMenuBar(menuBar);
    fileMenu = createFileMenu();
    fileMenu.addMenuListener(this);
    viewMenu = wm.createWindowMenu(view.getWindowMenuTarget());
    viewMenu.addMenuListener(this);
    commerceMenu = createCommerceMenu();
    commerceMenu.addMenuListener(this);
    helpMenu = createHelpMenu();

    // no menus are shown in this mode
    if (!AppSettings.isMenuBarHidden())
    {
      menuBar.add(fileMenu);
      menuBar.add(viewMenu);
      menuBar.add(commerceMenu);
      menuBar.add(helpMenu);
    }

    // status label and navigation arrows
    statusLabel = new JLabel("");
    statusLabel.setForeground(PopupUtil.COLOR_NEAR_BLACK);
    navArrows = new NavigationBar(this, statusLabel, Toolbox.prefs.getBoolean("nav-arrows-alt", false));
    // The navigation bar is placed per platform: above the view on macOS, and in the menu bar
    // elsewhere. On Windows, the arrows-first preference chooses its side.
    if (OperatingSystem.isMacOs())
      getContentPane().add(navArrows, BorderLayout.NORTH);
    else if (OperatingSystem.isWindows())
    {
      boolean first = Toolbox.prefs.getBoolean("arrows-first", false);
      menuBar.add(navArrows, first ? BorderLayout.WEST : BorderLayout.EAST);
    }
    else
      menuBar.add(navArrows);
  }

  /**
   * Returns a descriptive name for this DVG frame.
   */
  public String toString()
  {
    return "AbstractFrame: " + (view == null ? "empty" : view.toString());
  }

  /*----------------------------------------------------------------------------
   METHODS
   ---------------------------------------------------------------------------*/

  protected void setExtraMenu(JMenu m)
  {
    // When the menu bar is hidden, the extra menu is not installed, and extraMenu keeps its old
    // value.
    if (AppSettings.isMenuBarHidden()) return;

    // On macOS the File menu and the navigation bar stay put. The view, commerce and help menus
    // are removed and appended again so that they follow the extra menu.
    if (OperatingSystem.isMacOs())
    {
      // File menu stays in place. Extra menu goes in before the view,
      // commerce and help menus.
      if (extraMenu != null) menuBar.remove(extraMenu);
      extraMenu = m;
      if (extraMenu != null)
      {
        menuBar.remove(helpMenu);
        menuBar.remove(commerceMenu);
        menuBar.remove(viewMenu);
        menuBar.add(extraMenu);
        menuBar.add(viewMenu);
        menuBar.add(commerceMenu);
        menuBar.add(helpMenu);
      }
    }

    else
    {
      // rebuild the whole menu bar in order
      menuBar.removeAll();
      menuBar.add(fileMenu);
      extraMenu = m;
      if (extraMenu != null)
        menuBar.add(extraMenu);
      menuBar.add(viewMenu);
      menuBar.add(commerceMenu);
      menuBar.add(helpMenu);
      menuBar.add(navArrows, BorderLayout.EAST);

      setJMenuBar(menuBar);
    }
  }

  /*===========================================================================
   PUBLIC METHODS
   ==========================================================================*/

  /**
   * Provides a component to be displayed in the left half of the window. To
   * remove the side panel, use <code>setSidePanel(null)</code>.
   */
  public void setSidePanel(JComponent comp)
  {
    // Removing a side panel that is not present does nothing. Replacing one builds a fresh split
    // pane around the same view.
    if (comp == null)
    {
      // Remove the side panel.
      if (splitPane != null)
      {
        getContentPane().remove(splitPane);
        splitPane = null;
        view.setBorder(null);
        getContentPane().add(view);
        validate();
      }
    }
    else
    {
      // Add the side panel.
      if (splitPane == null)
      {
        getContentPane().remove(view);
        view.setBorder(BorderFactory.createEtchedBorder());
      }
      else
        getContentPane().remove(splitPane);

      splitPane = new SidePanelSplitPane(comp, view);
      getContentPane().add(splitPane);
      validate();
    }
  }

  public int getDividerLocation()
  {
    // -1 means there is no side panel, because no divider exists.
    if (splitPane == null)
      return -1;

    return splitPane.getDividerLocation();
  }

  public void setDividerLocation(int d)
  {
    if (splitPane != null)
      splitPane.setDividerLocation(d);
  }

  /*
  Passes the nav-arrows-alt preference on to the navigation arrows.
  */
  public void updateNavArrows()
  {
    navArrows.setAlternateArrows(Toolbox.prefs.getBoolean("nav-arrows-alt", false));
  }

  public void setNavTitle(String s)
  {
    navArrows.setTitle(s);
  }

  public NavigationBar getNavArrows()
  {
    return navArrows;
  }

  public void setWaitCursor(boolean busy)
  {
    if (busy)
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    else
      setCursor(Cursor.getDefaultCursor());
  }

  /**
  Returns false if the current editor vetoes closing.
  */
  public boolean canClose()
  {
    // Open popups are closed before the editor is asked whether it may close.
    if (isGlassVisible()) showGlassPane(); // close popups if any are open
    SelectTool e = getCurrentEditor();
    return (e == null || e.confirmClose());
  }

  public PagedDocumentView getView()
  {
    return view;
  }

  /**
  Returns the current document if it is an editor, else null.
  */
  SelectTool getCurrentEditor()
  {
    if (view == null) return null;
    RenderContext rc = view.getRenderContext();
    // Only a SelectTool can veto closing. Any other document, or no document at all, always allows
    // it.
    if (rc == null || !(rc instanceof SelectTool))
      return null;
    else
      return (SelectTool) rc;
  }

  /*
  Closes the frame if canClose() allows it.
  */
  public void requestClose()
  {
    if (canClose())
    {
      // fake a WindowClosing event to fire the frame listener.
      processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }
  }

  /**
  * Releases the view before disposing of the frame.
  */
  public void dispose()
  {
    view.release();
    remove(menuBar);
    super.dispose();
  }

  /**
  * Updates the coordinate display in the status bar. If the point is undefined
  * (NaN), then erases the coordinate display.
  */
  void updateCoordinates(double x, double y)
  {
    String coordStr = "";
    // A NaN x clears the display, and y is not checked. Coordinates appear only if the document
    // reports that it shows them.
    if (hasStatusInfo() && !Double.isNaN(x))
      coordStr = decimalFormat.format(x) + ", " + decimalFormat.format(y) + "  ";
    statusLabel.setText(coordStr);
  }

  boolean hasStatusInfo()
  {
    RenderContext rc = getCurrentDocument();
    return (rc != null && rc.showsCoordinates());
  }

  /**
  Returns the RenderContext shown in the view, or null.
  */
  public RenderContext getCurrentDocument()
  {
    if (view != null)
      return view.getRenderContext();
    else
      return null;
  }

  /**
  Returns true if the glass pane is currently visible.
  */
  boolean isGlassVisible()
  {
    return glassPane.isVisible();
  }

  void showGlassPane()
  {
    glassPane.closePopups();
  }

  /**
   * Overlays a popup on the given entity.
   *
   * @param rc       The RenderContext calling this function.
   * @param fs       The element over which the popup should appear.
   * @param entityEx The bounds of the entity in the view.
   * @param dir      Not used.
   * @param isLarge  True for a large window, false for a summary popup.
   */
  public void showPopup(RenderContext rc, CanvasElement fs, Rectangle entityEx,
                        Orientation dir, boolean isLarge)
  {
    // fs decides the popup. A null result means no popup, and nothing is added.
    PopupWindow pw = isLarge ? fs.createLargePopup(rc, glassPane) : fs.createPopup(rc, glassPane);
    if (pw != null)
    {
      Dimension pSize = pw.getSize();

      // If it won't fit above or below on either side, then we have to juggle
      // to find a place to put it.
      PopupPlacement pPlace = placeAbove(entityEx, pSize);
      if (!fitsInView(pPlace))
      {
        pPlace = placeBelow(entityEx, pSize);
        if (!fitsInView(pPlace))
        {
          pPlace = placeAboveLeft(entityEx, pSize);
          if (!fitsInView(pPlace))
          {
            pPlace = placeBelowLeft(entityEx, pSize);
            if (!fitsInView(pPlace))
            {
              pPlace = placeBestFit(entityEx, pSize);
            }
          }
        }
      }

      // make pPlace relative to the GlassPane;
      Point pt = getViewOrigin();
      pPlace.x += pt.x;
      pPlace.y += pt.y;

      PlacedPopup pwEx = new PlacedPopup(pw, pPlace);
      glassPane.addPopup(pwEx, fs);
      pw.activate();
    }
  }

  // returns the location of the View's top-left (0,0) point relative to
  // the root pane, skipping layered panes.
  private Point getViewOrigin()
  {
    Point pt = view.getLocation();
    // Layered-pane offsets are skipped while walking up to the root pane. The loop assumes the
    // view sits below a JRootPane, because otherwise c becomes null and the instanceof test never
    // ends the loop.
    for (Container c = view.getParent(); !(c instanceof JRootPane); c = c.getParent())
    {
      if (!(c instanceof JLayeredPane))
      {
        Point x = c.getLocation();
        pt.translate(x.x, x.y);
      }
    }
    return pt;
  }

  private PopupPlacement placeAbove(Rectangle entity, Dimension popupSize)
  {
    PopupPlacement pr = new PopupPlacement();
    // 10 px is added to each dimension for the border, and 20 px more in height for the arrow. For
    // example, a 100x50 popup takes up 110x80.
    pr.width = popupSize.width + 10;
    pr.height = popupSize.height + 10 + 20; // border + arrow
    // The popup starts at the entity's horizontal centre. For example, an entity at x=40 with
    // width 30 gives x=55, and anchor 0 marks the arrow as pointing down from above.
    pr.x = entity.x + (int) (0.5 * entity.width);
    pr.y = entity.y - pr.height;
    pr.anchor = 0;

    return pr;
  }

  private PopupPlacement placeBelow(Rectangle entity, Dimension popupSize)
  {
    PopupPlacement pr = new PopupPlacement();
    pr.width = popupSize.width + 10;
    pr.height = popupSize.height + 10 + 20; // border + arrow
    pr.x = entity.x + (int) (0.5 * entity.width);
    pr.y = entity.y + entity.height;
    pr.anchor = 1;

    return pr;
  }

  private PopupPlacement placeAboveLeft(Rectangle entity, Dimension popupSize)
  {
    PopupPlacement pr = new PopupPlacement();
    pr.width = popupSize.width + 10;
    pr.height = popupSize.height + 10 + 20; // border + arrow
    // The left variants shift left by the popup width without the border. With x=55 and a 100 px
    // popup, they start at -45, so they fit only when the entity is far enough right.
    pr.x = entity.x + (int) (0.5 * entity.width) - popupSize.width;
    pr.y = entity.y - pr.height;
    pr.anchor = 2;

    return pr;
  }

  private PopupPlacement placeBelowLeft(Rectangle entity, Dimension popupSize)
  {
    PopupPlacement pr = new PopupPlacement();
    pr.width = popupSize.width + 10;
    pr.height = popupSize.height + 10 + 20; // border + arrow
    pr.x = entity.x + (int) (0.5 * entity.width) - popupSize.width;
    pr.y = entity.y + entity.height;
    pr.anchor = 3;

    return pr;
  }

  // called only as a last resort; pushes the popup inside the view edges,
  // even if it then covers the target object.
  private PopupPlacement placeBestFit(Rectangle entity, Dimension popupSize)
  {
    // These names describe the quadrant tests: the right half of the view is judged by the
    // entity's centre x, and the lower half by its centre y. Both flags are computed before
    // branching.
    boolean isInLowerRight
            = entity.x + (int) (0.5 * entity.width) > view.getWidth() / 2;
    boolean isInLowerLeft
            = entity.y + (int) (0.5 * entity.height) > view.getHeight() / 2;

    PopupPlacement place;
    if (isInLowerLeft & isInLowerRight)
    {
      place = placeAboveLeft(entity, popupSize);
      // Only the edges the chosen side can cross are clamped. A popup larger than the view may
      // still go past the opposite edge.
      if (place.x + place.width > view.getWidth()) // scoot inside right edge
        place.x = view.getWidth() - place.width;
      if (place.y < 0) // scoot inside top edge
        place.y = 0;
    }

    else if (isInLowerRight)
    {
      place = placeBelowLeft(entity, popupSize);
      if (place.x + place.width > view.getWidth()) // scoot inside right edge
        place.x = view.getWidth() - place.width;
      if (place.y + place.height > view.getHeight()) // scoot inside lower edge
        place.y = view.getHeight() - place.height;
    }

    else if (isInLowerLeft)
    {
      place = placeAbove(entity, popupSize);
      if (place.x < 0) // scoot inside left edge
        place.x = 0;
      if (place.y < 0) // scoot inside top edge
        place.y = 0;
    }

    else
    {
      place = placeBelow(entity, popupSize);
      if (place.x < 0) // scoot inside left edge
        place.x = 0;
      if (place.y + place.height > view.getHeight()) // scoot inside lower edge
        place.y = view.getHeight() - place.height;
    }

    return place;
  }

  /**
  * Returns true if the placement lies wholly inside the view.
  */
  private boolean fitsInView(PopupPlacement prSub)
  {
    return (prSub.x >= 0 && prSub.y >= 0 &&
            (prSub.x + prSub.width) <= view.getWidth() &&
            (prSub.y + prSub.height) <= view.getHeight());
  }

  /**
  * Opens a new document from a resource location.
  *
  * @param docEx The resource name.
  * @param dc    The device context of a panel view, else null.
  */
  public void openResource(String docEx, DeviceContext dc)
  {
    try
    {
      openUrl(Toolbox.getResourceUrl(docEx), dc);
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
  }

  /**
   * Opens a new document from a URL, unless closing the current one is vetoed.
   *
   * @param dc The device context of a panel view, else null.
   */
  public void openUrl(URL url, DeviceContext dc)
  {
    try
    {
      if (canClose()) // return from this method if user vetoes
        loadDocument(url, dc);
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
  }

  private void loadDocument(URL url, DeviceContext dc)
  {
    // The outgoing document's view state is saved before loading, so goBack can restore its scroll
    // position and zoom. The new entry is pushed only after a successful load, because an
    // exception here skips pushHistory.
    saveViewState();
    setWaitCursor(true);
    loadUrl(url, dc);
    view.showHome();
    setWaitCursor(false);
    pushHistory(url, dc);
  }

  protected void loadUrl(URL url, DeviceContext dc)
  {
    loadFromUrl(url, dc, false);
  }

  /**
   * Loads the drawing from the URL and installs its RenderContext in the
   * window's view. noCache is passed on to the document loader.
   */
  @SneakyThrows
  protected void loadFromUrl(URL url, DeviceContext dc, boolean noCache)
  {
    if (url != null)
    {
      navArrows.clearTitle();

      Document dom = RecentFilesStore.loadDocument(url, noCache);

      // Make sure this is a Savvy DVG file!
      String rootName = dom.getLastChild().getNodeName();
      if (!rootName.equals("com.bardac.dvg"))
        throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + rootName);

      // The new RenderContext is installed before the title, extra menu and parent entry are read
      // from it, because each of those depends on rc.
      RenderContext rc = RenderContext.create(dom, dc, url, view);
      view.setRenderContext(rc);

      setSource(rc.getSource());

      // extra menu, if any
      setExtraMenu(rc.getExtraMenu());
      view.repaint();

      // The title is cleared and then set from rc. A document without a nav title therefore leaves
      // the bar blank, not showing the previous title.
      navArrows.setTitle("");
      // currentEntry is the target of goUp. A null value disables opening a parent.
      currentEntry = rc.getParentEntry();

      navArrows.setTitle(rc.getNavTitle());

      String wtitle;
      if (dc != null && dc.hasDevice())
        // prefix the title with the device name
        wtitle = dc.getDevice().getName() + " / " + rc.getTitle();
      else
        wtitle = rc.getTitle();
      setTitle(wtitle);

      // ensure cursor arrows will operate without extra click
      view.requestFocus();
    }
  }

  public void setSource(CanvasElement source)
  {
    if (view != null)
      view.setSource(source);
  }

  /*
	Changes the window title, the navigation title, the view cursor and the
	loading indicator.
	*/
  public void updateStatusBar(String wTitle, String status, Cursor cursor, boolean isLoading)
  {
    setTitle(wTitle);
    navArrows.setTitle(status);
    if (view != null) view.setCursor(cursor);
    navArrows.setLoading(isLoading);
  }

  /*----------------------------------------------------------------------------
   CREATE MENU ITEMS for the window's actual menubar
   ---------------------------------------------------------------------------*/

  protected JMenu createFileMenu()
  {
    JMenu menu = new JMenu(Toolbox.getString("FILE"));
    WindowManager wm = WindowManager.getInstance();

    JMenuItem viewerItem = new JMenuItem(Toolbox.getString("NEW_VIEWER"));
    viewerItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, menuShortcutKeyMask));
    viewerItem.setActionCommand("viewer");
    viewerItem.addActionListener(wm);
    menu.add(viewerItem);
    menu.addSeparator();

    directoryItem = new JMenuItem(Toolbox.getString("DIRECTORY"));
    directoryItem.setActionCommand("open_dir");
    directoryItem.addActionListener(this);
    menu.add(directoryItem);

    panelItem = new JMenuItem(Toolbox.getString("PANEL"));
    panelItem.setActionCommand("open_panel");
    panelItem.addActionListener(this);
    menu.add(panelItem);

    connectionsItem = new JMenuItem(Toolbox.getString("CONNECTIONS"));
    connectionsItem.setActionCommand("open_conn");
    connectionsItem.addActionListener(this);
    menu.add(connectionsItem);

    openItem = new JMenuItem(Toolbox.getString("OPEN"));
    openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, menuShortcutKeyMask));
    openItem.setActionCommand("open_file");
    openItem.addActionListener(this);
    menu.add(openItem);

    recentMenu.setText(Toolbox.getString("OPEN_RECENT"));
    menu.add(recentMenu);

    JMenuItem closeItem = new JMenuItem(Toolbox.getString("CLOSE"));
    closeItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, menuShortcutKeyMask));
    closeItem.setActionCommand("close");
    closeItem.addActionListener(this);
    menu.add(closeItem);

    utilitiesMenu.setText(Toolbox.getString("MENU_UTILITIES"));
    utilitiesMenu.addMenuListener(this);
    utilityItem = new UtilityItem(this);
    utilitiesMenu.add(utilityItem);
    exportMenu.setText(Toolbox.getString("MENU_MARK_EXPORT_FILE"));

    ExportMarkItem m = new ExportMarkItem
            ( this
            , "standard"
            , Toolbox.getString("MENU_HINT_STD")
            );
    exportMenu.add(m);

    m = new ExportMarkItem
            ( this
            , "device-parameters-only"
            , Toolbox.getString("MENU_HINT_DEV_PARMS")
            );
    exportMenu.add(m);

    m = new ExportMarkItem
            ( this
            , "user-data-only"
            , Toolbox.getString("MENU_HINT_UDATA")
            );
    exportMenu.add(m);

    utilitiesMenu.add(exportMenu);

    dataToolItem = new DataToolItem(this);
    utilitiesMenu.add(dataToolItem);

    scriptToolItem = new ScriptToolItem(this);
    utilitiesMenu.add(scriptToolItem);

    utilitiesMenu.add(new UtilitiesActionItem());
    utilitiesMenu.add(new UtilitiesToolItem());

    if (AppSettings.isPanelEditing())
    {
      utilitiesMenu.addSeparator();
      utilitiesMenu.add(new EditorUtilityItem());
      utilitiesMenu.add(new EditorToolItem());
    }

    menu.add(utilitiesMenu);

    // separator
    menu.addSeparator();

    saveItem = new JMenuItem(Toolbox.getString("SAVE"));
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, menuShortcutKeyMask));
    saveItem.setActionCommand("save_file");
    saveItem.addActionListener(this);
    menu.add(saveItem);

    saveAsItem = new JMenuItem(Toolbox.getString("SAVE_AS"));
    saveAsItem.setActionCommand("save_file_as");
    saveAsItem.addActionListener(this);
    menu.add(saveAsItem);

    // separator
    menu.addSeparator();

    // capability
    capabilityMenu.add(new CapabilityItem(0, this));
    capabilityMenu.add(new CapabilityItem(1, this));
    capabilityMenu.add(new CapabilityItem(2, this));
    capabilityMenu.add(new CapabilityItem(3, this));
    menu.add(capabilityMenu);

    // user admin sub-menu
    adminMenu.setText(Toolbox.getString("ADMIN"));
    adminMenu.add(new AdminUserItem());
    adminMenu.add(new AdminSettingsItem());
    adminMenu.addSeparator();
    adminMenu.add(new AdminCapabilityItem(0, this));
    adminMenu.add(new AdminCapabilityItem(1, this));
    adminMenu.add(new AdminCapabilityItem(2, this));
    adminMenu.add(new AdminCapabilityItem(3, this));
    menu.add(adminMenu);

    demoMenu.setText(Toolbox.getString("MENU_DEMO"));
    if (AppSettings.isDemoSelectable())
    {
      demoMenu.setIcon(Toolbox.getIcon("factory.gif"));
      demoMenu.add(new DemoModeItem("Off", 0));
      demoMenu.add(new DemoModeItem("Standard", 1));
      demoMenu.add(new DemoModeItem("SFD", 2));
    }
    else
      demoMenu.add(new DemoItem());

    demoMenu.addSeparator();

    demoMenu.add(new DemoActionItem());
    demoMenu.add(new DemoToolItem());

    menu.add(demoMenu);

    // add edit DVG tool options
    if (AppSettings.isDvgEditing())
    {
      editDvgMenu = new JMenu("Edit DVG");
      editDvgMenu.setIcon(Toolbox.getIcon("edit.gif"));

      JMenuItem editorItem = new JMenuItem(Toolbox.getString("NEW_EDITOR"));
      editorItem.setActionCommand("editor");
      editorItem.addActionListener(wm);
      editorItem.setIcon(Toolbox.getIcon("edit.gif"));
      editDvgMenu.add(editorItem);
      editDvgMenu.add(new DvgToolItem());
      menu.add(editDvgMenu);

      editDvgMenu.addSeparator();
      editDvgMenu.add(new DvgFrameToolItem(this));
    }

    // add E-Commerce options
    if (AppSettings.isEcommerceEnabled())
    {
      ecommerceMenu = new JMenu("E-Commerce");
      ecommerceMenu.setIcon(Toolbox.getIcon("ecomm.gif"));
      ecommerceMenu.add(new DownloadItem());
      ecommerceMenu.add(new ReadMessageItem());
      ecommerceMenu.add(new ReplyToGroupItem());
      ecommerceMenu.add(new SendMessageItem());
      ecommerceMenu.add(new ForwardMessageItem());
      ecommerceMenu.addSeparator();
      ecommerceMenu.add(new FocusPollItem(99.));
      ecommerceMenu.add(new SetRegistrationItem());
      ecommerceMenu.add(new EndorsementsItem());
      ecommerceMenu.add(new CommerceDirectoryItem());
      ecommerceMenu.add(new InboxItem());
      ecommerceMenu.add(new DeleteOldRecordsItem());
      ecommerceMenu.add(new ResetMailItem());
      ecommerceMenu.addSeparator();
      ecommerceMenu.add(new ServerDiagnosticItem());
      ecommerceMenu.addSeparator();
      ecommerceMenu.add(new EcommerceToolItem());
      ecommerceMenu.add(new PaymentGatewayItem());
      menu.add(ecommerceMenu);
    }

    // add factory options
    if (AppSettings.isFactoryEnabled())
    {
      factoryMenu = new JMenu("Factory");
      factoryMenu.setIcon(Toolbox.getIcon("factory.gif"));

      factoryMenu.add(new MaskImportItem());
      factoryMenu.add(new FactoryDataItem());

      if (AppSettings.isFactoryExtraEnabled())
        factoryMenu.add(new FactoryExtraItem());

      if (AppSettings.isFactorySetupEnabled())
        factoryMenu.add(new FactorySetupItem());

      menu.add(factoryMenu);
    }

    // add debugging options
    if (AppSettings.isDebugEnabled())
    {
      debugMenu = new JMenu("Debug");
      debugMenu.setIcon(Toolbox.getIcon("debug.gif"));

      debugMenu.add(new DebugInfoItem());
      debugMenu.add(new ParseGroupsItem());
      debugMenu.add(new DebugDumpItem());
      debugMenu.add(new DebugDeviceItem());
      debugMenu.add(new DebugBlockItem());
      debugMenu.add(new ShowKeyboardItem());
      debugMenu.add(new DebugFocusItem());
      debugMenu.add(new DebugCacheItem());
      debugMenu.add(new DebugLogItem());
      debugMenu.add(new DebugMemoryItem());
      debugMenu.add(new ConfigureEditorItem());
      debugMenu.add(new DebugPanelItem());
      debugMenu.add(new DebugThreadItem());
      debugMenu.add(new DebugTimingItem());
      debugMenu.add(new DebugViewItem(this));
      debugMenu.add(new DebugFrameItem(this));
      debugMenu.add(new DebugNetworkItem());
      debugMenu.add(new DebugConnectionsItem(this));

      menu.add(debugMenu);
    }

    /* END CONDITIONED ENTRIES */
    menu.addSeparator();

    JMenuItem pageItem = new JMenuItem(Toolbox.getString("PAGE_SETUP"));
    pageItem.setActionCommand("page-setup");
    pageItem.addActionListener(this);
    menu.add(pageItem);

    printItem = new JMenuItem(Toolbox.getString("PRINT"));
    printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, menuShortcutKeyMask));
    printItem.setActionCommand("print");
    printItem.addActionListener(this);
    menu.add(printItem);

    printPreviewItem = new JMenuItem(Toolbox.getString("PRINT_PREVIEW"));
    printPreviewItem.setActionCommand("preview");
    printPreviewItem.addActionListener(this);
    menu.add(printPreviewItem);

    saveImageItem = new JMenuItem(Toolbox.getString("SAVE_IMAGE_FILE"));
    saveImageItem.setActionCommand("toImageFile");
    saveImageItem.addActionListener(this);
    menu.add(saveImageItem);

    // Preferences
    if (!OperatingSystem.isMacOs())
    {
      menu.addSeparator();
      JMenuItem prefsItem = new JMenuItem(Toolbox.getString("PREFERENCES"));
      prefsItem.setActionCommand("prefs");
      prefsItem.addActionListener(this);
      menu.add(prefsItem);
    }

    // quit option on Win & Unix
    if (!OperatingSystem.isMacOs())
    {
      menu.addSeparator();
      JMenuItem quitItem = new JMenuItem(Toolbox.getString("EXIT"));
      quitItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, menuShortcutKeyMask));
      quitItem.setActionCommand("quit");
      quitItem.addActionListener(wm);
      menu.add(quitItem);
    }

    return menu;
  }

  protected JMenu createCommerceMenu()
  {
    JMenu menu = new JMenu(Toolbox.getString("MENU_COMMERCE"));

    registerItem = new RegisterItem();
    menu.add(registerItem);

    buyItem = new BuyItem();
    menu.add(buyItem);

    menu.addSeparator();
    menu.add(new CommerceFrameItem(this));

    menu.addSeparator();
    menu.add(new CommerceInfoItem());

    return menu;
  }

  protected JMenu createHelpMenu()
  {
    JMenu menu = new JMenu(Toolbox.getString("HELP"));

    menu.add(new HelpContentsItem());
    menu.add(new HelpPageItem(Toolbox.getString("MENU_START_SAVVY"), "start_savvy"));
    menu.add(new HelpPageItem(Toolbox.getString("MENU_FB_INDEX"), "fbe_index"));
    menu.add(new HelpGuideItem());
    menu.add(new HelpManualItem());

    menu.addSeparator();
    menu.add(new HelpFrameItem(this));
    menu.add(new HelpSupportItem());

    menu.add(new HelpUpdateItem());

    menu.addSeparator();
    menu.add(new HelpReportItem(this));
    menu.add(new HelpVersionItem());

    // add an About item for Win and Unix
    if (!OperatingSystem.isMacOs())
    {
      menu.addSeparator();
      JMenuItem aboutItem = new JMenuItem(Toolbox.getString("ABOUT"));
      aboutItem.setActionCommand("about");
      aboutItem.addActionListener(this);
      menu.add(aboutItem);
    }

    return menu;
  }

  /*
  Action handler for the frame's own menu items and navigation buttons.
  */
  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();

    // Commands are matched by exact string, except the nudge prefix. Any command not listed
    // reaches the RuntimeException at the end, so every new action command needs a branch here.
    if (cmd.equals("forward"))
    {
      goForward();
    }
    else if (cmd.equals("up"))
    {
      goUp();
    }
    else if (cmd.equals("back"))
    {
      goBack();
    }
    else if (cmd.equals("logo"))
    {
      JOptionPane.showMessageDialog(this, AppSettings.getContactMessage(),
              Toolbox.getString("DIALOG_CONTACT_TITLE"), JOptionPane.INFORMATION_MESSAGE,
              Toolbox.getIcon("wrench.jpg"));
    }

    else if (cmd.equals("alarm-button"))
    {
      RenderContext rc = getCurrentDocument();
      if (rc instanceof DrawTool)
        ((DrawTool) rc).cancelAlarm();
    }
    else if (cmd.equals("about"))
    {
      new AboutDialog();
    }
    /*-------------
    * OPEN ENTRIES
    */

    else if (cmd.equals("open_dir"))
    {
      openInNewOrCurrent("directory.dvg", e);
    }
    else if (cmd.equals("open_panel"))
    {
      // In panel-only mode, after the panel opens, the panel and page named in the preferences are
      // shown. The defaults are an empty name and page 0.
      openInNewOrCurrent("panel.dvg", e);
      /*
      In this mode, show the panel and page chosen in the preferences
      */
      if (AppSettings.isPanelOnlyMode())
      {
        RenderContext rc = getCurrentDocument();
        if (rc instanceof DrawTool)
          ((DrawTool) rc)
                  .showPanel
                          ( Toolbox.prefs.get("panel-initial-name", "")
                          , Toolbox.prefs.getInt("panel-initial-page", 0)
                          );
      }
    }
    else if (cmd.equals("open_conn"))
    {
      openInNewOrCurrent("connections.dvg", e);
    }
    else if (cmd.equals("open_file"))
    {
      // The veto check happens before the chooser opens, so a cancelled close never shows the
      // dialog. The chosen directory is saved even if loading later fails.
      if (canClose()) // return from this method if user vetoes
      {
        JFileChooser fc = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
        fc.setFileFilter(new DocumentFileFilter());
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
          // save the directory for next time
          Toolbox.prefs.put("UserFrame-dir", fc.getCurrentDirectory().getAbsolutePath());

          URL url = null;
          try
          {
            File selFile = fc.getSelectedFile();
            url = selFile.toURI().toURL();

            AbstractFrame frame;
            // A new frame is cloned when the event asks for one. The current frame is brought back
            // to the front only when requested.
            if (PopupUtil.opensNewFrame(e)) // open in a new frame
            {
              frame = WindowManager.cloneFrame(this);
              if (PopupUtil.keepsCurrentInFront(e))
                toFront(); // bring current window to the front
            }
            else
              frame = this;

            frame.loadDocument(url, null); // null DeviceContext; not a panel view
            // The file is recorded as recent only after a successful load, together with this
            // frame's bounds, even when a new frame opened the file.
            RecentFilesStore.addRecentFile(selFile, getBounds());
          }
          catch (Exception ee)
          {
            Toolbox.reportException(ee);
          }
        }
      }
    }
    else if (cmd.equals("close"))
    {
      requestClose();
    }
    else if (cmd.equals("save_file"))
    {
      RenderContext rc = getCurrentDocument();
      if (rc != null)
        rc.save();
    }
    else if (cmd.equals("save_file_as"))
    {
      RenderContext rc = getCurrentDocument();
      if (rc != null)
        rc.saveAs();
    }
    else if (cmd.equals("page-setup"))
    {
      Toolbox.pageSetup(this);
    }
    else if (cmd.equals("print"))
    {
      printDocument();
    }
    else if (cmd.equals("preview"))
    {
      printPreview();
    }
    else if (cmd.equals("toImageFile"))
    {
      exportImage();
    }

    else if (cmd.equals("prefs"))
    {
      new PreferencesDialog(this);
    }

    // Prefix "nudge" denotes keyboard arrow commands
    else if (cmd.startsWith("nudge"))
    {
      NudgeCommand.handle(cmd);
    }

    // Trap unhandled commands.
    else
      throw new RuntimeException("unhandled Action command in AbstractFrame: " + cmd);
  }

  // make sure demo does not print anything
  private void printDocument()
  {
    // Demo mode blocks printing, previewing and image export with the same message.
    if (AppSettings.isDemo())
    {
      Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
    }
    else
    {
      // Nothing is printed when no document is loaded.
      RenderContext rc = getCurrentDocument();
      if (rc == null)
        return;
      String t = rc.getTitle();
      if (t == null) t = "";
      Toolbox.print(view, t, this);
    }
  }

  private void printPreview()
  {
    if (AppSettings.isDemo())
    {
      Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
    }
    else
    {
      String t = getCurrentDocument().getTitle();
      if (t == null) t = Toolbox.getString("TITLE_PRINT_PREVIEW");
      new PrintPreviewDialog(view, t);
    }
  }

  private void exportImage()
  {
    if (AppSettings.isDemo())
    {
      Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
    }
    else
    {
      try
      {
        File dvgFile = null;
        JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Image-file-dir", ""));
        chooser.setDialogTitle(Toolbox.getString("TITLE_SAVE_IMAGE_FILE"));
        chooser.setFileFilter(new ImageFileFilter());

        int result = chooser.showSaveDialog(this);
        if (result == JFileChooser.APPROVE_OPTION)
        {
          Toolbox.prefs.put("Image-file-dir", chooser.getCurrentDirectory().getAbsolutePath());
          dvgFile = Toolbox.getChosenFile(chooser);

          // get permission we are allowed to overwrite it if it exists
          if (dvgFile.exists())
            if (JOptionPane.showConfirmDialog
                    ( this
                    , Toolbox.getString("DIALOG_OVERWRITE")
                    , Toolbox.getString("DIALOG_OVERWRITE_TITLE")
                    , JOptionPane.OK_CANCEL_OPTION
                    , JOptionPane.WARNING_MESSAGE
                    , Toolbox.getIcon("wrenchWarn.jpg")
                    ) != 0)
              dvgFile = null;
        }

        if (dvgFile != null)
        {
          // The image format comes from the chooser's selected filter. Without a format, an error
          // is shown and nothing is written.
          String ext = Toolbox.getChosenFormat(chooser);
          if (ext == null)
            Toolbox.showError(Toolbox.getString("ERROR_FILE_TYPE"), this);
          else
            ImageIO.write(getCurrentDocument().renderImage(), ext, dvgFile);
        }
      }
      catch (Exception e)
      {
        Toolbox.reportException(e);
      }
    }
  }

  /**
   * Opens the named resource in this frame, or in a new frame when the action
   * event asks for one.
   */
  public void openInNewOrCurrent(String resname, ActionEvent e)
  {
    // The current document's veto is checked before anything opens, including a new frame.
    // openResource then calls openUrl, which asks canClose again on the target frame.
    if (canClose())
    {
      AbstractFrame frame;
      if (PopupUtil.opensNewFrame(e)) // open in a new frame
      {
        frame = WindowManager.cloneFrame(this);
        if (PopupUtil.keepsCurrentInFront(e))
          toFront();
      }
      else
        frame = this;
      frame.openResource(resname, (DeviceContext) null);
    }
  }

  public void menuCanceled(MenuEvent e)
  {
  }

  public void menuDeselected(MenuEvent e)
  {
  }

  /*
  Updates the menu items before a menu is shown.
  */
  public void menuSelected(MenuEvent e)
  {
    Object src = e.getSource();

    // Menus are refreshed just before they show, so their enabled state reflects the settings at
    // the moment of opening. Any other registered menu is only logged.
    if (src == fileMenu)
    {
      updateMenus();
    }
    else if (src == viewMenu)
    {
      WindowManager.getInstance().updateWindowMenu(viewMenu);
    }
    else if (src == utilitiesMenu)
    {
      utilityItem.setEnabled(AppSettings.isAdvanced());
      exportMenu.setEnabled(AppSettings.isAdvanced());
      dataToolItem.setEnabled(AppSettings.isAdvanced());
      scriptToolItem.setEnabled(AppSettings.isAdvanced());
    }
    else if (src == commerceMenu)
    {
      updateCommerceIcons();
    }
    else
      Toolbox.logError("unknown source for AbstractFrame.menuSelected(): " + src);
  }

  /**
   * Sets file menu items according to the current document and the
   * application settings.
   */
  public void updateMenus()
  {
    boolean isAllowed = !AppSettings.isPanelOnlyMode();
    directoryItem.setEnabled(isAllowed);
    // The panel item follows the panel-editing setting rather than panel-only mode, unlike the
    // other open items.
    panelItem.setEnabled(AppSettings.isPanelEditing());
    connectionsItem.setEnabled(isAllowed);
    openItem.setEnabled(isAllowed);

    String str = Toolbox.getString("CAPABILITY") + AppSettings.getCapability();
    capabilityMenu.setText(str);

    adminMenu.setEnabled(AppSettings.isAdmin());

    RenderContext rc = getCurrentDocument();

    // The save items keep their last state when no document is loaded, while the print and image
    // items are disabled.
    if (rc != null)
    {
      saveItem.setEnabled(rc.canSave());
      saveAsItem.setEnabled(rc.canSaveAs());
    }
    printItem.setEnabled(rc != null);
    printPreviewItem.setEnabled(rc != null);
    saveImageItem.setEnabled(rc != null);

    // The recent-files submenu is rebuilt every time the menu opens, and it is disabled when empty
    // or in panel-only mode.
    recentMenu.removeAll();
    ArrayList list = RecentFilesStore.getRecentFiles();
    for (Iterator it = list.iterator(); it.hasNext();)
      recentMenu.add(new RecentFileItem((RecentFile) it.next()));
    recentMenu.setEnabled(isAllowed && list.size() > 0);

    for (int i = 0; i < demoMenu.getItemCount(); ++i)
    {
      JMenuItem it = demoMenu.getItem(i);
      if (it instanceof ToggleMenuItem)
        ((ToggleMenuItem) it).refresh();
    }

    // remove the optional submenus, then insert those that apply
    MenuElement[] sub = fileMenu.getPopupMenu().getSubElements();
    if (containsElement(editDvgMenu, sub)) fileMenu.remove(editDvgMenu);
    if (containsElement(ecommerceMenu, sub)) fileMenu.remove(ecommerceMenu);
    if (containsElement(factoryMenu, sub)) fileMenu.remove(factoryMenu);
    if (containsElement(debugMenu, sub)) fileMenu.remove(debugMenu);

    // Index 16 is the File menu position just after the demo submenu. It counts the 16 entries
    // built before it in createFileMenu, separators included: 2 + 4 + 1 + 1 + 1 + 1 + 1 + 2 + 1 +
    // 2 + 1. Adding or removing any entry above that point shifts the optional submenus to the
    // wrong slot.
    int ix = 16;
    // The optional submenus appear only in advanced mode. Each one's flag is checked again here,
    // and each menu exists only if its flag was true in createFileMenu, so a menu that was never
    // built is skipped even if its flag turned on later.
    if (AppSettings.isAdvanced())
    {
      if (AppSettings.isDvgEditing() && editDvgMenu != null)
        fileMenu.insert(editDvgMenu, ix++);
      if (AppSettings.isEcommerceEnabled() && ecommerceMenu != null)
        fileMenu.insert(ecommerceMenu, ix++);
      if (AppSettings.isFactoryEnabled() && factoryMenu != null)
        fileMenu.insert(factoryMenu, ix++);
      if (AppSettings.isDebugEnabled() && debugMenu != null)
        fileMenu.insert(debugMenu, ix++);
    }
  }

  /**
   * Matching is by identity, so a null menu is never found in the elements of a popup menu.
   */
  private static boolean containsElement(MenuElement m, MenuElement[] sub)
  {
    for (int i = 0; i < sub.length; ++i)
      if (m == sub[i])
        return true;
    return false;
  }

  private void updateCommerceIcons()
  {
    registerItem.setIcon(CartManager.isRegistrationEmpty() ? emptyIcon : fullIcon);
    buyItem.setIcon(CartManager.isPurchaseEmpty() ? emptyIcon : fullIcon);
  }

  public void onResize(ComponentEvent e)
  {
    // Returning to the home view on resize happens only when the preference is on. It is off by
    // default.
    if (Toolbox.prefs.getBoolean("home-on-resize", false))
    {
      if (view != null) view.showHome();
    }
  }

  // -------------------------------------------------------------------------------------
  // HISTORY
  //
  // based on an integer index into a list of entries
  // -------------------------------------------------------------------------------------

  /*
  Called after a new document has been loaded to update the back-forward navigation
  list.
  */
  protected void pushHistory(URL url, DeviceContext dc)
  {
    // The first entry goes at index 0. Each later entry goes just after the current one, so
    // history stays a straight line that ends at historyIndex.
    if (!history.isEmpty())
      historyIndex++;

    HistoryEntry newEntry = new HistoryEntry(url, dc);
    history.add(historyIndex, newEntry);

    // clear forward history
    for (int i = history.size() - 1; i > historyIndex; --i)
      history.remove(i);

    // enable forward & back icons appropriately
    navArrows.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
  }

  // removes all history entries that lead to the device
  void removeDeviceHistory(Device device)
  {
    RenderContext currRc = getCurrentDocument();
    if (currRc != null)
      currRc.removeDevice(device);

    // keep track of currently displayed entry to reselect it later
    HistoryEntry oldCurrent = null;
    if (history.size() > historyIndex)
      oldCurrent = (HistoryEntry) history.get(historyIndex);

    // remove device from history
    boolean deleted = false;
    HistoryEntry entry;
    for (Iterator it = history.iterator(); it.hasNext();)
    {
      entry = (HistoryEntry) it.next();
      // Entries are matched by device identity (==), not equals. Entries without a device context
      // are kept.
      if (entry.deviceContext != null && entry.deviceContext.getDevice() == device)
      {
        if (entry == oldCurrent) oldCurrent = null;
        it.remove();
        deleted = true;
      }
    }

    if (deleted)
      selectHistoryEntry(oldCurrent);
  }

  // removes all history entries that lead to the function block
  void removeHistoryForRecord(FunctionBlock rec)
  {
    RenderContext currRc = getCurrentDocument();
    if (currRc != null)
      currRc.removeFunctionBlock(rec);

    // Keep track of currently displayed entry to reselect it later
    HistoryEntry oldCurrent = null;
    if (history.size() > historyIndex)
      oldCurrent = (HistoryEntry) history.get(historyIndex);

    // remove FunctionBlock entries from history
    boolean deleted = false;
    HistoryEntry entry;
    for (Iterator it = history.iterator(); it.hasNext();)
    {
      entry = (HistoryEntry) it.next();
      // This calls equals on rec, so rec must not be null. An entry whose device context has no
      // function block simply does not match.
      if (entry.deviceContext != null && rec.equals(entry.deviceContext.getFunctionBlock()))
      {
        if (entry == oldCurrent) oldCurrent = null;
        it.remove();
        deleted = true;
      }
    }

    if (deleted)
      selectHistoryEntry(oldCurrent);
  }

  void removeSfdHistory()
  {
    // keep track of currently displayed entry to reselect it later
    HistoryEntry oldCurrent = null;
    if (history.size() > historyIndex)
      oldCurrent = (HistoryEntry) history.get(historyIndex);

    // remove sfd.dvg entries from history
    boolean deleted = false;
    HistoryEntry entry;
    for (Iterator it = history.iterator(); it.hasNext();)
    {
      entry = (HistoryEntry) it.next();
      if (isSfdUrl(entry.url))
      {
        if (entry == oldCurrent) oldCurrent = null;
        it.remove();
        deleted = true;
      }
    }

    if (deleted)
      selectHistoryEntry(oldCurrent);
  }

  private static boolean isSfdUrl(URL url)
  {
    return (url != null && url.getFile().endsWith("sfd.dvg"));
  }


  void removePanelHistory()
  {
    // Keep track of currently displayed entry to reselect it later
    HistoryEntry oldCurrent = null;
    if (history.size() > historyIndex)
      oldCurrent = (HistoryEntry) history.get(historyIndex);

    // Remove panel.dvg entries from history
    boolean deleted = false;
    HistoryEntry entry;
    for (Iterator it = history.iterator(); it.hasNext();)
    {
      entry = (HistoryEntry) it.next();
      if (isPanelUrl(entry.url))
      {
        if (entry == oldCurrent) oldCurrent = null;
        it.remove();
        deleted = true;
      }
    }

    if (deleted)
      selectHistoryEntry(oldCurrent);
  }

  private static boolean isPanelUrl(URL url)
  {
    return (url != null && url.getFile().endsWith("panel.dvg"));
  }

  private void selectHistoryEntry(HistoryEntry oldCurrent)
  {
    // Once every entry has been removed, the frame has nothing to show and asks to close. The
    // editor can still veto this.
    if (history.size() == 0)
    {
      // if we've got no history, we've got no content
      requestClose();
    }
    else
    {
      // If the displayed entry itself was removed, the view jumps to the newest remaining entry
      // and reloads it.
      if (oldCurrent == null)
      {
        historyIndex = history.size() - 1;
        showHistoryEntry();
      }
      else
      {
        // If the displayed entry survived, only its new index is recorded and nothing is reloaded.
        // A result of -1 can occur only if the entry was not found, and then the first entry is
        // shown.
        historyIndex = -1;
        for (int i = 0; i < history.size(); ++i)
          if (history.get(i) == oldCurrent)
            historyIndex = i;

        if (historyIndex == -1)
        {
          historyIndex = 0;
          showHistoryEntry();
        }
      }

      // enable forward & back arrow buttons appropriately
      navArrows.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
    }
  }

  protected void saveViewState()
  {
    // The guard skips saving when the history is empty, as it is on the first load, because index
    // 0 does not exist yet.
    if (historyIndex < history.size())
      ((HistoryEntry) history.get(historyIndex)).saveViewState(view);
  }

  protected void goForward()
  {
    if (canClose() && historyIndex < history.size() - 1) // return from this method if user vetoes
    {
      saveViewState();
      ++historyIndex;
      showHistoryEntry();
    }
  }

  protected void goBack()
  {
    if (canClose() && historyIndex > 0) // return from this method if user vetoes
    {
      saveViewState();
      --historyIndex;
      showHistoryEntry();
    }
  }

  protected void goUp()
  {
    if (canClose()) // guard against user vetoing the attempted URL change
    {
      // go up inside the current document if it can, else open the parent
      RenderContext rc = getCurrentDocument();
      if (rc != null && rc.canGoUp())
      {
        rc.goUp();
      }

      else if (currentEntry != null)
      {
        // openUrl replaces the current document. rc still refers to the old context, and its view
        // state is copied onto the newly loaded parent after loading.
        openUrl(currentEntry.url, currentEntry.deviceContext);
        // carry the view state over to the parent document
        RenderContext rn = getCurrentDocument();
        // rn can be null, or can still be rc, if loading was vetoed or failed. In that case the
        // old state would be applied to itself.
        if (rc != null && rn != null)
        {
          rn.setViewState(rc.getViewState());
        }
      }
    }
  }

  private void showHistoryEntry()
  {
    try
    {
      HistoryEntry entry = (HistoryEntry) history.get(historyIndex);
      // The entry is loaded with loadUrl rather than loadDocument, so moving back or forward never
      // pushes a new history entry.
      loadUrl(entry.url, entry.deviceContext);
      view.restoreViewState(entry.viewState);
    }
    catch (Exception e)
    {
      Toolbox.reportException(e);
    }
    // This runs even when loading threw an exception, so the arrows always match historyIndex.
    navArrows.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
  }

  /*
  Reloads the current history entry, evicting its cached document first.
  */
  protected void reloadCurrent()
  {
    // Nothing is reloaded when the history is empty.
    if (canClose() && historyIndex < history.size()) // return from this method if user vetoes
    {
      saveViewState();
      // The cached DOM is evicted first so that showHistoryEntry reads the document from its
      // source again.
      RecentFilesStore.evictDocument(((HistoryEntry) history.get(historyIndex)).url);
      showHistoryEntry();
    }
  }
}
