/*
 * Builds a modal preferences dialog that loads each stored setting from Toolbox.prefs into a Swing
 * control, arranges the controls in titled groups, and shows itself as the last step of the
 * constructor. Clicking OK and closing the window both run done(), which writes every control back
 * to the preferences and clamps the numeric fields to fixed ranges. It fires a model event only
 * when the connection-arrow setting actually changed, then disposes the dialog. The file-chooser
 * buttons store the chosen absolute path in a tooltip, and done() later reads that tooltip as the
 * value to save. A static accessor turns the stored clock-autoset index into a numeric limit.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.DiscoveryFileFilter;
import com.briririx.savvy.DvgFileFilter;
import com.briririx.savvy.Environment;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Platform;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.ModelEvent;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * The dialog is its own action and window listener, so every button, toggle and close request is
 * routed back into this one object.
 */
public class PrefsDialog extends JDialog
    implements ActionListener, WindowListener {
  /**
   * Used as the minimum, preferred and maximum size together, so BoxLayout neither stretches nor
   * shrinks the short numeric fields.
   */
  static private final Dimension DIM_TF_STD = new Dimension(60, 30);
  /**
   * Fixed size for the text and page/tag fields, applied the same three ways as DIM_TF_STD.
   */
  static private final Dimension DIM_TF_TEXT = new Dimension(120, 30);
  /**
   * Auto-discovery settings group; done() has it save its own preferences before anything else is
   * written.
   */
  private DiscoverPanel discoverPanel;
  private JCheckBox launchDiscoverCB;
  /**
   * Shows only the file name; its tooltip holds the absolute path, and done() saves that tooltip,
   * not the label text.
   */
  private JLabel launchDiscoverLabel;
  private JButton launchDiscoverButton;
  private JButton discoverButton;
  private JCheckBox autocloseCB;
  private JCheckBox confirmQuitCB;
  /**
   * All four share one ButtonGroup, so exactly one startup option is saved. startUserRB's tooltip
   * carries the chosen file path.
   */
  private JRadioButton startBlankRB,
  startDefaultRB,
  startPanelRB,
  startUserRB;
  private JButton setUserButton;
  /**
   * The selected index is stored directly as "clock-autoset" and turned into a limit by
   * getClockAutosetLimit.
   */
  private JComboBox clockAutoset;
  private JTextField dockSnapGrid;
  private JCheckBox sfdConnArrowsCB;
  private JCheckBox navArrowsAltCB;
  /**
   * Holds only the magnitude of the zoom gain; the sign is carried by scrollWheelZoomInvertCB.
   */
  private JSlider scrollWheelZoomSL;
  private JCheckBox scrollWheelZoomInvertCB;
  private JCheckBox scrollwheelCB;
  private JCheckBox zoomAtPointCB;
  private JComboBox borderType;
  private JCheckBox homeOnResizeCB;
  private JTextField mpollPeriod;
  private JCheckBox limitToPanelCB;
  private JCheckBox forcePanelCB;
  private JTextField panelNameTF;
  private JTextField panelPageTF;
  private JCheckBox checkVersionCB;
  private JCheckBox updateDemosCB;
  private JCheckBox updateMacrosCB;
  private JCheckBox showRecentFbsCB;
  private JCheckBox showFavoriteFbsCB;
  private JCheckBox panelPresenceEnableCB;
  private JTextField panelPresenceTagTF;
  private JButton okButton;

  public PrefsDialog(Frame parent) {
    super(parent);
    setTitle(Toolbox.getString("PREFS_DIALOG_TITLE"));
    // Modal, so setVisible(true) at the end of the constructor blocks the caller until done()
    // disposes the dialog.
    setModal(true);
    setResizable(false);
    // Closing the window does nothing by itself; windowClosing then calls done(), so closing saves
    // the settings just as OK does.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(this);
    setBackground(Theme.background);

    // set position here
    setLocation(40, 60);

    discoverPanel = new DiscoverPanel();

    launchDiscoverCB =
        new JCheckBox(Toolbox.getString("PREFS_LAUNCH_DISC_EN"),
                      Toolbox.prefs.getBoolean("launch-discovery-enable",
                      false));
    // When the key is absent, the localized no-file text is used as a path, and the readability
    // check below decides what is shown.
    File launchDiscoverFile = new File(Toolbox.prefs.get(
        "launch-discovery-file",
        Toolbox.getString("PREFS_NO_FILE")));
    launchDiscoverLabel = new JLabel();
    // A readable file gives a label with its name and a tooltip with its full path. This pairing
    // is what done() relies on to keep the key.
    if (launchDiscoverFile.exists() && launchDiscoverFile.canRead()) {
      launchDiscoverLabel.setText(launchDiscoverFile.getName());
      launchDiscoverLabel.setToolTipText(launchDiscoverFile.getAbsolutePath());
    }
    else {
      // A fresh label without a tooltip is created, so done() finds a null path and removes the
      // stored key unless a file is chosen first.
      launchDiscoverLabel = new JLabel(Toolbox.getString("PREFS_NO_FILE"));
    }
    launchDiscoverButton = new JButton(Toolbox.getString("SET"));
    launchDiscoverButton.addActionListener(this);

    autocloseCB =
        new JCheckBox(Toolbox.getString("PREFS_AUTOCLOSE"),
                      Toolbox.prefs.getBoolean("setter-autoclose", false));

    confirmQuitCB =
        new JCheckBox(Toolbox.getString("PREFS_CONFIRM_QUIT"),
                      Toolbox.prefs.getBoolean("confirm-quit", true));

    setUserButton = new JButton(Toolbox.getString("SET"));
    setUserButton.addActionListener(this);

    // Special values: "" means blank, "directory.dvg" the device directory, "panel.dvg" the panel;
    // anything else is taken as a user file path.
    String startupDoc = Toolbox.prefs.get("startup-document", "directory.dvg");

    ButtonGroup bg = new ButtonGroup();
    startBlankRB = new JRadioButton(Toolbox.getString("PREFS_BLANK"));
    startDefaultRB = new JRadioButton(Toolbox.getString("PREFS_DEV_DIR"));
    startPanelRB = new JRadioButton(Toolbox.getString("PREFS_PANEL"));
    startPanelRB.addActionListener(this);
    startUserRB = new JRadioButton(Toolbox.getString("PREFS_NO_FILE"));
    bg.add(startBlankRB);
    bg.add(startDefaultRB);
    bg.add(startPanelRB);
    bg.add(startUserRB);
    if (startupDoc.equals("")) {
      startBlankRB.setSelected(true);
    }
    else if (startupDoc.equals("directory.dvg")) {
      startDefaultRB.setSelected(true);
    }
    else if (startupDoc.equals("panel.dvg")) {
      startPanelRB.setSelected(true);
    }
    else if (Toolbox.fileReadable(startupDoc)) {
      File f = new File(startupDoc);
      startUserRB.setText(f.getName());
      startUserRB.setToolTipText(f.getAbsolutePath());
      startUserRB.setSelected(true);
    }
    else {
      startDefaultRB.setSelected(true); // default
    }

    JLabel clockLbl = new JLabel(Toolbox.getString("PREFS_CLOCK_LABEL"));
    String[] clockOptsStr = {
      Toolbox.getString("PREFS_CLOCK_OPT0"),
      Toolbox.getString("PREFS_CLOCK_OPT1"),
      Toolbox.getString("PREFS_CLOCK_OPT2"),
      Toolbox.getString("PREFS_CLOCK_OPT3")};
    clockAutoset = new JComboBox(clockOptsStr);
    // The stored index is applied as is, so it must lie within the four options (0 to 3).
    clockAutoset.setSelectedIndex(Toolbox.prefs.getInt("clock-autoset", 0));

    JLabel snapGridLbl = new JLabel(Toolbox.getString("PREFS_DOCK_SNAP_GRID"));
    // Shown through Toolbox.decimalFormat but parsed in done() with the default-locale
    // NumberFormat, so both must agree on the decimal separator.
    dockSnapGrid =
        new JTextField(Toolbox.decimalFormat.format(Toolbox.prefs.getDouble(
            "user-snap-grid", 10)));
    dockSnapGrid.setMaximumSize(DIM_TF_STD);
    dockSnapGrid.setPreferredSize(DIM_TF_STD);
    dockSnapGrid.setMinimumSize(DIM_TF_STD);

    sfdConnArrowsCB =
        new JCheckBox(Toolbox.getString("PREFS_SFD_CONN_ARROWS"),
                      Toolbox.prefs.getBoolean("sfd-conn-arrows", true));

    navArrowsAltCB =
        new JCheckBox(Toolbox.getString("PREFS_NAV_ARROWS_ALT"),
                      Toolbox.prefs.getBoolean("nav-arrows-alt", false));

    // The sign of the stored gain records inversion. For example, a stored -5 puts the slider at 5
    // with the invert box checked, and done() writes -5 back.
    int scrollWheelZoomGain = Toolbox.prefs.getInt("scrollwheel-zoom-gain", 3);
    // The slider range is 1 to 16, so a stored magnitude outside it is limited by the slider.
    scrollWheelZoomSL = new JSlider(1, 16, Math.abs(scrollWheelZoomGain));
    scrollWheelZoomInvertCB =
        new JCheckBox(Toolbox.getString("PREFS_SCROLLWHEEL_ZOOM_INVERT"),
                      scrollWheelZoomGain < 0);

    scrollwheelCB =
        new JCheckBox(Toolbox.getString("PREFS_SCROLLWHEEL"),
                      Toolbox.prefs.getBoolean("scrollwheel-pan", false));

    zoomAtPointCB =
        new JCheckBox(Toolbox.getString("PREFS_ZOOM_AT_POINT"),
                      Toolbox.prefs.getBoolean("scrollwheel-zoom-at-point",
                      true));

    homeOnResizeCB =
        new JCheckBox(Toolbox.getString("PREFS_HOME_ON_RESIZE"),
                      Toolbox.prefs.getBoolean("home-on-resize", false));

    JLabel borderTypeLabel =
        new JLabel(Toolbox.getString("PREFS_BORDERTYPE_LABEL"));
    String[] borderTypes = {
      Toolbox.getString("PREFS_BORDERTYPE_OPT0"),
      Toolbox.getString("PREFS_BORDERTYPE_OPT1"),
      Toolbox.getString("PREFS_BORDERTYPE_OPT2")};
    borderType = new JComboBox(borderTypes);
    // Like the clock combo, the stored index must match one of the three border options.
    borderType.setSelectedIndex(Toolbox.prefs.getInt("border-type", 0));

    JLabel mpollLbl = new JLabel(Toolbox.getString("PREFS_MPOLL_PERIOD"));
    mpollPeriod =
        new JTextField(Integer.toString(Toolbox.prefs.getInt(
            "marshaled-poll-period", 100)));
    mpollPeriod.setMaximumSize(DIM_TF_STD);
    mpollPeriod.setPreferredSize(DIM_TF_STD);
    mpollPeriod.setMinimumSize(DIM_TF_STD);

    limitToPanelCB =
        new JCheckBox(Toolbox.getString("PREFS_LIMIT_TO_PANEL"),
                      Toolbox.prefs.getBoolean("limit-to-panel", false));
    forcePanelCB =
        new JCheckBox(Toolbox.getString("PREFS_FORCE_PANEL"),
                      Toolbox.prefs.getBoolean("force-panel", false));
    JLabel panelNameLbl =
        new JLabel(Toolbox.getString("PREFS_PANEL_NAME_LABEL"));
    panelNameTF =
        new JTextField(Toolbox.prefs.get("panel-initial-name", ""), 20);
    panelNameTF.setMaximumSize(DIM_TF_TEXT);
    panelNameTF.setPreferredSize(DIM_TF_TEXT);
    panelNameTF.setMinimumSize(DIM_TF_TEXT);
    JLabel panelPageLbl =
        new JLabel(Toolbox.getString("PREFS_PANEL_PAGE_LABEL"));
    // The page is shown as a plain integer; done() clamps it to the range -1 to 255.
    panelPageTF =
        new JTextField(Integer.toString(Toolbox.prefs.getInt(
            "panel-initial-page", 0)), 4);
    panelPageTF.setMaximumSize(DIM_TF_TEXT);
    panelPageTF.setPreferredSize(DIM_TF_TEXT);
    panelPageTF.setMinimumSize(DIM_TF_TEXT);

    checkVersionCB =
        new JCheckBox(Toolbox.getString("PREFS_CHECK_VERSION"),
                      Toolbox.prefs.getBoolean("check-version", true));

    updateDemosCB =
        new JCheckBox(Toolbox.getString("PREFS_UPDATE_DEMOS"),
                      Toolbox.prefs.getBoolean("update-demos", true));

    updateMacrosCB =
        new JCheckBox(Toolbox.getString("PREFS_UPDATE_MACROS"),
                      Toolbox.prefs.getBoolean("update-macros", true));

    showRecentFbsCB =
        new JCheckBox(Toolbox.getString("PREFS_SHOW_RECENT_FBS"),
                      Toolbox.prefs.getBoolean("show-recent-fbs", true));

    showFavoriteFbsCB =
        new JCheckBox(Toolbox.getString("PREFS_SHOW_FAVORITE_FBS"),
                      Toolbox.prefs.getBoolean("show-favorite-fbs", true));

    panelPresenceEnableCB =
        new JCheckBox(Toolbox.getString("PREFS_PANEL_PRESENCE_EN"),
                      Toolbox.prefs.getBoolean("PanelPresence-enable", false));
    // Listening lets the tag field be enabled and disabled as the box is toggled.
    panelPresenceEnableCB.addActionListener(this);
    panelPresenceTagTF =
        new JTextField(Integer.toString(Toolbox.prefs.getInt(
            "PanelPresence-tag", 0)), 4);
    panelPresenceTagTF.setMaximumSize(DIM_TF_TEXT);
    panelPresenceTagTF.setPreferredSize(DIM_TF_TEXT);
    panelPresenceTagTF.setMinimumSize(DIM_TF_TEXT);

    okButton = new JButton(Toolbox.getString("BUTTON_OK"));
    okButton.addActionListener(this);
    // Pressing Enter in the dialog triggers OK, which saves and closes.
    getRootPane().setDefaultButton(okButton);

    // Panel-related controls are enabled only when the environment is both configurable and has a
    // panel available.
    boolean isPanel = Environment.isConfigurable()
        && Environment.isPanelAvailable();

    // Enable states only block editing. done() still saves every control, so a disabled control
    // writes back the value it was loaded with.
    discoverPanel.setEnabled(Environment.isInteractive());
    launchDiscoverCB.setEnabled(Environment.isConfigurable());
    launchDiscoverButton.setEnabled(Environment.isConfigurable());
    autocloseCB.setEnabled(Environment.isEditable());
    startBlankRB.setEnabled(Environment.isConfigurable());
    startDefaultRB.setEnabled(Environment.isConfigurable());
    startPanelRB.setEnabled(isPanel);
    startUserRB.setEnabled(Environment.isConfigurable());
    setUserButton.setEnabled(Environment.isConfigurable());
    clockLbl.setEnabled(Environment.isConfigurable());
    clockAutoset.setEnabled(Environment.isConfigurable());
    snapGridLbl.setEnabled(Environment.isEditable());
    dockSnapGrid.setEnabled(Environment.isEditable());
    mpollLbl.setEnabled(Environment.isConfigurable());
    mpollPeriod.setEnabled(Environment.isConfigurable());
    // Both the connection-arrow option and the border-type option depend on the diagram check,
    // which is called with null here.
    sfdConnArrowsCB.setEnabled(Environment.isDiagramEnabled(null));
    navArrowsAltCB.setEnabled(Environment.isInteractive());
    scrollWheelZoomSL.setEnabled(Environment.isInteractive());
    scrollWheelZoomInvertCB.setEnabled(Environment.isInteractive());
    scrollwheelCB.setEnabled(Environment.isInteractive());
    zoomAtPointCB.setEnabled(Environment.isInteractive());
    homeOnResizeCB.setEnabled(Environment.isInteractive());
    limitToPanelCB.setEnabled(isPanel);
    forcePanelCB.setEnabled(isPanel);
    panelNameLbl.setEnabled(isPanel);
    panelNameTF.setEnabled(isPanel);
    panelPageLbl.setEnabled(isPanel);
    panelPageTF.setEnabled(isPanel);
    boolean enableBorderType = Environment.isConfigurable()
        && Environment.isDiagramEnabled(null);
    borderType.setEnabled(enableBorderType);
    borderTypeLabel.setEnabled(enableBorderType);
    checkVersionCB.setEnabled(Environment.isConfigurable());
    updateDemosCB.setEnabled(Environment.isConfigurable());
    updateMacrosCB.setEnabled(Environment.isConfigurable());
    showRecentFbsCB.setEnabled(Environment.isConfigurable());
    showFavoriteFbsCB.setEnabled(Environment.isConfigurable());
    panelPresenceEnableCB.setEnabled(Environment.isConfigurable());
    // The tag field needs the feature switched on as well. Since the checkbox itself is disabled
    // when not configurable, the toggle handler only has to follow its state.
    panelPresenceTagTF.setEnabled(Environment.isConfigurable()
                                  && panelPresenceEnableCB.isSelected());

    // Each row is a horizontal Box ending in glue, which keeps its contents left aligned. Rows are
    // stacked with 5-pixel struts inside titled, padded borders.
    Box b1 = new Box(BoxLayout.X_AXIS);
    b1.add(startBlankRB);
    b1.add(Box.createHorizontalGlue());

    Box b2 = new Box(BoxLayout.X_AXIS);
    b2.add(startDefaultRB);
    b2.add(Box.createHorizontalGlue());

    Box b3 = new Box(BoxLayout.X_AXIS);
    b3.add(startPanelRB);
    b3.add(Box.createHorizontalGlue());

    Box b4 = new Box(BoxLayout.X_AXIS);
    b4.add(startUserRB);
    // The Set button sits beside the user-file option, and its chooser updates that radio button's
    // text and tooltip.
    b4.add(Box.createHorizontalStrut(10));
    b4.add(setUserButton);
    b4.add(Box.createHorizontalGlue());

    Box startupBox = new Box(BoxLayout.Y_AXIS);
    startupBox.add(b1);
    startupBox.add(Box.createVerticalStrut(5));
    startupBox.add(b2);
    startupBox.add(Box.createVerticalStrut(5));
    startupBox.add(b3);
    startupBox.add(Box.createVerticalStrut(5));
    startupBox.add(b4);
    startupBox.add(Box.createVerticalGlue());
    startupBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString(
        "PREFS_STARTUP_LABEL")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // The b1 to b4 variables are reused with new Box instances for the operators (panel) group.
    // The startup rows already belong to startupBox.
    b1 = new Box(BoxLayout.X_AXIS);
    b1.add(limitToPanelCB);
    b1.add(Box.createHorizontalGlue());

    b2 = new Box(BoxLayout.X_AXIS);
    b2.add(forcePanelCB);
    b2.add(Box.createHorizontalGlue());

    b3 = new Box(BoxLayout.X_AXIS);
    b3.add(Box.createHorizontalStrut(10));
    b3.add(panelNameLbl);
    b3.add(Box.createHorizontalStrut(10));
    b3.add(panelNameTF);
    b3.add(Box.createHorizontalGlue());

    b4 = new Box(BoxLayout.X_AXIS);
    b4.add(Box.createHorizontalStrut(10));
    b4.add(panelPageLbl);
    b4.add(Box.createHorizontalStrut(10));
    b4.add(panelPageTF);
    b4.add(Box.createHorizontalGlue());

    Box operatorsBox = new Box(BoxLayout.Y_AXIS);
    operatorsBox.add(b1);
    operatorsBox.add(Box.createVerticalStrut(5));
    operatorsBox.add(b2);
    operatorsBox.add(Box.createVerticalStrut(5));
    operatorsBox.add(b3);
    operatorsBox.add(Box.createVerticalStrut(5));
    operatorsBox.add(b4);
    operatorsBox.add(Box.createVerticalGlue());
    operatorsBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString(
        "PREFS_OPERATORS_LABEL")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // The startup and operator groups sit side by side across the top of the left column.
    Box upperBox = new Box(BoxLayout.X_AXIS);
    upperBox.add(startupBox);
    upperBox.add(Box.createHorizontalStrut(10));
    upperBox.add(operatorsBox);
    upperBox.add(Box.createHorizontalGlue());

    discoverPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox
                                         .getString("PREFS_AUTO_DISC")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    b1 = new Box(BoxLayout.X_AXIS); // checkbox = on/off
    b1.add(launchDiscoverCB);
    b1.add(Box.createHorizontalGlue());
    b2 = new Box(BoxLayout.X_AXIS); // label = filename
    b2.add(launchDiscoverLabel);
    b2.add(Box.createHorizontalStrut(10));
    b2.add(launchDiscoverButton);
    b2.add(Box.createHorizontalGlue());
    Box launchDiscoverBox = new Box(BoxLayout.Y_AXIS);
    launchDiscoverBox.add(b1);
    launchDiscoverBox.add(Box.createVerticalStrut(5));
    launchDiscoverBox.add(b2);
    launchDiscoverBox.add(Box.createVerticalGlue());
    launchDiscoverBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory
        .createTitledBorder(Toolbox.getString("PREFS_LAUNCH_DISC")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    // The panel-presence switch and its tag field share one row.
    Box panelPresenceBox = new Box(BoxLayout.X_AXIS);
    panelPresenceBox.add(panelPresenceEnableCB);
    panelPresenceBox.add(Box.createHorizontalStrut(5));
    panelPresenceBox.add(panelPresenceTagTF);
    panelPresenceBox.add(Box.createHorizontalGlue());
    panelPresenceBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString(
        "PREFS_PANEL_PRESENCE")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
    // Under the discovery panel, the launch-file group is stacked above the panel-presence group.
    Box discoverRightCol = new Box(BoxLayout.Y_AXIS);
    discoverRightCol.add(launchDiscoverBox);
    discoverRightCol.add(Box.createVerticalStrut(20));
    discoverRightCol.add(panelPresenceBox);
    discoverRightCol.add(Box.createVerticalGlue());
    Box discoverBox = new Box(BoxLayout.X_AXIS);
    discoverBox.add(discoverPanel);
    discoverBox.add(Box.createHorizontalStrut(10));
    discoverBox.add(discoverRightCol);
    discoverBox.add(Box.createHorizontalGlue());

    b1 = new Box(BoxLayout.X_AXIS);
    b1.add(confirmQuitCB);
    b1.add(Box.createHorizontalGlue());
    b2 = new Box(BoxLayout.X_AXIS);
    b2.add(autocloseCB);
    b2.add(Box.createHorizontalGlue());
    b3 = new Box(BoxLayout.X_AXIS);
    b3.add(navArrowsAltCB);
    b3.add(Box.createHorizontalGlue());
    b4 = new Box(BoxLayout.X_AXIS);
    // The zoom-gain row has no trailing glue, so the slider can take the spare width.
    b4.add(new JLabel(Toolbox.getString("PREFS_PANEL_SCROLL_ZOOM_GAIN")));
    b4.add(scrollWheelZoomSL);
    b4.add(scrollWheelZoomInvertCB);
    Box b5 = new Box(BoxLayout.X_AXIS);
    b5.add(scrollwheelCB);
    b5.add(Box.createHorizontalGlue());
    Box b6 = new Box(BoxLayout.X_AXIS);
    b6.add(zoomAtPointCB);
    b6.add(Box.createHorizontalGlue());
    Box b7 = new Box(BoxLayout.X_AXIS);
    b7.add(homeOnResizeCB);
    b7.add(Box.createHorizontalGlue());
    Box b9 = new Box(BoxLayout.X_AXIS);
    b9.add(sfdConnArrowsCB);
    b9.add(Box.createHorizontalGlue());
    Box b10 = new Box(BoxLayout.X_AXIS);
    b10.add(snapGridLbl);
    b10.add(Box.createHorizontalStrut(10));
    b10.add(dockSnapGrid);
    b10.add(Box.createHorizontalGlue());
    Box b11 = new Box(BoxLayout.X_AXIS);
    b11.add(borderTypeLabel);
    b11.add(Box.createHorizontalStrut(10));
    b11.add(borderType);
    b11.add(Box.createHorizontalGlue());
    Box uiBox = new Box(BoxLayout.Y_AXIS);
    uiBox.add(b1);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b2);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b3);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b4);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b5);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b6);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b7);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b9);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b10);
    uiBox.add(Box.createVerticalStrut(5));
    uiBox.add(b11);
    uiBox.add(Box.createVerticalGlue());
    uiBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString(
        "PREFS_GROUP_UI")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    b1 = new Box(BoxLayout.X_AXIS);
    b1.add(clockLbl);
    b1.add(Box.createHorizontalStrut(10));
    b1.add(clockAutoset);
    b1.add(Box.createHorizontalGlue());
    b2 = new Box(BoxLayout.X_AXIS);
    b2.add(mpollLbl);
    b2.add(Box.createHorizontalStrut(10));
    b2.add(mpollPeriod);
    b2.add(Box.createHorizontalGlue());
    b3 = new Box(BoxLayout.X_AXIS);
    b3.add(checkVersionCB);
    b3.add(Box.createHorizontalGlue());
    b4 = new Box(BoxLayout.X_AXIS);
    b4.add(updateDemosCB);
    b4.add(Box.createHorizontalGlue());
    b5 = new Box(BoxLayout.X_AXIS);
    b5.add(updateMacrosCB);
    b5.add(Box.createHorizontalGlue());
    Box b8 = new Box(BoxLayout.X_AXIS);
    b8.add(showRecentFbsCB);
    b8.add(Box.createHorizontalGlue());
    Box b12 = new Box(BoxLayout.X_AXIS);
    b12.add(showFavoriteFbsCB);
    b12.add(Box.createHorizontalGlue());
    Box miscBox = new Box(BoxLayout.Y_AXIS);
    miscBox.add(b1);
    miscBox.add(Box.createVerticalStrut(5));
    miscBox.add(b2);
    miscBox.add(Box.createVerticalStrut(5));
    miscBox.add(b3);
    miscBox.add(Box.createVerticalStrut(5));
    miscBox.add(b4);
    miscBox.add(Box.createVerticalStrut(5));
    miscBox.add(b5);
    miscBox.add(Box.createVerticalStrut(10));
    miscBox.add(b8);
    miscBox.add(Box.createVerticalStrut(5));
    miscBox.add(b12);
    miscBox.add(Box.createVerticalGlue());
    miscBox.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(Toolbox.getString(
        "PREFS_GROUP_MISC")),
        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    // The left column holds the startup, operator and discovery groups; the right column holds the
    // UI and miscellaneous groups.
    Box leftColumn = new Box(BoxLayout.Y_AXIS);
    leftColumn.add(upperBox);
    leftColumn.add(Box.createVerticalStrut(15));
    leftColumn.add(discoverBox);
    leftColumn.add(Box.createVerticalGlue());
    Box rightColumn = new Box(BoxLayout.Y_AXIS);
    rightColumn.add(uiBox);
    rightColumn.add(Box.createVerticalStrut(15));
    rightColumn.add(miscBox);
    rightColumn.add(Box.createVerticalGlue());

    Box contentBox = new Box(BoxLayout.X_AXIS);
    contentBox.add(leftColumn);
    contentBox.add(Box.createHorizontalStrut(15));
    contentBox.add(rightColumn);
    contentBox.add(Box.createHorizontalGlue());
    contentBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    Box buttonBox = new Box(BoxLayout.X_AXIS);
    buttonBox.add(Box.createHorizontalGlue());
    buttonBox.add(okButton);
    buttonBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // The groups fill the centre, and the OK button is pushed to the right of the bottom row by
    // leading glue.
    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    cp.add(contentBox, BorderLayout.CENTER);
    cp.add(buttonBox, BorderLayout.SOUTH);

    // pack() sizes the fixed, non-resizable dialog to its contents before it is shown.
    pack();

    // Must be the last step: the modal call blocks here until the dialog is disposed.
    setVisible(true);
  }

  private void done() {
    // Only the connection-arrow setting sets this flag, which decides whether a model event is
    // sent at the end.
    boolean updateRequired = false;

    // Discover stuff
    discoverPanel.savePreferences();
    Toolbox.prefs.putBoolean("launch-discovery-enable",
                             launchDiscoverCB.isSelected());
    // The tooltip is the stored path. It is null when no valid file was chosen or loaded, which
    // leads to the key being removed.
    String discFN = launchDiscoverLabel.getToolTipText();
    if (Toolbox.fileReadable(discFN)) {
      Toolbox.prefs.put("launch-discovery-file", discFN);
    }
    else {
      Toolbox.prefs.remove("launch-discovery-file");
    }

    // Autoclose
    Toolbox.prefs.putBoolean("setter-autoclose", autocloseCB.isSelected());

    Toolbox.prefs.putBoolean("confirm-quit", confirmQuitCB.isSelected());

    // Startup document

    if (startBlankRB.isSelected()) {
      Toolbox.prefs.put("startup-document", "");
    }
    else if (startDefaultRB.isSelected()) {
      Toolbox.prefs.put("startup-document", "directory.dvg");
    }
    else if (startPanelRB.isSelected()) {
      Toolbox.prefs.put("startup-document", "panel.dvg");
    }
    else if (startUserRB.isSelected()) {
      // The path comes from the tooltip because the button text holds only the file name or the
      // no-file text.
      String f = startUserRB.getToolTipText();
      // With no chosen file, or one that is no longer readable, the startup document falls back to
      // the device directory rather than an unusable path.
      if (f == null || f.equals(Toolbox.getString("PREFS_NO_FILE"))
          || !Toolbox.fileReadable(f)) {
        Toolbox.prefs.put("startup-document", "directory.dvg"); // default
      }
      else {
        Toolbox.prefs.put("startup-document", f);
      }
    }

    // Clock autosetting
    Toolbox.prefs.putInt("clock-autoset", clockAutoset.getSelectedIndex());

    // A failed parse keeps 10, and the result is clamped to 1..100. Parsing reads a leading
    // number, so "250" becomes 100, "0.5" becomes 1, "12px" becomes 12 and "abc" becomes 10.
    double g = 10;
    try {
      g = NumberFormat.getNumberInstance().parse(dockSnapGrid.getText().trim()).
          floatValue();
    }
    catch (Exception e) {
    }
    if (g > 100) {
      g = 100;
    }
    if (g < 1) {
      g = 1;
    }
    Toolbox.prefs.putDouble("user-snap-grid", g);

    boolean sfdca = sfdConnArrowsCB.isSelected();
    // The new value is compared with the stored one before it is written. Writing first would hide
    // the change and suppress the model event.
    if (sfdca != Toolbox.prefs.getBoolean("sfd-conn-arrows", true)) {
      Toolbox.prefs.putBoolean("sfd-conn-arrows", sfdca);
      updateRequired = true;
    }

    boolean navArrowsAlt = navArrowsAltCB.isSelected();
    if (navArrowsAlt != Toolbox.prefs.getBoolean("nav-arrows-alt", false)) {
      // A change here calls the window manager's nav-arrow hook instead of raising the model
      // update flag.
      Toolbox.prefs.putBoolean("nav-arrows-alt", navArrowsAlt);
      
      // _Not_ an update required here!
      WindowManager.get().navArrowChange();
    }

    // Inversion is stored as a negative gain. For example, a slider at 4 with invert checked
    // stores -4.
    int scrollWheelZoomGain = scrollWheelZoomSL.getValue();
    if (scrollWheelZoomInvertCB.isSelected()) {
      scrollWheelZoomGain = -scrollWheelZoomGain;
    }
    Toolbox.prefs.putInt("scrollwheel-zoom-gain", scrollWheelZoomGain);

    // UI options
    Toolbox.prefs.putBoolean("scrollwheel-pan", scrollwheelCB.isSelected());
    Toolbox.prefs.putBoolean("scrollwheel-zoom-at-point",
                             zoomAtPointCB.isSelected());
    Toolbox.prefs.putBoolean("home-on-resize", homeOnResizeCB.isSelected());

    Toolbox.prefs.putBoolean("limit-to-panel", limitToPanelCB.isSelected());
    Toolbox.prefs.putBoolean("force-panel", forcePanelCB.isSelected());
    Toolbox.prefs.put("panel-initial-name", panelNameTF.getText());
    // A failed parse keeps 0. Fractions are truncated by intValue ("3.7" becomes 3), and the
    // result is clamped to -1..255.
    int x = 0;
    try {
      x = NumberFormat.getNumberInstance().parse(panelPageTF.getText().trim()).
          intValue();
    }
    catch (Exception e) {
    }
    if (x > 255) {
      x = 255;
    }
    if (x < -1) {
      x = -1;
    }
    Toolbox.prefs.putInt("panel-initial-page", x);

    int borderTypeIdx = borderType.getSelectedIndex();
    Toolbox.prefs.putInt("border-type", borderTypeIdx);

    // Parsed strictly with Integer.parseInt, so text such as "100ms" fails and the value stays
    // 100. It then passes through Device.limitPollPeriod before being stored.
    int p = 100;
    try {
      p = Integer.parseInt(mpollPeriod.getText().trim());
    }
    catch (Exception e) {
    }
    p = Device.limitPollPeriod(p);
    Toolbox.prefs.putInt("marshaled-poll-period", p);

    Toolbox.prefs.putBoolean("check-version", checkVersionCB.isSelected());
    Toolbox.prefs.putBoolean("update-demos", updateDemosCB.isSelected());
    // The macro-update choice is passed to MacroManager here instead of being written to prefs
    // directly.
    MacroManager.setUpdateEnabled(updateMacrosCB.isSelected());

    Toolbox.prefs.putBoolean("show-recent-fbs", showRecentFbsCB.isSelected());
    Toolbox.prefs.putBoolean("show-favorite-fbs",
                             showFavoriteFbsCB.isSelected());

    Toolbox.prefs.putBoolean("PanelPresence-enable",
                             panelPresenceEnableCB.isSelected());
    // Parsed like the page number, but clamped to 0..255, so a negative entry stores 0.
    int tag = 0;
    try {
      tag = NumberFormat.getNumberInstance()
          .parse(panelPresenceTagTF.getText().trim()).intValue();
    }
    catch (Exception e) {
    }
    if (tag > 255) {
      tag = 255;
    }
    if (tag < 0) {
      tag = 0;
    }
    Toolbox.prefs.putInt("PanelPresence-tag", tag);

    // The event is sent only when the connection-arrow setting changed, after all preferences have
    // been written.
    if (updateRequired) {
      WindowManager.get().notifyListeners(new ModelEvent(this, 25));
    }
    // Disposing ends the modal loop, so the constructor that showed the dialog returns.
    dispose();
  }

  /**
   * Dispatches on the event source: OK saves, the two Set buttons open file choosers, and the
   * presence checkbox toggles its tag field.
   */
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == okButton) {
      done();
    }
    else if (e.getSource() == setUserButton) {
      // The chooser opens in the stored "UserFrame-dir" folder or the platform home path, filtered
      // to the document file type.
      JFileChooser fc =
          new JFileChooser(Toolbox.prefs.get("UserFrame-dir",
                                             Platform.getHomePath()));
      fc.setFileFilter(new DvgFileFilter());
      int r = fc.showOpenDialog(this);
      if (r == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        // Only a readable file updates and selects the user option. Otherwise the text and tooltip
        // are reset to no file, and if the option stays selected done() falls back to the device
        // directory.
        if (f != null && f.exists() && f.canRead()) {
          startUserRB.setText(f.getName());
          startUserRB.setToolTipText(f.getAbsolutePath());
          startUserRB.setSelected(true);
        }
        else {
          startUserRB.setText(Toolbox.getString("PREFS_NO_FILE"));
          startUserRB.setToolTipText(null);
        }
        // Re-packs because the radio text, and so its width, may have changed. Cancelling the
        // chooser leaves everything untouched.
        pack();
      }
    }
    else if (e.getSource() == launchDiscoverButton) {
      // Same pattern as the startup chooser, using the "Discovery-dir" folder and the discovery
      // file filter.
      JFileChooser fc =
          new JFileChooser(Toolbox.prefs.get("Discovery-dir",
                                             Platform.getHomePath()));
      fc.setFileFilter(new DiscoveryFileFilter());
      int r = fc.showOpenDialog(this);
      if (r == JFileChooser.APPROVE_OPTION) {
        File f = fc.getSelectedFile();
        // A readable choice updates the label and tooltip. Anything else clears the tooltip, so
        // done() removes the stored launch file.
        if (f != null && f.exists() && f.canRead()) {
          launchDiscoverLabel.setText(f.getName());
          launchDiscoverLabel.setToolTipText(f.getAbsolutePath());
        }
        else {
          launchDiscoverLabel.setText(Toolbox.getString("PREFS_NO_FILE"));
          launchDiscoverLabel.setToolTipText(null);
        }
        pack();
      }
    }
    else if (e.getSource() == startPanelRB) {

    }
    else if (e.getSource() == panelPresenceEnableCB) {
      // Keeps the tag field editable only while the presence feature is switched on.
      panelPresenceTagTF.setEnabled(panelPresenceEnableCB.isSelected());

    }
  }

  // window listener
  public void windowActivated(WindowEvent e) {
  }

  public void windowClosed(WindowEvent e) {
  }

  /**
   * Closing the window saves all settings and disposes, exactly like OK, because the default close
   * action was disabled.
   */
  public void windowClosing(WindowEvent e) {
    done();
  }

  public void windowDeactivated(WindowEvent e) {
  }

  public void windowDeiconified(WindowEvent e) {
  }

  public void windowIconified(WindowEvent e) {
  }

  public void windowOpened(WindowEvent e) {
  }

  //
  // Accessors
  //
  static public long getClockAutosetLimit() {
    // Maps the stored index to a limit: 0 gives 0, 1 gives 2000, 2 gives 10000 and 3 gives 60000.
    // Any other stored index also returns 0, the same as the first option.
    int i = Toolbox.prefs.getInt("clock-autoset", 0);
    switch (i) {
      case 0:
        return 0L;
      case 1:
        return 2000L;
      case 2:
        return 10000L;
      case 3:
        return 60000L;
    }
    return 0L;
  }
}
