/*
 * Hosts one document view inside a Swing frame and supplies the chrome around it: menus, a status
 * and navigation bar, a glass-pane popup layer and an optional side panel in a split pane.
 * Commands arrive in actionPerformed and open files by URL. loadDocument parses the XML, builds a
 * RenderContext from it, installs that view in mainPanel, and then takes the view's side
 * component, extra menu and title into the frame. Each load through loadUrlWithProgress first
 * saves the outgoing view state and then appends a HistoryRecord, so back and forward replay
 * entries of the history list at historyIndex. Opening, closing and navigating first call
 * canClose, which lets a TraceChart view veto; removal hooks prune history entries and reposition
 * historyIndex.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.ECommerce;
import com.briririx.savvy.RecentFile;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.PngFileFilter;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.UserFileFilter;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.Interactor;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.SfdEditor;
import com.briririx.savvy.connections.TraceChart;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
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
import java.awt.event.InputEvent;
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

/**
 * Acts both as ActionListener for its own menu items and as MenuListener, so the file, window,
 * utilities and commerce menus are refreshed each time they open.
 */
public abstract class AbstractFrame extends JFrame implements ActionListener, MenuListener {

	/**
	 * Formats pointer coordinates for the status label with at least one integer digit and one
	 * decimal, e.g. 3.14159 shows as "3.1" and 1234.56 as "1234.6"; the pattern has no grouping.
	 */
	public static final DecimalFormat coordFormat = new DecimalFormat("###0.0");
	/**
	 * Platform menu-shortcut modifier (Command on macOS, Control elsewhere), used by every
	 * accelerator in buildFileMenu except Exit.
	 */
	public static final int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
	private static final Dimension DEFAULT_SIZE = new Dimension(200, 20);
	private static final Insets DEFAULT_INSETS = new Insets(0, 20, 0, 20);

	/**
	 * Overlay that showPopup fills with a TabShapePanel; canClose and hideGlassPane dismiss it.
	 */
	protected OverlayPanel glassPane = null;
	protected ExpandableSplitPane splitPane = null;
	protected AutoscrollPanel mainPanel = null;
	protected StatusBar navBar;
	protected JLabel statusLabel;

	protected JMenuBar menuBar = new JMenuBar();
	protected JMenu fileMenu = null, windowMenu = null, extraMenu = null, commerceMenu = null, helpMenu = null;
	protected JMenu modeMenu = new JMenu(), adminMenu = new JMenu();
	/**
	 * Kept as fields so updateMenuState can set their enablement each time the file menu opens.
	 */
	protected JMenuItem openDirItem = null, openPanelItem = null, openConnItem = null, openFileItem = null;
	protected JMenu openRecentMenu = new JMenu();
	protected JMenu utilitiesMenu = new JMenu(), demoMenu = new JMenu();
	protected JMenuItem updateItem = null, utilityItem = null;
	protected JMenu markExportMenu = new JMenu();
	protected JMenuItem exportItem = null, diagnosticItem = null, editorItem = null;
	protected JMenuItem saveItem = null, saveAsItem = null, printItem = null, printPreviewItem = null, saveImageItem = null;
	protected JMenuItem commerceFirstItem = null, commerceSecondItem = null;

	/**
	 * Container entry of the loaded view, replaced on every loadDocument from
	 * rc.createContainerEntry(); goUp reopens it when the view itself cannot go up.
	 */
	protected HistoryRecord homeEntry = null;
	private JMenu editDvgMenu = null, ecommerceMenu = null, macrosMenu = null, factoryMenu = null, debugMenu = null;

	/**
	 * Icons that updateIcons puts on the commerce items to mark an empty or non-empty cart and
	 * saved list.
	 */
	private static final Icon emptyIcon = Toolbox.getIcon("empty.gif");
	private static final Icon fullIcon = Toolbox.getIcon("full.gif");

	/**
	 * One-shot flag set by setSizeAndHome and cleared by the next onResize, which then zooms the
	 * view to fit.
	 */
	private boolean pendingHome = false;

	/**
	 * Raw list of HistoryRecord objects in visiting order; historyIndex points at the current
	 * view's entry and stays 0 while the list is empty, which is why readers check history.size()
	 * > historyIndex before calling get.
	 */
	protected ArrayList history = new ArrayList();
	protected int historyIndex = 0;

	public AbstractFrame() {
		this(null);
	}

	/**
	 * Registers the WindowManager singleton as window and component listener, so it receives
	 * closing and resize events; with DO_NOTHING_ON_CLOSE the frame closes only through those
	 * listeners. A null bounds takes the manager's bounds.
	 */
	public AbstractFrame(Rectangle bounds) {

		setTitle("");

		WindowManager wm = WindowManager.get();
		addWindowListener(wm);
		addComponentListener(wm);
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);	//frames handle their own window closing
		setIconImage(Toolbox.getIcon("wrench.jpg").getImage());
		setBounds(bounds == null ? wm.getBounds() : bounds);

		// The cast relies on the default JFrame content pane being a JPanel.
		JPanel contentPane = (JPanel) getContentPane();
		contentPane.setOpaque(true);

		//build main panel
		glassPane = new OverlayPanel();
		// Installed as the frame's glass pane, so popups from showPopup draw over the whole root
		// pane.
		setGlassPane(glassPane);

		mainPanel = new AutoscrollPanel(this);
		contentPane.add(mainPanel, BorderLayout.CENTER);

		//menus
		setJMenuBar(menuBar);
		fileMenu = buildFileMenu();
		fileMenu.addMenuListener(this);
		// The window menu is built by WindowManager around the main panel's view menu;
		// WindowManager.menuSelected refreshes it when it opens.
		windowMenu = wm.getWindowMenu(mainPanel.getViewMenu());
		windowMenu.addMenuListener(this);
		commerceMenu = buildCommerceMenu();
		commerceMenu.addMenuListener(this);
		helpMenu = buildHelpMenu();
		// With the menu bar hidden, the four menus are still built, because menuSelected and
		// updateMenuState use them, but they are never added; setExtraMenu also returns early in
		// that case.
		if (!Capabilities.isMenuBarHidden()) {
			menuBar.add(fileMenu);
			menuBar.add(windowMenu);
			menuBar.add(commerceMenu);
			menuBar.add(helpMenu);
		}

		//nav buttons
		statusLabel = new JLabel("");
		statusLabel.setForeground(ViewUtils.COLOR_TEXT_DARK);
		// The nav-arrows-alt preference is read again by updateNavArrows when the bar is rebuilt.
		navBar = new StatusBar(this, statusLabel, Toolbox.prefs.getBoolean("nav-arrows-alt", false));

		// Where the navigation bar goes depends on the platform: on macOS it sits above the
		// content, on Windows it joins the menu bar on the side picked by the arrows-first
		// preference, and elsewhere it is appended to the menu bar.
		if (Platform.isMac()) {
			getContentPane().add(navBar, BorderLayout.NORTH);
		} else if (Platform.isWindows()) {
			menuBar.add(navBar, Toolbox.prefs.getBoolean("arrows-first", false) ? BorderLayout.WEST : BorderLayout.EAST);
		} else {
			menuBar.add(navBar);
		}
	}

	@Override
	public String toString() {
		return "AbstractFrame: " + (mainPanel == null ? "empty" : mainPanel.toString());
	}

	/**
	 * Places a view-specific menu right after the file menu. A null menu only removes the previous
	 * extra menu.
	 */
	protected void setExtraMenu(JMenu menu) {

		if (Capabilities.isMenuBarHidden())
			return;

		// On macOS, window, commerce and help are taken off and added again after the extra menu,
		// which puts it right after the file menu without rebuilding the whole bar.
		if (Platform.isMac()) {
			//Mac OS X

			if (extraMenu != null)
				menuBar.remove(extraMenu);
			extraMenu = menu;
			if (extraMenu != null) {
				menuBar.remove(helpMenu);
				menuBar.remove(commerceMenu);
				menuBar.remove(windowMenu);
				menuBar.add(extraMenu);
				menuBar.add(windowMenu);
				menuBar.add(commerceMenu);
				menuBar.add(helpMenu);
			}

		} else {
			//Windows/Linux

			//rebuild menu bar with the extra menu after the file menu
			menuBar.removeAll();
			menuBar.add(fileMenu);
			extraMenu = menu;
			if (extraMenu != null)
				menuBar.add(extraMenu);
			menuBar.add(windowMenu);
			menuBar.add(commerceMenu);
			menuBar.add(helpMenu);
			// removeAll also took the navigation bar off, so it is put back at the end.
			menuBar.add(navBar, BorderLayout.EAST);
			setJMenuBar(menuBar);
		}
	}

	/**
	 * Shows left beside mainPanel in an ExpandableSplitPane, or with null removes the split and
	 * puts mainPanel back alone. mainPanel has an etched border only while it is inside a split.
	 * Each non-null call builds a fresh split pane, so the old divider position is not carried
	 * over. validate() lays out the swapped hierarchy at once.
	 */
	public void setSideComponent(JComponent left) {

		//hide
		if (left == null) {
			if (splitPane != null) {
				getContentPane().remove(splitPane);
				splitPane = null;
				mainPanel.setBorder(null);
				getContentPane().add(mainPanel);
				validate();
			}
			return;
		}

		//show
		if (splitPane == null) {
			getContentPane().remove(mainPanel);
			mainPanel.setBorder(BorderFactory.createEtchedBorder());
		} else {
			getContentPane().remove(splitPane);
		}
		splitPane = new ExpandableSplitPane(left, mainPanel);
		getContentPane().add(splitPane);
		validate();
	}

	/**
	 * Returns -1 when no side component is shown, since there is no divider then;
	 * setDividerLocation likewise ignores the call in that case.
	 */
	public int getDividerLocation() {
		if (splitPane == null) {
			return -1;
		} else {
			return splitPane.getDividerLocation();
		}
	}

	public void setDividerLocation(int dividerLocation) {
		if (splitPane != null)
			splitPane.setDividerLocation(dividerLocation);
	}

	/**
	 * Rebuilds the navigation arrows from the nav-arrows-alt preference, the same key the
	 * constructor reads.
	 */
	public void updateNavArrows() {
		navBar.rebuildLayout(Toolbox.prefs.getBoolean("nav-arrows-alt", false));
	}

	public void setNavText(String text) {
		navBar.setMessage(text);
	}

	public StatusBar getNavBar() {
		return navBar;
	}

	public void setWaitCursor(boolean b) {
		if (b)
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Called before anything replaces or removes the current view. An open popup is dismissed
	 * first and focus goes back to mainPanel, so the popup cannot outlive its view. Only a
	 * TraceChart view can refuse; any other view, or no view, allows closing.
	 */
	public boolean canClose() {

		//the glass pane is up
		if (isGlassPaneVisible()) {
			hideGlassPane();
			mainPanel.requestFocus();
		}

		//the view may veto closing
		TraceChart rc = getTraceChart();
		if (rc != null)
			return rc.canClose();

		return true;
	}

	public AutoscrollPanel getMainPanel() {
		return mainPanel;
	}

	/**
	 * Returns the current view only when it is a TraceChart, otherwise null, including before
	 * mainPanel exists.
	 */
	public TraceChart getTraceChart() {
		if (mainPanel == null) {
			return null;
		}
		RenderContext view = mainPanel.getModel();
		if (view == null || !(view instanceof TraceChart))
			return null;
		return (TraceChart) view;
	}

	/**
	 * Same pattern as getTraceChart, for an SfdEditor view.
	 */
	public SfdEditor getSfdEditor() {
		if (mainPanel == null) {
			return null;
		}
		RenderContext view = mainPanel.getModel();
		if (view == null || !(view instanceof SfdEditor))
			return null;
		return (SfdEditor) view;
	}

	/**
	 * Sends a WINDOW_CLOSING event through the normal listener chain instead of disposing
	 * directly, so the registered WindowManager listener handles the close; nothing is sent if the
	 * view vetoes.
	 */
	public void closeWindow() {
		if (!canClose()) {
			return;
		}
		processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}

	/**
	 * Clears the view model and stops the navigation bar's flashing, then detaches the menu bar
	 * before the base dispose.
	 */
	@Override
	public void dispose() {
		mainPanel.clearModel();
		if (navBar != null)
			navBar.stopFlashing();
		remove(menuBar);
		super.dispose();
	}

	/**
	 * Shows the pointer's coordinates as "x, y" plus two trailing spaces, e.g. (12.34, 5) gives
	 * "12.3, 5.0  ". A NaN x, or a view that does not show coordinates, blanks the label.
	 */
	void updateStatus(double x, double y) {
		String msg = "";
		if (hasActiveView() && !Double.isNaN(x)) {
			msg = coordFormat.format(x) + ", " + coordFormat.format(y) + "  ";
		}
		statusLabel.setText(msg);
	}

	boolean hasActiveView() {
		RenderContext rc = getCurrentView();
		return rc != null && rc.showsCoordinates();
	}

	public RenderContext getCurrentView() {
		return mainPanel != null ? mainPanel.getModel() : null;
	}

	boolean isGlassPaneVisible() {
		return glassPane.isVisible();
	}

	void hideGlassPane() {
		glassPane.hidePopup();
		mainPanel.requestFocus();
	}

	/**
	 * Asks the interactor for its context-menu or regular editor and returns early if there is
	 * none. Positions are computed in mainPanel coordinates and tried in the order above, below,
	 * above-left, below-left; the first that lies wholly inside mainPanel is taken. If none fits,
	 * placeWithinBounds clamps a quadrant-based choice. The editor's current getSize() sets the
	 * shape size.
	 */
	public void showPopup(RenderContext rc, Interactor interactor, Rectangle spotB, Orientation arrowDir, boolean showContextMenu) {

		ParameterEditorPanel editor = showContextMenu ? interactor.contextMenuAt(rc, glassPane) : interactor.menuAt(rc, glassPane);
		if (editor == null)
			return;

		//try above, below, then to the left, else keep within the view
		Dimension contentD = editor.getSize();
		TabShape posInfo = placeAbove(spotB, contentD);
		if (!fitsInView(posInfo)) {
			posInfo = placeBelow(spotB, contentD);
			if (!fitsInView(posInfo)) {
				posInfo = placeAboveLeft(spotB, contentD);
				if (!fitsInView(posInfo)) {
					posInfo = placeBelowLeft(spotB, contentD);
					if (!fitsInView(posInfo)) {
						posInfo = placeWithinBounds(spotB, contentD);
					}
				}
			}
		}

		//finally, adjust for MainPanel's offset inside this JFrame
		Point offset = getViewOffset();
		// Converts from mainPanel coordinates to the glass pane's, which spans the root pane while
		// mainPanel sits deeper inside it.
		posInfo.x += offset.x;
		posInfo.y += offset.y;

		TabShapePanel panel = new TabShapePanel(editor, posInfo);
		glassPane.showPopup(panel, interactor);
		editor.onShown();
	}

	/**
	 * Adds mainPanel's location to the location of each ancestor up to, but not including, the
	 * JRootPane, and skips any JLayeredPane. The walk expects mainPanel to sit inside a root pane.
	 * getLocation returns a new Point, so translating it leaves mainPanel's own location
	 * unchanged.
	 */
	private Point getViewOffset() {
		//calculate offset of view in case we're not aligned with top-left corner
		Point viewOff = mainPanel.getLocation();
		Container parent = mainPanel.getParent();
		while (!(parent instanceof JRootPane)) {
			if (!(parent instanceof JLayeredPane)) {
				Point parentLoc = parent.getLocation();
				viewOff.translate(parentLoc.x, parentLoc.y);
			}
			parent = parent.getParent();
		}
		return viewOff;
	}

	/**
	 * SHAPE_OFFSET pads the shape for its shadow and TAB_SIZE adds the tab's height; each place
	 * method grows the content by SHAPE_OFFSET in width and by SHAPE_OFFSET + TAB_SIZE in height.
	 */
	private static final int SHAPE_OFFSET = 10, TAB_SIZE = 20;

	/**
	 * Puts the shape's left edge at the spot's horizontal centre minus SHAPE_OFFSET and its bottom
	 * on the spot's top. Example: spot (100, 200) sized 40x20 with content 150x80 gives width 160,
	 * height 110, x = 100 + 20 - 10 = 110 and y = 200 - 110 = 90.
	 */
	private TabShape placeAbove(Rectangle spotB, Dimension contentD) {
		TabShape bounds = new TabShape();
		bounds.width = contentD.width + SHAPE_OFFSET;
		bounds.height = contentD.height + SHAPE_OFFSET + TAB_SIZE;
		bounds.x = spotB.x + (int) (.5 * spotB.width);	//center above spot...
		bounds.x -= SHAPE_OFFSET;	//...with slight offset for shadow
		bounds.y = spotB.y - bounds.height;
		// side tells TabShapePanel which corner gets the tab: 0 above, 1 below, 2
		// above-left, 3 below-left.
		bounds.side = 0;
		return bounds;
	}

	/**
	 * Same size and x as placeAbove, but the top edge sits on the spot's bottom; with the same
	 * example y = 200 + 20 = 220.
	 */
	private TabShape placeBelow(Rectangle spotB, Dimension contentD) {
		TabShape bounds = new TabShape();
		bounds.width = contentD.width + SHAPE_OFFSET;
		bounds.height = contentD.height + SHAPE_OFFSET + TAB_SIZE;
		bounds.x = spotB.x + (int) (.5 * spotB.width);	//center below spot...
		bounds.x -= SHAPE_OFFSET;	//...with slight offset for shadow
		bounds.y = spotB.y + spotB.height;	//just below spot
		bounds.side = 1;
		return bounds;
	}

	/**
	 * Like placeAbove, but shifted left by the content width so the shape opens leftward; with the
	 * same example x = 120 - 150 - 10 = -40, which fitsInView rejects.
	 */
	private TabShape placeAboveLeft(Rectangle spotB, Dimension contentD) {
		TabShape bounds = new TabShape();
		bounds.width = contentD.width + SHAPE_OFFSET;
		bounds.height = contentD.height + SHAPE_OFFSET + TAB_SIZE;
		bounds.x = spotB.x + (int) (.5 * spotB.width);	//center above spot...
		bounds.x -= contentD.width;		//...left one width...
		bounds.x -= SHAPE_OFFSET;	//...with slight offset for shadow
		bounds.y = spotB.y - bounds.height;
		bounds.side = 2;		//tab meets right wall
		return bounds;
	}

	/**
	 * Below-left variant: x is computed as in placeAboveLeft and y as in placeBelow.
	 */
	private TabShape placeBelowLeft(Rectangle spotB, Dimension contentD) {
		TabShape bounds = new TabShape();
		bounds.width = contentD.width + SHAPE_OFFSET;
		bounds.height = contentD.height + SHAPE_OFFSET + TAB_SIZE;
		bounds.x = spotB.x + (int) (.5 * spotB.width);	//center below spot...
		bounds.x -= contentD.width;		//...left one width...
		bounds.x -= SHAPE_OFFSET;	//...with slight offset for shadow
		bounds.y = spotB.y + spotB.height;	//just below spot
		bounds.side = 3;
		return bounds;
	}

	/**
	 * Used when no placement fits wholly. The direction comes from the half of mainPanel that
	 * holds the spot's centre: a spot in the right half opens leftward and one in the bottom half
	 * opens upward, so the shape grows toward the panel's middle. Clamping covers only the edges
	 * the chosen direction can run past.
	 */
	private TabShape placeWithinBounds(Rectangle spotB, Dimension contentD) {

		// Integer halves: in a mainPanel 800 wide, a spot at x 380 with width 60 has centre 410 >
		// 400, so it counts as right half; 800x600 with centre (410, 500) takes placeAboveLeft.
		boolean rightHalf = spotB.x + spotB.width / 2 > mainPanel.getWidth() / 2;
		boolean bottomHalf = spotB.y + spotB.height / 2 > mainPanel.getHeight() / 2;

		TabShape bounds;
		if (rightHalf & bottomHalf) {
			bounds = placeAboveLeft(spotB, contentD);
			//keep on right edge
			if (bounds.x + bounds.width > mainPanel.getWidth()) {
				bounds.x = mainPanel.getWidth() - bounds.width;
			}
			//only prevents part of shape from going off top
			if (bounds.y < 0) {
				bounds.y = 0;
			}
		} else if (rightHalf) {
			bounds = placeBelowLeft(spotB, contentD);
			//keep on right edge
			if (bounds.x + bounds.width > mainPanel.getWidth()) {
				bounds.x = mainPanel.getWidth() - bounds.width;
			}
			//keep on bottom edge
			if (bounds.y + bounds.height > mainPanel.getHeight()) {
				bounds.y = mainPanel.getHeight() - bounds.height;
			}
		} else if (bottomHalf) {
			bounds = placeAbove(spotB, contentD);
			//keep on left edge
			if (bounds.x < 0) {
				bounds.x = 0;
			}
			//prevents part of shape from going off top
			if (bounds.y < 0) {
				bounds.y = 0;
			}
		} else {
			bounds = placeBelow(spotB, contentD);
			//keep on left edge
			if (bounds.x < 0) {
				bounds.x = 0;
			}
			//keep on bottom edge
			if (bounds.y + bounds.height > mainPanel.getHeight()) {
				bounds.y = mainPanel.getHeight() - bounds.height;
			}
		}
		return bounds;
	}

	/**
	 * True only when the whole shape lies inside mainPanel's width and height, in mainPanel
	 * coordinates before the frame offset is added; touching an edge still counts as inside.
	 */
	private boolean fitsInView(TabShape bounds) {
		return bounds.x >= 0 && bounds.y >= 0 && bounds.x + bounds.width <= mainPanel.getWidth() && bounds.y + bounds.height <= mainPanel.getHeight();
	}

	/**
	 * Resolves a bare file name through Toolbox.graphicsUrl and opens it in this frame; errors
	 * from the lookup or the load are shown to the user, not thrown.
	 */
	public void openNamedFile(String fileName, DeviceContext settingsContext) {
		try {
			openUrl(Toolbox.graphicsUrl(fileName), settingsContext);
		} catch (Exception x) {
			Toolbox.showError(x);
		}
	}

	public void openUrl(URL url, DeviceContext settings) {
		try {

			if (canClose()) {
				loadUrlWithProgress(url, settings);
			}

		} catch (Exception exc) {
			Toolbox.showError(exc);
		}
	}

	/**
	 * The order matters: the outgoing view's state goes into its history record before loadUrl
	 * replaces the view. The new record is pushed only after a load that did not throw, since an
	 * exception skips pushHistory.
	 */
	private void loadUrlWithProgress(URL url, DeviceContext settings) {
		//remember current viewState
		saveViewState();

		setWaitCursor(true);
		loadUrl(url, settings);
		mainPanel.zoomToFit();
		setWaitCursor(false);

		//record in history
		pushHistory(url, settings);
	}

	/**
	 * Non-template load. Being protected, subclasses can change how a URL becomes a view; history
	 * replay calls it directly without pushing a record.
	 */
	protected void loadUrl(URL url, DeviceContext settingsContext) {
		loadDocument(url, settingsContext, false);
	}

	@SneakyThrows
	protected void loadDocument(URL url, DeviceContext settingsContext, boolean isTemplate) {

		//do any load preparation
		if (url == null)
			return;
		navBar.resetUpIcon();

		//load DOM Document
		Document doc = XmlUtil.loadDocument(url, isTemplate);

		//tell user if it's bogus
		String topName = doc.getLastChild().getNodeName();
		if (!topName.equals("com.bardac.dvg")) {
			throw new Exception(Toolbox.getString("BAD_FILE_TYPE") + topName);
		}

		//create the view and swap it after model is set
		RenderContext rc = RenderContext.create(doc, settingsContext, url, mainPanel);
		mainPanel.setModel(rc);
		// If the new view returns null here, the split pane and any extra menu left by the
		// previous view are removed.
		setSideComponent(rc.getComponent());
		setExtraMenu(rc.getMenu());
		mainPanel.repaint();

		//update title and nav arrows
		navBar.setMessage("");
		// Every load refreshes homeEntry and the up-arrow state from the new view, so goUp always
		// targets the container of whatever is loaded now.
		homeEntry = rc.createContainerEntry();
		navBar.setUpEnabled(rc.isUpEnabled());
		rc.onLoaded();
		String title;
		// With a device in the settings context the title is prefixed by its display name, e.g.
		// "Drive A / Wiring"; otherwise the view's title is used alone.
		if (settingsContext != null && settingsContext.hasDevice()) {
			title = settingsContext.getDevice().getDisplayName() + " / " + rc.getTitle();
		} else {
			title = rc.getTitle();
		}
		setTitle(title);
		mainPanel.requestFocus();
	}


	/**
	 * Delegates to mainPanel to bring the interactor into view; ignored while mainPanel is null.
	 */
	public void showInteractor(Interactor interactor) {
		if (mainPanel != null)
			mainPanel.fitToTarget(interactor);
	}

	// Brings the parameter's graphic into view, if the current view shows it
	public void showParameter(Parameter parameter) {
		RenderContext rc = getCurrentView();
		if (rc != null)
			rc.fitToTarget(parameter);
	}

	/**
	 * Lets a view push its title, navigation message, cursor and up-arrow state to the frame in
	 * one call.
	 */
	public void setViewState(String title, String upText, Cursor cursor, boolean upEnabled) {
		setTitle(title);
		navBar.setMessage(upText);
		if (mainPanel != null)
			mainPanel.setCursor(cursor);
		navBar.setUpEnabled(upEnabled);
	}

	/**
	 * Builds the File menu and keeps in fields the items that updateMenuState enables later. Items
	 * with the commands "viewer", "editor" and "quit" go to WindowManager; every other plain item
	 * reports to actionPerformed here. Each special submenu (Edit DVG, E-Commerce, Macros,
	 * Factory, Debug) is created only if its capability holds at build time, and is appended after
	 * the demo menu, the position where updateMenuState puts them back.
	 */
	protected JMenu buildFileMenu() {

		JMenu menu = new JMenu(Toolbox.getString("FILE"));
		WindowManager wm = WindowManager.get();

		JMenuItem item = new JMenuItem(Toolbox.getString("NEW_VIEWER"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, shortcutMask));
		item.setActionCommand("viewer");
		item.addActionListener(wm);
		menu.add(item);

		menu.addSeparator();

		openDirItem = new JMenuItem(Toolbox.getString("DIRECTORY"));
		openDirItem.setActionCommand("open_dir");
		openDirItem.addActionListener(this);
		menu.add(openDirItem);

		openPanelItem = new JMenuItem(Toolbox.getString("PANEL"));
		openPanelItem.setActionCommand("open_panel");
		openPanelItem.addActionListener(this);
		menu.add(openPanelItem);

		openConnItem = new JMenuItem(Toolbox.getString("CONNECTIONS"));
		openConnItem.setActionCommand("open_conn");
		openConnItem.addActionListener(this);
		menu.add(openConnItem);

		openFileItem = new JMenuItem(Toolbox.getString("OPEN"));
		openFileItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, shortcutMask));
		openFileItem.setActionCommand("open_file");
		openFileItem.addActionListener(this);
		menu.add(openFileItem);
		openRecentMenu.setText(Toolbox.getString("OPEN_RECENT"));
		menu.add(openRecentMenu);

		item = new JMenuItem(Toolbox.getString("CLOSE"));
		item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, shortcutMask));
		item.setActionCommand("close");
		item.addActionListener(this);
		menu.add(item);

		//utilities
		utilitiesMenu.setText(Toolbox.getString("MENU_UTILITIES"));
		// utilitiesMenu reports to menuSelected, which updates the enablement of its
		// access-dependent items each time it opens.
		utilitiesMenu.addMenuListener(this);
		utilityItem = new ImportFileMenuItem(this);
		utilitiesMenu.add(utilityItem);
		markExportMenu.setText(Toolbox.getString("MENU_MARK_EXPORT_FILE"));
		// Each export item carries one of three mode keys and a localized hint.
		MarkExportFileMenuItem fileItem = new MarkExportFileMenuItem(this, "standard", Toolbox.getString("MENU_HINT_STD"));
		markExportMenu.add(fileItem);
		fileItem = new MarkExportFileMenuItem(this, "device-parameters-only", Toolbox.getString("MENU_HINT_DEV_PARMS"));
		markExportMenu.add(fileItem);
		fileItem = new MarkExportFileMenuItem(this, "user-data-only", Toolbox.getString("MENU_HINT_UDATA"));
		markExportMenu.add(fileItem);
		utilitiesMenu.add(markExportMenu);
		exportItem = new ExportFileMenuItem(this);
		utilitiesMenu.add(exportItem);
		utilitiesMenu.addSeparator();
		updateItem = new UseMacroTokenMenuItem(this);
		utilitiesMenu.add(updateItem);
		utilitiesMenu.add(new ShowMacroTokensMenuItem());
		utilitiesMenu.add(new ShowInstalledMacrosMenuItem());
		utilitiesMenu.addSeparator();
		diagnosticItem = new FindLockedMenuItem(this);
		utilitiesMenu.add(diagnosticItem);
		editorItem = new KillLockMenuItem(this);
		utilitiesMenu.add(editorItem);
		if (Capabilities.isPanelEnabled()) {
			utilitiesMenu.addSeparator();
			utilitiesMenu.add(new ShowPanelListMenuItem());
			utilitiesMenu.add(new ExportPanelMenuItem());
		}
		utilitiesMenu.addSeparator();
		utilitiesMenu.add(new BackupPrefsMenuItem(this));
		utilitiesMenu.add(new RestorePrefsMenuItem(this));
		menu.add(utilitiesMenu);
		menu.addSeparator();

		saveItem = new JMenuItem(Toolbox.getString("SAVE"));
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, shortcutMask));
		saveItem.setActionCommand("save_file");
		saveItem.addActionListener(this);
		menu.add(saveItem);
		saveAsItem = new JMenuItem(Toolbox.getString("SAVE_AS"));
		saveAsItem.setActionCommand("save_file_as");
		saveAsItem.addActionListener(this);
		menu.add(saveAsItem);
		menu.addSeparator();

		// modeMenu has no text until updateMenuState sets it from the current capability name when
		// the file menu first opens.
		modeMenu.add(new SetCapabilityMenuItem(0, this));
		modeMenu.add(new SetCapabilityMenuItem(1, this));
		modeMenu.add(new SetCapabilityMenuItem(2, this));
		modeMenu.add(new SetCapabilityMenuItem(3, this));
		menu.add(modeMenu);
		adminMenu.setText(Toolbox.getString("ADMIN"));
		adminMenu.add(new SetCapabilityPasswordMenuItem(Capabilities.LEVEL_ADMIN, this));
		adminMenu.add(new SetCapabilityMenuItem(Capabilities.LEVEL_ADMIN, this));
		adminMenu.addSeparator();
		adminMenu.add(new SetCapabilityPasswordMenuItem(0, this));
		adminMenu.add(new SetCapabilityPasswordMenuItem(1, this));
		adminMenu.add(new SetCapabilityPasswordMenuItem(2, this));
		adminMenu.add(new SetCapabilityPasswordMenuItem(3, this));
		menu.add(adminMenu);

		demoMenu.setText(Toolbox.getString("MENU_DEMO"));
		// Selecting a demo mode is offered only when the capability allows it; otherwise a single
		// item is shown. updateMenuState refreshes any AbstractCheckMenuItem in this menu.
		if (Capabilities.canSelectDemoMode()) {
			demoMenu.setIcon(Toolbox.getIcon("factory.gif"));
			demoMenu.add(new SelectionMenuItem("Off", 0));
			demoMenu.add(new SelectionMenuItem("Standard", 1));
			demoMenu.add(new SelectionMenuItem("SFD", 2));
		} else {
			demoMenu.add(new DemoSfdMenuItem());
		}
		demoMenu.addSeparator();
		demoMenu.add(new LoadDemoPhantomsMenuItem());
		demoMenu.add(new LoadDemoInternetDevicesMenuItem());
		demoMenu.add(new ShowDemoVideoMenuItem());
		menu.add(demoMenu);

		//Special
		if (Capabilities.canEditDvg()) {
			editDvgMenu = new JMenu("Edit DVG");
			editDvgMenu.setIcon(Toolbox.getIcon("edit.gif"));
			JMenuItem editItem = new JMenuItem(Toolbox.getString("NEW_EDITOR"));
			editItem.setActionCommand("editor");
			editItem.addActionListener(wm);
			editItem.setIcon(Toolbox.getIcon("edit.gif"));
			editDvgMenu.add(editItem);
			editDvgMenu.add(new OpenDvgFileMenuItem());
			menu.add(editDvgMenu);
			editDvgMenu.addSeparator();
			editDvgMenu.add(new LiveHtmlEditorMenuItem(this));
		}
		if (Capabilities.canUseECommerce()) {
			ecommerceMenu = new JMenu("E-Commerce");
			ecommerceMenu.setIcon(Toolbox.getIcon("ecomm.gif"));
			ecommerceMenu.add(new GenerateVoucherMenuItem());
			ecommerceMenu.add(new GenerateSavvyCouponMenuItem());
			ecommerceMenu.add(new GenerateDeviceLicenseMenuItem());
			ecommerceMenu.add(new GenerateCreditMenuItem());
			ecommerceMenu.add(new GenerateLicenseMenuItem());
			ecommerceMenu.add(new GenerateDiscountMenuItem());
			ecommerceMenu.add(new GenerateUpgradeCouponsFromRequestMenuItem());
			ecommerceMenu.addSeparator();
			ecommerceMenu.add(new CreateVouchersMenuItem(132.0));
			ecommerceMenu.add(new ReportCreditsMenuItem());
			ecommerceMenu.add(new ReportDevicesMenuItem());
			ecommerceMenu.add(new ReportLicensesMenuItem());
			ecommerceMenu.add(new QueryVouchersByInvoiceMenuItem());
			ecommerceMenu.add(new ReportCouponsMenuItem());
			ecommerceMenu.add(new ReportSalesMenuItem());
			ecommerceMenu.addSeparator();
			ecommerceMenu.add(new ShowCreditCardLogMenuItem());
			ecommerceMenu.addSeparator();
			ecommerceMenu.add(new ShowAllVouchersMenuItem());
			ecommerceMenu.add(new QueryVouchersByCodeMenuItem());
			menu.add(ecommerceMenu);
		}
		if (Capabilities.canEditMacros()) {
			macrosMenu = new JMenu("Macros");
			macrosMenu.setIcon(Toolbox.getIcon("macro.gif"));
			macrosMenu.add(new GenerateMacroTokenMenuItem(this));
			menu.add(macrosMenu);
		}
		if (Capabilities.canUseFactory()) {
			factoryMenu = new JMenu("Factory");
			factoryMenu.setIcon(Toolbox.getIcon("factory.gif"));
			// Coupon generation and firmware export appear only for factory admins; the
			// serial-number log needs factory admin and its own view capability.
			if (Capabilities.isFactoryAdmin()) {
				factoryMenu.add(new GenerateSavvyCouponMenuItem());
				factoryMenu.add(new GenerateUpgradeCouponsFromRequestMenuItem());
				if (Capabilities.canGenerateSpecialCoupons())
					factoryMenu.add(new GenerateSavvySpecialCouponMenuItem());
				JMenu firmwareMenu = new JMenu("Export Firmware File");
				firmwareMenu.setIcon(Toolbox.getIcon("factory.gif"));
				Toolbox.addFirmwareMenu(firmwareMenu);
				factoryMenu.add(firmwareMenu);
			}
			factoryMenu.add(new SerialNumberMenuItem());
			if (Capabilities.isFactoryAdmin() && Capabilities.canViewSerialLog())
				factoryMenu.add(new SerialNumberLogMenuItem());
			factoryMenu.add(new IplDeviceMenuItem());
			factoryMenu.add(new SamBaFirmwareMenuItem());
			menu.add(factoryMenu);
		}
		if (Capabilities.canDebug()) {
			debugMenu = new JMenu("Debug");
			debugMenu.setIcon(Toolbox.getIcon("debug.gif"));
			debugMenu.add(new OpenDebugTerminalMenuItem());
			debugMenu.add(new OpenParameterDebugMenuItem());
			debugMenu.add(new OpenModbusTcpOriginalMenuItem());
			debugMenu.add(new OpenModbusTcpMenuItem());
			debugMenu.add(new OpenDebugModbusRtuMenuItem());
			debugMenu.add(new OpenSerialSnifferMenuItem());
			debugMenu.add(new OpenCanbusSnifferMenuItem());
			debugMenu.add(new OpenModbusRtuSnifferMenuItem());
			debugMenu.add(new OpenEncoderSnifferMenuItem());
			debugMenu.add(new OpenRemoteEncoderMonitorMenuItem());
			debugMenu.add(new OpenSerialTerminalMenuItem());
			debugMenu.add(new ShowKeyboardFocusMenuItem());
			debugMenu.add(new RepaintFrontWindowMenuItem());
			debugMenu.add(new ShowPollingPeriodsMenuItem());
			debugMenu.add(new ShowPollingListMenuItem());
			debugMenu.add(new ShowGraphicTargetsMenuItem(this));
			debugMenu.add(new ShowGraphicsTreeMenuItem(this));
			debugMenu.add(new SetPreferenceMenuItem());
			debugMenu.add(new ShowSelectionListMenuItem(this));
			menu.add(debugMenu);
		}

		menu.addSeparator();

		// This local printItem shadows the field and is not kept; this.printItem below is the
		// Print item that updateMenuState enables.
		JMenuItem printItem = new JMenuItem(Toolbox.getString("PAGE_SETUP"));
		printItem.setActionCommand("page-setup");
		printItem.addActionListener(this);
		menu.add(printItem);
		this.printItem = new JMenuItem(Toolbox.getString("PRINT"));
		this.printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, shortcutMask));
		this.printItem.setActionCommand("print");
		this.printItem.addActionListener(this);
		menu.add(this.printItem);
		printPreviewItem = new JMenuItem(Toolbox.getString("PRINT_PREVIEW"));
		printPreviewItem.setActionCommand("preview");
		printPreviewItem.addActionListener(this);
		menu.add(printPreviewItem);
		saveImageItem = new JMenuItem(Toolbox.getString("SAVE_IMAGE_FILE"));
		saveImageItem.setActionCommand("toImageFile");
		saveImageItem.addActionListener(this);
		menu.add(saveImageItem);

		//standalone app on Windows/Linux
		if (!Platform.isMac()) {
			menu.addSeparator();
			JMenuItem prefs = new JMenuItem(Toolbox.getString("PREFERENCES"));
			prefs.setActionCommand("prefs");
			prefs.addActionListener(this);
			menu.add(prefs);
		}

		//Quit command on Windows/Linux
		if (!Platform.isMac()) {
			menu.addSeparator();
			item = new JMenuItem(Toolbox.getString("EXIT"));
			// Exit uses Alt+F4 instead of the shortcut mask and reports to WindowManager rather
			// than to this frame.
			item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_DOWN_MASK));
			item.setActionCommand("quit");
			item.addActionListener(wm);
			menu.add(item);
		}

		return menu;
	}

	/**
	 * commerceFirstItem and commerceSecondItem are kept so that updateIcons can mark the cart and
	 * the saved list as empty or not each time this menu opens.
	 */
	protected JMenu buildCommerceMenu() {
		JMenu menu = new JMenu(Toolbox.getString("MENU_COMMERCE"));
		menu.add(new TermsAndConditionsMenuItem());
		commerceFirstItem = new ShoppingCartMenuItem();
		menu.add(commerceFirstItem);
		commerceSecondItem = new CouponManagerMenuItem();
		menu.add(commerceSecondItem);
		menu.addSeparator();
		menu.add(new AboutCommerceMenuItem());
		return menu;
	}

	/**
	 * About is added only outside macOS and reports to actionPerformed with the command "about".
	 */
	protected JMenu buildHelpMenu() {
		JMenu menu = new JMenu(Toolbox.getString("HELP"));
		menu.add(new ShowManualMenuItem());
		menu.add(new OpenManualPageMenuItem(Toolbox.getString("MENU_START_SAVVY"), "start_savvy"));
		menu.add(new OpenManualPageMenuItem(Toolbox.getString("MENU_FB_INDEX"), "fbe_index"));
		menu.add(new FbeSizesM4Action());
		menu.add(new FbeSizesM5Action());
		menu.add(new FbeSizesM7MenuItem());
		menu.addSeparator();
		menu.add(new ContactInfoAction(this));
		menu.add(new ShowWebsiteMenuItem());
		menu.add(new ShowReleaseNotesMenuItem());
		menu.addSeparator();
		menu.add(new ReportBugMenuItem(this));
		menu.add(new RequestEnhancementMenuItem());
		if (!Platform.isMac()) {
			menu.addSeparator();
			JMenuItem about = new JMenuItem(Toolbox.getString("ABOUT"));
			about.setActionCommand("about");
			about.addActionListener(this);
			menu.add(about);
		}
		return menu;
	}

	/**
	 * Dispatches on the action command string. Any command without a branch throws a
	 * RuntimeException, so every item given this frame as listener needs a matching branch here.
	 */
	public void actionPerformed(ActionEvent ae) {

		String command = ae.getActionCommand();

		//nav arrows and Escape
		if (command.equals("forward"))
			goForward();
		else if (command.equals("up"))
			goUp();
		else if (command.equals("back"))
			goBack();
		else if (command.equals("escape")) {
			// Escape goes to the view, if one is loaded.
			RenderContext rc = getCurrentView();
			if (rc != null)
				rc.escape();

			//contact info (logo)
		} else if (command.equals("logo")) {
			JOptionPane.showMessageDialog(this, Capabilities.getContactInfo(), Toolbox.getString("DIALOG_CONTACT_TITLE"), JOptionPane.INFORMATION_MESSAGE, Toolbox.getIcon("wrench.jpg"));

			//alarms
		} else if (command.equals("alarm-button")) {
			// Only an OperatorPanel view reacts; for other views the alarm button does nothing.
			RenderContext rc = getCurrentView();
			if (rc instanceof OperatorPanel) {
				((OperatorPanel) rc).openSettingsPage();
			}

		} else if (command.equals("about")) {
			new AboutDialog();
		} else if (command.equals("open_dir")) {
			openFromAction("directory.dvg", ae);
		} else if (command.equals("open_panel")) {
			// In panel-only mode this frame's current view, if it is an OperatorPanel, is pointed
			// at the panel name and page stored in preferences, defaulting to an empty name and
			// page 0.
			openFromAction("panel.dvg", ae);
			if (Capabilities.isPanelOnly()) {
				RenderContext rc = getCurrentView();
				if (rc instanceof OperatorPanel) {
					((OperatorPanel) rc).setPanel(Toolbox.prefs.get("panel-initial-name", ""), Toolbox.prefs.getInt("panel-initial-page", 0));
				}
			}
		} else if (command.equals("open_conn")) {
			openFromAction("connections.dvg", ae);
		} else if (command.equals("open_file")) {

			// canClose runs before the chooser appears, so a vetoing view prevents even the
			// dialog.
			if (!canClose())
				return;

			JFileChooser fc = new JFileChooser(Toolbox.prefs.get("UserFrame-dir", ""));
			fc.setFileFilter(new UserFileFilter());
			if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			// The chosen directory is remembered for the next dialog as soon as the user approves,
			// even if loading then fails.
			Toolbox.prefs.put("UserFrame-dir", fc.getCurrentDirectory().getAbsolutePath());
			try {

				File f = fc.getSelectedFile();
				URL url = f.toURI().toURL();

				//open in a new window if the modifier is held
				if (ViewUtils.isPlatformModifierDown(ae)) {
					AbstractFrame frame = WindowManager.newFrame(this);
					if (ViewUtils.isShiftModifierDown(ae)) {
						toFront();
					}
					frame.loadUrlWithProgress(url, null);
				} else {
					loadUrlWithProgress(url, null);
				}

				//remember in recent files
				XmlUtil.addRecentFile(f, getBounds());

			} catch (Exception exc) {
				Toolbox.showError(exc);
			}

			//file menu
		} else if (command.equals("close")) {
			closeWindow();
		} else if (command.equals("save_file")) {
			RenderContext tv = getCurrentView();
			if (tv != null)
				tv.save();
		} else if (command.equals("save_file_as")) {
			RenderContext tv = getCurrentView();
			if (tv != null)
				tv.saveAs();
		} else if (command.equals("page-setup")) {
			Toolbox.pageSetup(this);
		} else if (command.equals("print")) {
			printView();
		} else if (command.equals("preview")) {
			printPreview();
		} else if (command.equals("prefs")) {
			new PrefsDialog(this);

			//save image
		} else if (command.equals("toImageFile")) {
			saveImage();

		} else if (command.startsWith("nudge")) {
			SelectionManager.nudge(command);

			//crash
		} else {
			throw new RuntimeException("unhandled Action command in AbstractFrame: " + command);
		}
	}

	/**
	 * With the demo capability, a message replaces printing. Otherwise the view's title names the
	 * print job, or an empty string when the view has no title.
	 */
	private void printView() {
		if (Capabilities.isDemo()) {
			Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
		} else {
			// Nothing is printed when no view is loaded.
			RenderContext rc = getCurrentView();
			if (rc == null)
				return;
			String printJobName = rc.getTitle();
			if (printJobName == null)
				printJobName = "";
			Toolbox.printPageable(mainPanel, printJobName, this);
		}
	}

	/**
	 * Uses a localized default window title when the view has none.
	 */
	private void printPreview() {
		if (Capabilities.isDemo()) {
			Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
		} else {
			String title = getCurrentView().getTitle();
			if (title == null)
				title = Toolbox.getString("TITLE_PRINT_PREVIEW");
			new PrintPreview(mainPanel, title);
		}
	}

	/**
	 * Asks for a target file, confirms before overwriting an existing one, and writes the view's
	 * rendered image in the format named by the chosen extension. Cancelling either dialog leaves
	 * imageFile null and writes nothing; a missing extension only warns. I/O errors are caught and
	 * shown.
	 */
	private void saveImage() {
		if (Capabilities.isDemo()) {
			Toolbox.showMessage(Toolbox.getString("MSG_DEMO_PRINT"), (Component) null);
		} else {
			try {

				File imageFile = null;
				JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Image-file-dir", ""));
				fc.setDialogTitle(Toolbox.getString("TITLE_SAVE_IMAGE_FILE"));
				fc.setFileFilter(new PngFileFilter());
				if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
					Toolbox.prefs.put("Image-file-dir", fc.getCurrentDirectory().getAbsolutePath());
					imageFile = Toolbox.chosenFile(fc);
					if (imageFile.exists()) {
						int rc = JOptionPane.showConfirmDialog(this, Toolbox.getString("DIALOG_OVERWRITE"), Toolbox.getString("DIALOG_OVERWRITE_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));
						if (rc != JOptionPane.OK_OPTION) {
							imageFile = null;
						}
					}
				}
				if (imageFile != null) {
					String extension = Toolbox.chosenExtension(fc);
					if (extension == null) {
						Toolbox.showWarningLater(Toolbox.getString("ERROR_FILE_TYPE"), this);
					} else {
						ImageIO.write(getCurrentView().renderImage(), extension, imageFile);
					}
				}
			} catch (Exception ex) {
				Toolbox.showError(ex);
			}
		}
	}

	/**
	 * canClose is asked of this frame even when the file goes to a new window, so a vetoing view
	 * blocks opening elsewhere too; the target frame's openUrl then asks its own canClose.
	 */
	public void openFromAction(String fileName, ActionEvent evt) {

		if (!canClose())
			return;

		//open in a new window if the modifier is held
		AbstractFrame target = this;
		if (ViewUtils.isPlatformModifierDown(evt)) {
			target = WindowManager.newFrame(this);
			if (ViewUtils.isShiftModifierDown(evt)) {
				this.toFront();
			}
		}

		//open URL in (possibly) new window
		target.openNamedFile(fileName, null);
	}

	public void menuCanceled(MenuEvent e) {
	}

	public void menuDeselected(MenuEvent e) {
	}

	/**
	 * Refreshes a menu just before it shows: file-menu enablement and special submenus, the window
	 * list through WindowManager, utilities access, and commerce icons. A source without a branch
	 * is only logged.
	 */
	public void menuSelected(MenuEvent e) {
		Object source = e.getSource();
		if (source == fileMenu) {
			updateMenuState();
		} else if (source == windowMenu) {
			WindowManager.get().menuSelected(windowMenu);
		} else if (source == utilitiesMenu) {
			utilityItem.setEnabled(Capabilities.hasFullAccess());
			markExportMenu.setEnabled(Capabilities.hasFullAccess());
			exportItem.setEnabled(Capabilities.hasFullAccess());
			diagnosticItem.setEnabled(Capabilities.hasFullAccess());
			editorItem.setEnabled(Capabilities.hasFullAccess());
			// The macro-token item depends on installed macros, not on the access level.
			updateItem.setEnabled(MacroManager.hasMacros());
		} else if (source == commerceMenu) {
			updateIcons();
		} else {
			Toolbox.logFine("unknown source for AbstractFrame.menuSelected(): " + source);
		}
	}

	/**
	 * Recomputes File menu state from the capabilities and the current view. With no view loaded,
	 * Save and Save As keep their previous enablement while print, preview and image export are
	 * switched off.
	 */
	public void updateMenuState() {

		//enablement
		boolean active = !Capabilities.isPanelOnly();
		openDirItem.setEnabled(active);
		openPanelItem.setEnabled(Capabilities.isPanelEnabled());
		openConnItem.setEnabled(active);
		openFileItem.setEnabled(active);
		String modeText = Toolbox.getString("CAPABILITY") + Capabilities.getCapabilityName();
		modeMenu.setText(modeText);
		adminMenu.setEnabled(Capabilities.canAdminister());

		RenderContext rc = getCurrentView();
		if (rc != null) {
			saveItem.setEnabled(rc.canSave());
			saveAsItem.setEnabled(rc.canSaveAs());
		}
		printItem.setEnabled(rc != null);
		printPreviewItem.setEnabled(rc != null);
		saveImageItem.setEnabled(rc != null);

		//update recent file list
		openRecentMenu.removeAll();
		ArrayList recent = XmlUtil.getRecentFiles();
		for (Iterator iterator = recent.iterator(); iterator.hasNext();) {
			RecentFile recentFile = (RecentFile) iterator.next();
			openRecentMenu.add(new ActionMenuItem(recentFile));
		}
		openRecentMenu.setEnabled(active && !recent.isEmpty());

		//check demo menu
		for (int i = 0; i < demoMenu.getItemCount(); i++) {
			JMenuItem item = demoMenu.getItem(i);
			if (item instanceof AbstractCheckMenuItem)
				((AbstractCheckMenuItem) item).refresh();
		}

		//add special menus
		MenuElement[] elements = fileMenu.getPopupMenu().getSubElements();
		if (containsElement(editDvgMenu, elements))
			fileMenu.remove(editDvgMenu);
		if (containsElement(ecommerceMenu, elements))
			fileMenu.remove(ecommerceMenu);
		if (containsElement(macrosMenu, elements))
			fileMenu.remove(macrosMenu);
		if (containsElement(factoryMenu, elements))
			fileMenu.remove(factoryMenu);
		if (containsElement(debugMenu, elements))
			fileMenu.remove(debugMenu);
		// 16 is the slot right after the demo menu: buildFileMenu adds 16 entries before it,
		// counting separators (new viewer, separator, four open items, recent, close, utilities,
		// separator, save, save as, separator, mode, admin, demo).
		int index = 16;
		// Special menus are shown only with full access. Each one is built in buildFileMenu only
		// when its own capability already held there, so a menu that was never built is skipped
		// even if its capability becomes true later.
		if (Capabilities.hasFullAccess()) {
			if (Capabilities.canEditDvg() && editDvgMenu != null) {
				fileMenu.insert(editDvgMenu, index++);
			}
			if (Capabilities.canUseECommerce() && ecommerceMenu != null) {
				fileMenu.insert(ecommerceMenu, index++);
			}
			if (Capabilities.canEditMacros() && macrosMenu != null) {
				fileMenu.insert(macrosMenu, index++);
			}
			if (Capabilities.canUseFactory() && factoryMenu != null) {
				fileMenu.insert(factoryMenu, index++);
			}
			if (Capabilities.canDebug() && debugMenu != null) {
				fileMenu.insert(debugMenu, index++);
			}
		}
	}

	/**
	 * Tests identity, not equals, so only the same menu object matches; a null element never
	 * matches a real entry.
	 */
	private static boolean containsElement(MenuElement element, MenuElement[] elements) {
		for (int i = 0; i < elements.length; i++) {
			if (element == elements[i])
				return true;
		}
		return false;
	}

	private void updateIcons() {
		//commerce menu
		commerceFirstItem.setIcon(ECommerce.isCartEmpty() ? emptyIcon : fullIcon);
		commerceSecondItem.setIcon(ECommerce.isSavedEmpty() ? emptyIcon : fullIcon);
	}

	/**
	 * Sets the size now and leaves zooming to the next onResize call.
	 */
	public void setSizeAndHome(int width, int height, boolean home) {
		setSize(width, height);
		if (home)
			pendingHome = true;
	}

	/**
	 * Zooms to fit and keeps the window on screen when a home was requested or the home-on-resize
	 * preference is on; the pending flag is cleared, so a request fires once.
	 */
	public void onResize(ComponentEvent e) {
		if (pendingHome || Toolbox.prefs.getBoolean("home-on-resize", false)) {
			pendingHome = false;
			if (mainPanel != null) {
				mainPanel.zoomToFit();
				WindowManager.ensureOnScreen(this);
			}
		}
	}

	/**
	 * Appends a record after the current entry and drops every entry past it. Example: history [A,
	 * B, C] at index 1 after going back to B, then loading D: the index becomes 2, D is inserted
	 * to give [A, B, D, C], and C is removed, leaving [A, B, D] with back enabled and forward
	 * disabled. For the first entry the index stays 0.
	 */
	protected void pushHistory(URL location, DeviceContext settings) {

		//don't increment for new frame or initial file
		if (!history.isEmpty())
			historyIndex++;

		//throw new record on pile
		HistoryRecord record = new HistoryRecord(location, settings);
		history.add(historyIndex, record);

		//clear old "future" history
		while (history.size() > historyIndex + 1) {
			history.remove(historyIndex + 1);
		}

		//enable/disable nav buttons
		navBar.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
	}

	/**
	 * The current view reacts to the removal first; then every history record whose context holds
	 * that same device object is dropped. If the current record goes, restoreHistoryEntry shows
	 * the last remaining record, and if none remain the window closes.
	 */
	void onDeviceRemoved(Device device) {

		//current view gets that respect
		RenderContext rc = getCurrentView();
		if (rc != null) {
			rc.deviceRemoved(device);
		}

		//background views get sidelined
		HistoryRecord current = null;
		if (history.size() > historyIndex) {
			current = (HistoryRecord) history.get(historyIndex);
		}
		boolean changed = false;
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			HistoryRecord record = (HistoryRecord) iterator.next();
			// Devices are compared by reference, while onModelRemoved compares function blocks
			// with equals.
			if (record.context != null && record.context.getDevice() == device) {
				if (record == current)
					current = null;
				iterator.remove();
				changed = true;
			}
		}

		//update nav arrows
		if (changed) {
			restoreHistoryEntry(current);
		}
	}

	/**
	 * Same pruning as onDeviceRemoved, keyed on the function block in each record's context.
	 */
	void onModelRemoved(FunctionBlock removedInstance) {

		//current view gets that respect
		RenderContext rc = getCurrentView();
		if (rc != null) {
			rc.functionBlockRemoved(removedInstance);
		}

		//background views get sidelined
		HistoryRecord current = null;
		if (history.size() > historyIndex) {
			current = (HistoryRecord) history.get(historyIndex);
		}
		boolean changed = false;
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			HistoryRecord record = (HistoryRecord) iterator.next();
			if (record.context != null && removedInstance.equals(record.context.getContext())) {
				if (record == current)
					current = null;
				iterator.remove();
				changed = true;
			}
		}

		//update nav arrows
		if (changed) {
			restoreHistoryEntry(current);
		}
	}

	/**
	 * Drops history records whose file ends in "sfd.dvg" and repositions historyIndex through
	 * restoreHistoryEntry.
	 */
	void removeSfdEntries() {

		//cur entry might go deleted
		HistoryRecord current = null;
		if (history.size() > historyIndex) {
			current = (HistoryRecord) history.get(historyIndex);
		}

		//remove any entry whose URL ends with 'sfd.dvg'
		boolean changed = false;
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			HistoryRecord record = (HistoryRecord) iterator.next();
			if (isSfdUrl(record.url)) {
				if (record == current)
					current = null;
				iterator.remove();
				changed = true;
			}
		}

		//update nav arrows
		if (changed) {
			restoreHistoryEntry(current);
		}
	}

	/**
	 * Matches on the end of getFile(), so any name ending in those characters, such as
	 * "mysfd.dvg", also counts.
	 */
	private static boolean isSfdUrl(URL url) {
		return url != null && url.getFile().endsWith("sfd.dvg");
	}

	/**
	 * Same pruning as removeSfdEntries, for files ending in "panel.dvg".
	 */
	void removePanelEntries() {

		//cur entry might go deleted
		HistoryRecord current = null;
		if (history.size() > historyIndex) {
			current = (HistoryRecord) history.get(historyIndex);
		}

		//remove any entry whose URL ends with 'panel.dvg'
		boolean changed = false;
		for (Iterator iterator = history.iterator(); iterator.hasNext();) {
			HistoryRecord record = (HistoryRecord) iterator.next();
			if (isPanelUrl(record.url)) {
				if (record == current)
					current = null;
				iterator.remove();
				changed = true;
			}
		}

		//update nav arrows
		if (changed) {
			restoreHistoryEntry(current);
		}
	}

	private static boolean isPanelUrl(URL url) {
		return url != null && url.getFile().endsWith("panel.dvg");
	}

	/**
	 * Re-establishes historyIndex after records were removed. Empty history closes the window. If
	 * the current record was removed (current is null), the last record is loaded. Otherwise the
	 * index moves to where current now sits and the unchanged view is not reloaded. Example: [A,
	 * B, C] at B; removing A leaves [B, C] and the index becomes 0.
	 */
	private void restoreHistoryEntry(HistoryRecord current) {

		if (history.size() == 0) {
			closeWindow();
			return;
		}

		if (current == null) {
			historyIndex = history.size() - 1;
			showHistoryEntry();
		} else {
			historyIndex = -1;
			for (int i = 0; i < history.size(); i++) {
				if (history.get(i) == current) {
					historyIndex = i;
				}
			}
			//safety in case current was not found
			if (historyIndex == -1) {
				historyIndex = 0;
				showHistoryEntry();
			}
		}
		navBar.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
	}

	/**
	 * Stores mainPanel's view state in the current record so that coming back restores it; skipped
	 * while history is empty (index 0, size 0).
	 */
	protected void saveViewState() {
		if (historyIndex < history.size())
			((HistoryRecord) history.get(historyIndex)).update(mainPanel);
	}

	/**
	 * Saves the outgoing state before the index moves, so that returning later restores where the
	 * user left off.
	 */
	protected void goForward() {
		if (!canClose())
			return;
		if (historyIndex < history.size() - 1) {
			saveViewState();
			historyIndex++;
			showHistoryEntry();
		}
	}

	protected void goBack() {
		if (!canClose())
			return;
		if (historyIndex > 0) {
			saveViewState();
			historyIndex--;
			showHistoryEntry();
		}
	}

	/**
	 * Goes to the view's own parent when it has one. Otherwise the home entry is reopened as a new
	 * history step, and the state saved from the old view is passed to the new one through
	 * restoreState.
	 */
	protected void goUp() {

		if (!canClose())
			return;

		RenderContext rc = getCurrentView();
		if (rc != null && rc.canGoUp()) {

			rc.goUp();

		} else {

			if (homeEntry != null) {
				openUrl(homeEntry.url, homeEntry.context);
				RenderContext rc2 = getCurrentView();
				// rc still refers to the old view after openUrl replaced it, so saveState reads
				// the state of the view being left.
				if (rc != null && rc2 != null)
					rc2.restoreState(rc.saveState());
			}
		}
	}

	/**
	 * Reloads the record at historyIndex without pushing history, then restores its saved view
	 * state. Load errors are shown, and the nav arrows are still updated for the new index.
	 */
	private void showHistoryEntry() {
		try {
			HistoryRecord record = (HistoryRecord) history.get(historyIndex);
			loadUrl(record.url, record.context);
			mainPanel.restoreViewState(record.viewState);
		} catch (Exception x) {
			Toolbox.showError(x);
		}
		navBar.setBackForwardEnabled(historyIndex > 0, historyIndex < history.size() - 1);
	}

	/**
	 * Removes the current file from the recent-files list and reloads the current entry with its
	 * just-saved view state; does nothing at the first history entry (index 0).
	 */
	protected void removeCurrentFromRecent() {

		if (!canClose())
			return;

		if (historyIndex > 0) {
			//remember current viewState
			saveViewState();
			HistoryRecord record = (HistoryRecord) history.get(historyIndex);
			XmlUtil.removeRecentFile(record.url);
			showHistoryEntry();
		}
	}
}
