/*
 * Builds and shows a modal preferences dialog that loads each setting from Toolbox.prefs into a
 * Swing control, enables each control by what Capabilities allows, and writes every value back
 * when the dialog ends. The constructor loads values, lays out the controls and then shows the
 * dialog. Because the dialog is modal, the constructor returns only after the dialog is disposed.
 * Both the OK button and closing the window run saveSettings, which parses and clamps the numeric
 * text, stores each key, may post a DeviceEvent, and disposes the dialog. Chosen file paths are
 * kept as absolute paths in component tool tips, which saveSettings reads back as the values to
 * store. A static helper turns the stored clock choice into an interval in milliseconds.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.DiscoverFileFilter;
import com.briririx.savvy.UserFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;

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
import javax.swing.JTextField;

/**
 * Modal dialog for configuring preferences.
 */
public class PreferencesDialog extends JDialog
                               implements ActionListener, WindowListener
{
  /**
   * Fixed sizes used as the minimum, preferred and maximum size of the text fields, so BoxLayout
   * rows neither stretch nor squeeze them.
   */
  private static final Dimension smallFieldSize = new Dimension(60,30);
  private static final Dimension wideFieldSize =  new Dimension(120,30);


  /**
   * Holds the auto-discovery filter options. It writes its own keys when saveSettings runs, and it
   * is enabled only when navigation is available.
   */
  private DiscoveryFilterPanel discoveryPanel;

  private JCheckBox launchDiscoveryCheck;
  private JLabel launchDiscoveryFileLabel;
  private JButton launchDiscoveryButton;
  private JCheckBox autoCloseCheck;
  private JCheckBox confirmQuitCheck;
  private JRadioButton blankStartupRadio;
  private JRadioButton directoryStartupRadio;
  private JRadioButton panelStartupRadio;
  private JRadioButton fileStartupRadio;
  private JButton startupFileButton;
  /**
   * The index 0..3 is stored as "clock-autoset", and clockIntervalMillis maps the same index to a
   * period.
   */
  private JComboBox  clockComboBox;
  private JTextField snapGridField;
  private JCheckBox  sfdConnArrowsCheck;
  private JCheckBox  navArrowsAltCheck;
  private JCheckBox  scrollWheelPanCheck;
  private JCheckBox  zoomAtPointCheck;
  private JComboBox  borderTypeComboBox;
  private JCheckBox  homeOnResizeCheck;
  /**
   * On save this text is parsed strictly as an int. Unparseable text falls back to 100 before
   * Device.limitPollPeriod is applied.
   */
  private JTextField pollPeriodField;
  private JCheckBox  limitToPanelCheck;
  private JCheckBox  forcePanelCheck;
  private JTextField panelNameField;
  private JTextField panelPageField;
  private JCheckBox  checkVersionCheck;
  private JCheckBox  panelPresenceCheck;
  private JTextField panelTagField;
  private JButton okButton;

  public PreferencesDialog( Frame parent)
  {
    super( parent);
    
    setTitle( Toolbox.getString( "PREFS_DIALOG_TITLE"));
    setModal( true);
    setResizable( false);
    // Closing the window is handled by windowClosing, which saves and disposes. With
    // DO_NOTHING_ON_CLOSE, the dialog is never hidden without that save.
    setDefaultCloseOperation( DO_NOTHING_ON_CLOSE);
    addWindowListener( this);
    setBackground( ViewUtils.BG_DEFAULT_4);
    // x,y are screen coords
    setLocation( 40,60);
    
    discoveryPanel = new DiscoveryFilterPanel();

    launchDiscoveryCheck
      = new JCheckBox( Toolbox.getString( "PREFS_LAUNCH_DISC_EN"),
                       Toolbox.prefs.getBoolean( "launch-discovery-enable", false));

    // The key's default is the localized no-file text, so a missing key still goes through the
    // exists/canRead check below and needs no separate null test.
    File f = new File( Toolbox.prefs.get( "launch-discovery-file",
                                          Toolbox.getString( "PREFS_NO_FILE")));
    launchDiscoveryFileLabel = new JLabel();
    // Only an existing, readable file sets a tool tip. saveSettings treats that tool tip as the
    // path to store, so the label text itself is never saved.
    if( f.exists()  &&  f.canRead())
      {
        launchDiscoveryFileLabel.setText( f.getName());
        launchDiscoveryFileLabel.setToolTipText( f.getAbsolutePath());
      }
    else
      launchDiscoveryFileLabel = new JLabel( Toolbox.getString( "PREFS_NO_FILE"));
    launchDiscoveryButton = new JButton( Toolbox.getString( "SET"));
    launchDiscoveryButton.addActionListener( this);

    autoCloseCheck
      = new JCheckBox( Toolbox.getString( "PREFS_AUTOCLOSE"),
                       Toolbox.prefs.getBoolean("setter-autoclose", false));

    confirmQuitCheck  
      = new JCheckBox( Toolbox.getString( "PREFS_CONFIRM_QUIT"),
                       Toolbox.prefs.getBoolean( "confirm-quit", true));
    
    startupFileButton = new JButton( Toolbox.getString( "SET"));
    startupFileButton.addActionListener( this);
    // "startup-document" encodes the choice: "" means blank, "directory.dvg" the device directory,
    // "panel.dvg" the panel, and anything else a file path. An absent key counts as the directory
    // option.
    String lastFile = Toolbox.prefs.get( "startup-document",
                                         "directory.dvg");
    // The group makes the four startup choices mutually exclusive. The branches below select
    // exactly one of them for any stored value.
    ButtonGroup grp   = new ButtonGroup();
    blankStartupRadio     = new JRadioButton( Toolbox.getString( "PREFS_BLANK"));
    directoryStartupRadio = new JRadioButton( Toolbox.getString( "PREFS_DEV_DIR"));
    panelStartupRadio = new JRadioButton( Toolbox.getString( "PREFS_PANEL"));
    panelStartupRadio.addActionListener( this);
    // Starts labelled as no-file, with no tool tip. It gains a path only from a valid stored file
    // or from an approved chooser pick.
    fileStartupRadio      = new JRadioButton( Toolbox.getString( "PREFS_NO_FILE"));
    grp.add( blankStartupRadio);
    grp.add( directoryStartupRadio);
    grp.add( panelStartupRadio);
    grp.add( fileStartupRadio);
    // For example, a stored path ending in a.dvg that passes Toolbox.isValidFile selects this
    // radio with the label "a.dvg". A path that fails the check falls back to the directory
    // option, so the next save stores "directory.dvg" in its place.
    if( lastFile.equals( ""))
      blankStartupRadio.setSelected( true);
    else if( lastFile.equals( "directory.dvg"))
      directoryStartupRadio.setSelected( true);
    else if( lastFile.equals( "panel.dvg"))
      panelStartupRadio.setSelected( true);
    else
      {
        // either an absolute path, or a bogus setting...
        if( Toolbox.isValidFile( lastFile))
          {
            f = new File( lastFile);
            fileStartupRadio.setText( f.getName());
            fileStartupRadio.setToolTipText( f.getAbsolutePath());
            fileStartupRadio.setSelected( true);
          }
        else
          directoryStartupRadio.setSelected( true);
      }
    
    JLabel clockLabel = new JLabel( Toolbox.getString("PREFS_CLOCK_LABEL"));
    String[] clockOptions = new String[4];
    clockOptions[0] = Toolbox.getString( "PREFS_CLOCK_OPT0");
    clockOptions[1] = Toolbox.getString( "PREFS_CLOCK_OPT1");
    clockOptions[2] = Toolbox.getString( "PREFS_CLOCK_OPT2");
    clockOptions[3] = Toolbox.getString( "PREFS_CLOCK_OPT3");
    clockComboBox = new JComboBox( clockOptions);
    // The stored index selects one of the four clock options built above.
    clockComboBox.setSelectedIndex( Toolbox.prefs.getInt( "clock-autoset", 0));
    
    JLabel snapGridLabel
      = new JLabel( Toolbox.getString( "PREFS_DOCK_SNAP_GRID"));
    // Shows the stored grid through Toolbox.numberFormat. saveSettings parses it back with the
    // default NumberFormat and clamps it to 1..100.
    snapGridField
      = new JTextField( Toolbox.numberFormat.format( Toolbox.prefs.getDouble( "user-snap-grid", 10.0)));
    snapGridField.setMaximumSize( smallFieldSize);
    snapGridField.setPreferredSize( smallFieldSize);
    snapGridField.setMinimumSize( smallFieldSize);

    sfdConnArrowsCheck
      = new JCheckBox( Toolbox.getString( "PREFS_SFD_CONN_ARROWS"),
                       Toolbox.prefs.getBoolean( "sfd-conn-arrows", true));

    navArrowsAltCheck
      = new JCheckBox( Toolbox.getString( "PREFS_NAV_ARROWS_ALT"),
                       Toolbox.prefs.getBoolean( "nav-arrows-alt", false));

    scrollWheelPanCheck
      = new JCheckBox( Toolbox.getString( "PREFS_SCROLLWHEEL"),
                       Toolbox.prefs.getBoolean( "scrollwheel-pan", false));

    zoomAtPointCheck
      = new JCheckBox( Toolbox.getString( "PREFS_ZOOM_AT_POINT"),
                       Toolbox.prefs.getBoolean( "scrollwheel-zoom-at-point", true));
    
    homeOnResizeCheck
      = new JCheckBox( Toolbox.getString( "PREFS_HOME_ON_RESIZE"),
                       Toolbox.prefs.getBoolean( "home-on-resize", false));

    JLabel borderTypeLabel = new JLabel( Toolbox.getString( "PREFS_BORDERTYPE_LABEL"));
    String[] borderTypeOptions = new String[3];
    borderTypeOptions[0] = Toolbox.getString( "PREFS_BORDERTYPE_OPT0");
    borderTypeOptions[1] = Toolbox.getString( "PREFS_BORDERTYPE_OPT1");
    borderTypeOptions[2] = Toolbox.getString( "PREFS_BORDERTYPE_OPT2");
    borderTypeComboBox = new JComboBox( borderTypeOptions);
    borderTypeComboBox.setSelectedIndex( Toolbox.prefs.getInt( "border-type", 0));

    JLabel pollPeriodLabel = new JLabel( Toolbox.getString( "PREFS_MPOLL_PERIOD"));
    // The poll period is shown as a plain integer, defaulting to 100.
    pollPeriodField
      = new JTextField( Integer.toString( Toolbox.prefs.getInt( "marshaled-poll-period", 100)));
    pollPeriodField.setMaximumSize( smallFieldSize);
    pollPeriodField.setPreferredSize( smallFieldSize);
    pollPeriodField.setMinimumSize( smallFieldSize);
    
    limitToPanelCheck
      = new JCheckBox( Toolbox.getString( "PREFS_LIMIT_TO_PANEL"),
                       Toolbox.prefs.getBoolean( "limit-to-panel", false));

    forcePanelCheck
      = new JCheckBox( Toolbox.getString( "PREFS_FORCE_PANEL"),
                       Toolbox.prefs.getBoolean( "force-panel", false));
    
    JLabel panelNameLabel = new JLabel( Toolbox.getString( "PREFS_PANEL_NAME_LABEL"));
    panelNameField
      = new JTextField( Toolbox.prefs.get( "panel-initial-name", ""), 20);
    panelNameField.setMaximumSize( wideFieldSize);
    panelNameField.setPreferredSize( wideFieldSize);
    panelNameField.setMinimumSize( wideFieldSize);

    JLabel panelPageLabel = new JLabel( Toolbox.getString( "PREFS_PANEL_PAGE_LABEL"));
    // The initial page is shown as an integer, defaulting to 0. On save it is clamped to -1..255.
    panelPageField
      = new JTextField( Integer.toString( Toolbox.prefs.getInt( "panel-initial-page", 0)), 4);
    panelPageField.setMaximumSize( wideFieldSize);
    panelPageField.setPreferredSize( wideFieldSize);
    panelPageField.setMinimumSize( wideFieldSize);

    checkVersionCheck
      = new JCheckBox( Toolbox.getString( "PREFS_CHECK_VERSION"),
                       Toolbox.prefs.getBoolean( "check-version", true));

    panelPresenceCheck
      = new JCheckBox( Toolbox.getString( "PREFS_PANEL_PRESENCE_EN"),
                       Toolbox.prefs.getBoolean( "PanelPresence-enable", false));
    // This listener lets actionPerformed enable or disable panelTagField as the box is ticked.
    panelPresenceCheck.addActionListener( this);
  
    // The tag defaults to 0, and the saved value is clamped to 0..255.
    panelTagField
      = new JTextField( Integer.toString( Toolbox.prefs.getInt( "PanelPresence-tag", 0)),
                        4);
    panelTagField.setMaximumSize( wideFieldSize);
    panelTagField.setPreferredSize( wideFieldSize);
    panelTagField.setMinimumSize( wideFieldSize);

    okButton = new JButton( Toolbox.getString( "BUTTON_OK"));
    okButton.addActionListener( this);
    // As the default button, OK is triggered by Enter in any field, which runs saveSettings.
    getRootPane().setDefaultButton( okButton);

    // Operator-mode controls need both configure rights and the panel feature. These are the panel
    // startup radio, limit-to-panel, force-panel, and the panel name and page rows.
    boolean opMode = Capabilities.canConfigure() && Capabilities.isPanelEnabled();
    // enable mechanisms
    discoveryPanel.setEnabled(       Capabilities.hasNavigation());
    launchDiscoveryCheck.setEnabled( Capabilities.canConfigure());
    launchDiscoveryButton.setEnabled( Capabilities.canConfigure());
    autoCloseCheck.setEnabled(       Capabilities.canEditDocks());
    blankStartupRadio.setEnabled(    Capabilities.canConfigure());
    directoryStartupRadio.setEnabled( Capabilities.canConfigure());
    panelStartupRadio.setEnabled( opMode);
    fileStartupRadio.setEnabled(    Capabilities.canConfigure());
    startupFileButton.setEnabled( Capabilities.canConfigure());
    clockLabel.setEnabled( Capabilities.canConfigure());
    clockComboBox.setEnabled( Capabilities.canConfigure());
    snapGridLabel.setEnabled( Capabilities.canEditDocks());
    snapGridField.setEnabled( Capabilities.canEditDocks());
    pollPeriodLabel.setEnabled( Capabilities.canConfigure());
    pollPeriodField.setEnabled( Capabilities.canConfigure());

    sfdConnArrowsCheck.setEnabled( Capabilities.canEditDiagrams( null));
    navArrowsAltCheck.setEnabled(      Capabilities.hasNavigation());
    scrollWheelPanCheck.setEnabled(    Capabilities.hasNavigation());
    zoomAtPointCheck.setEnabled(       Capabilities.hasNavigation());
    homeOnResizeCheck.setEnabled(      Capabilities.hasNavigation());

    limitToPanelCheck.setEnabled( opMode);
    forcePanelCheck.setEnabled( opMode);
    panelNameLabel.setEnabled( opMode);
    panelNameField.setEnabled( opMode);
    panelPageLabel.setEnabled( opMode);
    panelPageField.setEnabled( opMode);

    // The border type needs both configure rights and diagram editing.
    boolean borderTypeEnabled = Capabilities.canConfigure()  &&  Capabilities.canEditDiagrams( null);
    borderTypeComboBox.setEnabled( borderTypeEnabled);
    borderTypeLabel.setEnabled( borderTypeEnabled);

    checkVersionCheck.setEnabled( Capabilities.canConfigure());
    panelPresenceCheck.setEnabled( Capabilities.canConfigure());
    // The tag field is usable only while presence is enabled. actionPerformed applies the same
    // rule whenever the checkbox changes.
    panelTagField.setEnabled( Capabilities.canConfigure()  &&
                              panelPresenceCheck.isSelected());
    
    // lay out components
    Box b1  = null, b2 = null, b3 = null;

    // startup document options
    b1 = new Box( BoxLayout.X_AXIS);
    // b1, b2 and b3 are reused for several rows. Each is reassigned only after its earlier Box has
    // been added to a parent, so the earlier layout keeps its own instance.
    b1.add( blankStartupRadio);
    b1.add( Box.createHorizontalGlue());

    b2 = new Box( BoxLayout.X_AXIS);
    b2.add( directoryStartupRadio);
    b2.add( Box.createHorizontalGlue());

    b3 = new Box( BoxLayout.X_AXIS);
    b3.add( panelStartupRadio);
    b3.add( Box.createHorizontalGlue());

    Box b4 = new Box( BoxLayout.X_AXIS);
    b4.add( fileStartupRadio);
    b4.add( Box.createHorizontalStrut( 10));
    b4.add( startupFileButton);
    b4.add( Box.createHorizontalGlue());

    // Startup group: the four rows stacked with 5-pixel gaps inside a titled border.
    Box b5 = new Box( BoxLayout.Y_AXIS);
    b5.add( b1);
    b5.add( Box.createVerticalStrut( 5));
    b5.add( b2);
    b5.add( Box.createVerticalStrut( 5));
    b5.add( b3);
    b5.add( Box.createVerticalStrut( 5));
    b5.add( b4);
    b5.add( Box.createVerticalGlue());
    b5.setBorder( BorderFactory.createCompoundBorder
                  ( BorderFactory.createTitledBorder( Toolbox.getString( "PREFS_STARTUP_LABEL")),
                    BorderFactory.createEmptyBorder( 5,5,5,5)));

    // operator options
    b1 = new Box( BoxLayout.X_AXIS);
    b1.add( limitToPanelCheck);
    b1.add( Box.createHorizontalGlue());

    b2 = new Box( BoxLayout.X_AXIS);
    b2.add( forcePanelCheck);
    b2.add( Box.createHorizontalGlue());

    Box b6 = new Box( BoxLayout.X_AXIS);
    b6.add( Box.createHorizontalStrut( 10));
    b6.add( panelNameLabel);
    b6.add( Box.createHorizontalStrut( 10));
    b6.add( panelNameField);
    b6.add( Box.createHorizontalGlue());

    Box b7 = new Box( BoxLayout.X_AXIS);
    b7.add( Box.createHorizontalStrut( 10));
    b7.add( panelPageLabel);
    b7.add( Box.createHorizontalStrut( 10));
    b7.add( panelPageField);
    b7.add( Box.createHorizontalGlue());

    // Operator group: the name and page rows are indented by a 10-pixel strut.
    Box b8 = new Box( BoxLayout.Y_AXIS);
    b8.add( b1);
    b8.add( Box.createVerticalStrut( 5));
    b8.add( b2);
    b8.add( Box.createVerticalStrut( 5));
    b8.add( b6);
    b8.add( Box.createVerticalStrut( 5));
    b8.add( b7);
    b8.add( Box.createVerticalGlue());
    b8.setBorder( BorderFactory.createCompoundBorder
                  ( BorderFactory.createTitledBorder
                    ( Toolbox.getString( "PREFS_OPERATORS_LABEL")),
                    BorderFactory.createEmptyBorder( 5, 5, 5, 5)));
    
    // startup and operator options side by side
    b1 = new Box( BoxLayout.X_AXIS);
    // b1 now places the startup and operator groups side by side, forming the top of the left
    // column.
    b1.add( b5);
    b1.add( Box.createHorizontalStrut( 10));
    b1.add( b8);
    b1.add( Box.createHorizontalGlue());
    
    // discovery and panel presence
    discoveryPanel.setBorder
      ( BorderFactory.createCompoundBorder
        ( BorderFactory.createTitledBorder( Toolbox.getString( "PREFS_AUTO_DISC")),
          BorderFactory.createEmptyBorder( 5, 5, 5, 5)));

    Box b10a = new Box( BoxLayout.X_AXIS);
    b10a.add( launchDiscoveryCheck);
    b10a.add( Box.createHorizontalGlue());

    Box b10b = new Box( BoxLayout.X_AXIS);
    b10b.add( launchDiscoveryFileLabel);
    b10b.add( Box.createHorizontalStrut( 10));
    b10b.add( launchDiscoveryButton);
    b10b.add( Box.createHorizontalGlue()); 

    Box b10 = new Box( BoxLayout.Y_AXIS);
    b10.add( b10a);
    b10.add( Box.createVerticalStrut( 5));
    b10.add( b10b);
    b10.add( Box.createVerticalGlue());
    b10.setBorder( BorderFactory.createCompoundBorder
                   ( BorderFactory.createTitledBorder
                     ( Toolbox.getString( "PREFS_LAUNCH_DISC")),
                     BorderFactory.createEmptyBorder( 5, 5, 5, 5)));

    Box b11 = new Box( BoxLayout.X_AXIS);
    b11.add( panelPresenceCheck);
    b11.add( Box.createHorizontalStrut( 5));
    b11.add( panelTagField);
    b11.add( Box.createHorizontalGlue());
    b11.setBorder( BorderFactory.createCompoundBorder
                   ( BorderFactory.createTitledBorder
                     ( Toolbox.getString( "PREFS_PANEL_PRESENCE")),
                     BorderFactory.createEmptyBorder( 5, 5, 5, 5)));

    // Stacks the launch-discovery group above the panel-presence group with a 20-pixel gap.
    Box b9 = new Box( BoxLayout.Y_AXIS);
    b9.add( b10);
    b9.add( Box.createVerticalStrut( 20));
    b9.add( b11);
    b9.add( Box.createVerticalGlue());

    // b3 is reassigned to the discovery panel beside that stack, forming the lower part of the
    // left column.
    b3 = new Box( BoxLayout.X_AXIS);
    b3.add( discoveryPanel);
    b3.add( Box.createHorizontalStrut( 10));
    b3.add( b9);
    b3.add( Box.createHorizontalGlue());

    // user interface group
    Box b20 = new Box( BoxLayout.X_AXIS);
    b20.add( confirmQuitCheck);
    b20.add( Box.createHorizontalGlue());

    Box b21 = new Box( BoxLayout.X_AXIS);
    b21.add( autoCloseCheck);
    b21.add( Box.createHorizontalGlue());

    Box b22 = new Box( BoxLayout.X_AXIS);
    b22.add( navArrowsAltCheck);
    b22.add( Box.createHorizontalGlue());

    Box b23 = new Box( BoxLayout.X_AXIS);
    b23.add( scrollWheelPanCheck);
    b23.add( Box.createHorizontalGlue());

    Box b23a = new Box( BoxLayout.X_AXIS);
    b23a.add( zoomAtPointCheck);
    b23a.add( Box.createHorizontalGlue());

    Box b24a = new Box( BoxLayout.X_AXIS);
    b24a.add( homeOnResizeCheck);
    b24a.add( Box.createHorizontalGlue());

    Box b24b = new Box( BoxLayout.X_AXIS);
    b24b.add( sfdConnArrowsCheck);
    b24b.add( Box.createHorizontalGlue());

    Box b24c = new Box( BoxLayout.X_AXIS);
    b24c.add( snapGridLabel);
    b24c.add( Box.createHorizontalStrut( 10));
    b24c.add( snapGridField);
    b24c.add( Box.createHorizontalGlue());

    Box b25 = new Box( BoxLayout.X_AXIS);
    b25.add( borderTypeLabel);
    b25.add( Box.createHorizontalStrut( 10));
    b25.add( borderTypeComboBox);
    b25.add( Box.createHorizontalGlue());

    // The user-interface group stacks nine option rows with 5-pixel gaps.
    Box ui = new Box( BoxLayout.Y_AXIS);
    ui.add( b20);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b21);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b22);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b23);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b23a);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b24a);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b24b);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b24c);
    ui.add( Box.createVerticalStrut( 5));
    ui.add( b25);
    ui.add( Box.createVerticalGlue());
    ui.setBorder( BorderFactory.createCompoundBorder
                  ( BorderFactory.createTitledBorder( Toolbox.getString( "PREFS_GROUP_UI")),
                    BorderFactory.createEmptyBorder( 5, 5, 5, 5)));

    // miscellaneous group
    Box b30 = new Box( BoxLayout.X_AXIS);
    b30.add( clockLabel);
    b30.add( Box.createHorizontalStrut( 10));
    b30.add( clockComboBox);
    b30.add( Box.createHorizontalGlue());

    Box b31 = new Box( BoxLayout.X_AXIS);
    b31.add( pollPeriodLabel);
    b31.add( Box.createHorizontalStrut( 10));
    b31.add( pollPeriodField);
    b31.add( Box.createHorizontalGlue());

    Box b32 = new Box( BoxLayout.X_AXIS);
    b32.add( checkVersionCheck);
    b32.add( Box.createHorizontalGlue());

    // The miscellaneous group holds the clock, poll period and version-check rows.
    Box misc = new Box( BoxLayout.Y_AXIS);
    misc.add( b30);
    misc.add( Box.createVerticalStrut( 5));
    misc.add( b31);
    misc.add( Box.createVerticalStrut( 5));
    misc.add( b32);
    misc.add( Box.createVerticalGlue());
    misc.setBorder( BorderFactory.createCompoundBorder
                    ( BorderFactory.createTitledBorder( Toolbox.getString( "PREFS_GROUP_MISC")),
                      BorderFactory.createEmptyBorder( 5, 5, 5, 5)));

    // assemble columns
    Box b14 = new Box( BoxLayout.Y_AXIS);
    // Left column: the startup/operator row sits above the discovery row.
    b14.add( b1);
    b14.add( Box.createVerticalStrut( 15));
    b14.add( b3);
    b14.add( Box.createVerticalGlue());

    Box b26 = new Box( BoxLayout.Y_AXIS);
    // Right column: the user-interface group sits above the miscellaneous group.
    b26.add( ui);
    b26.add( Box.createVerticalStrut( 15));
    b26.add( misc);
    b26.add( Box.createVerticalGlue());

    Box b35 = new Box( BoxLayout.X_AXIS);
    b35.add( b14);
    b35.add( Box.createHorizontalStrut( 15));
    b35.add( b26);
    b35.add( Box.createHorizontalGlue());
    b35.setBorder( BorderFactory.createEmptyBorder( 10,10,10,10));
    
    Box b15 = new Box( BoxLayout.X_AXIS);
    b15.add( Box.createHorizontalGlue());  
    b15.add( okButton);
    b15.setBorder( BorderFactory.createEmptyBorder( 10, 10, 10, 10));
    
    // The two columns fill the centre of the content pane, and the OK button sits right-aligned in
    // the south region.
    Container cp = getContentPane();
    cp.setLayout( new BorderLayout());
    cp.add( b35, BorderLayout.CENTER);
    cp.add( b15, BorderLayout.SOUTH);

    // pack sizes the dialog from preferred sizes. Because the dialog is modal, setVisible blocks
    // here until saveSettings disposes it.
    pack();
    setVisible( true);
  }

  /**
   * Copies every control back into Toolbox.prefs, clamping numeric input, and then disposes the
   * dialog. It runs on both OK and window close, so no path discards the edits.
   */
  private void saveSettings()
  {
    // set when the connection-arrow setting changes;
    // a DeviceEvent is then posted to all windows
    boolean fireEvent = false;

    // The discovery panel writes its own keys first.
    discoveryPanel.saveSettings();
    Toolbox.prefs.putBoolean( "launch-discovery-enable", 
                              launchDiscoveryCheck.isSelected());
    // The tool tip holds the absolute path of a readable file that was chosen or loaded, or null
    // if there is none. If Toolbox.isValidFile rejects it, the key is removed, so the next dialog
    // shows the no-file label.
    String fName = launchDiscoveryFileLabel.getToolTipText();
    if( Toolbox.isValidFile( fName))
      Toolbox.prefs.put( "launch-discovery-file", fName);
    else
      Toolbox.prefs.remove( "launch-discovery-file");

    Toolbox.prefs.putBoolean( "setter-autoclose", autoCloseCheck.isSelected());
    Toolbox.prefs.putBoolean( "confirm-quit", confirmQuitCheck.isSelected());
    // Exactly one radio in the group is selected, so exactly one of these branches writes
    // "startup-document".
    if( blankStartupRadio.isSelected())
      Toolbox.prefs.put( "startup-document", "");
    else
      if( directoryStartupRadio.isSelected())
        Toolbox.prefs.put( "startup-document", "directory.dvg");
      else
        if( panelStartupRadio.isSelected())
          Toolbox.prefs.put( "startup-document", "panel.dvg");
        else
          if( fileStartupRadio.isSelected())
            {
              // The tool tip is null when no file was ever picked, for example if the file option
              // was clicked without using Set. That case, the no-file text, and paths that fail
              // isValidFile all store "directory.dvg" instead.
              fName =fileStartupRadio.getToolTipText();
              if( fName == null  ||
                  fName.equals( Toolbox.getString( "PREFS_NO_FILE"))  ||
                  !Toolbox.isValidFile( fName))
                // no file!
                Toolbox.prefs.put( "startup-document", "directory.dvg");
              else
                Toolbox.prefs.put( "startup-document", fName);
            }

    Toolbox.prefs.putInt( "clock-autoset", clockComboBox.getSelectedIndex());
    
    // This value is kept if parsing throws.
    float snapGrid = 10.0f;
    try
      {
        // NumberFormat.parse reads from the start and ignores trailing text, so "12abc" gives 12
        // while "abc" throws and keeps 10. The result is then clamped: "250" stores 100 and "0.5"
        // stores 1.
        NumberFormat df = NumberFormat.getNumberInstance();
        snapGrid = df.parse( snapGridField.getText().trim()).floatValue(); 
      }
    catch( Exception e) {}
    if( snapGrid > 100.0f)
      snapGrid = 100.0f;
    if( snapGrid < 1.0f)
      snapGrid = 1.0f;
    Toolbox.prefs.putDouble( "user-snap-grid", snapGrid);

    // The stored value is read before it is overwritten, and only a real change sets fireEvent.
    // Writing first would make the comparison always equal.
    boolean checked = sfdConnArrowsCheck.isSelected();
    if( checked != Toolbox.prefs.getBoolean( "sfd-conn-arrows", true))
      {
        Toolbox.prefs.putBoolean( "sfd-conn-arrows", checked);
        fireEvent = true;
      }

    // The same compare-then-store pattern applies here, but a change calls
    // WindowManager.saveFrames directly instead of setting fireEvent.
    checked = navArrowsAltCheck.isSelected();
    if( checked != Toolbox.prefs.getBoolean( "nav-arrows-alt", false))
      {
        Toolbox.prefs.putBoolean( "nav-arrows-alt", checked);
        WindowManager.get().saveFrames();
      }
    
    Toolbox.prefs.putBoolean( "scrollwheel-pan", scrollWheelPanCheck.isSelected());
    Toolbox.prefs.putBoolean( "scrollwheel-zoom-at-point", zoomAtPointCheck.isSelected());
    Toolbox.prefs.putBoolean( "home-on-resize", homeOnResizeCheck.isSelected());
    Toolbox.prefs.putBoolean( "limit-to-panel", limitToPanelCheck.isSelected());
    Toolbox.prefs.putBoolean( "force-panel", forcePanelCheck.isSelected());
    Toolbox.prefs.put( "panel-initial-name", panelNameField.getText());

    // intValue truncates, so "3.9" stores 3. Out-of-range values are clamped, so "300" stores 255
    // and "-5" stores -1, and a parse failure stores 0.
    int pageVal = 0;
    try
      {
        NumberFormat df = NumberFormat.getNumberInstance();
        pageVal = df.parse( panelPageField.getText().trim()).intValue(); 
      }
    catch( Exception e) {}
    if( pageVal > 255)
      pageVal = 255;
    if( pageVal < -1)
      pageVal = -1;
    Toolbox.prefs.putInt( "panel-initial-page", pageVal);

    Toolbox.prefs.putInt( "border-type", borderTypeComboBox.getSelectedIndex());
    
    // Integer.parseInt is strict, so "100ms" throws and leaves 100. The value then passes through
    // Device.limitPollPeriod before it is stored.
    int period = 100;
    try
      {
        period = Integer.parseInt( pollPeriodField.getText().trim());
      }
    catch( Exception e) {}
    period = Device.limitPollPeriod( period);
    Toolbox.prefs.putInt( "marshaled-poll-period", period);
    
    // The key written here, "check-version", is the same key the constructor
    // reads for this checkbox.
    Toolbox.prefs.putBoolean( "check-version", checkVersionCheck.isSelected());

    Toolbox.prefs.putBoolean( "PanelPresence-enable",
                              panelPresenceCheck.isSelected());
    // Parsed the same way as the page field but clamped to 0..255, so "-3" stores 0 and a parse
    // failure also stores 0.
    int presenceValue = 0;
    try
      {
        NumberFormat df = NumberFormat.getNumberInstance();
        presenceValue = df.parse( panelTagField.getText().trim()).intValue(); 
      }
    catch( Exception e) {}
    if( presenceValue > 255)
      presenceValue = 255;
    if( presenceValue < 0)
      presenceValue = 0;
    Toolbox.prefs.putInt( "PanelPresence-tag", presenceValue);
    
    // The event is posted only after every key is written, so a listener that reads prefs sees the
    // new arrow setting.
    if( fireEvent)
      {
        DeviceEvent evt = new DeviceEvent( this, 25);
        WindowManager.get().notifyListeners( evt);
      }
        
    // Disposing ends the modal dialog, which lets the constructor's setVisible call return.
    dispose();
  }

  /**
   * Dispatches on the event source: OK saves, the two Set buttons open file choosers, and the
   * presence checkbox toggles its tag field.
   */
  public void actionPerformed( ActionEvent evt)
  {
    if( evt.getSource() == okButton)
      saveSettings();
    else
      if( evt.getSource() == startupFileButton)
        {
          // The chooser starts in the directory stored under "UserFrame-dir". This class reads
          // that key but never writes it.
          JFileChooser chooser
            = new JFileChooser( Toolbox.prefs.get( "UserFrame-dir", ""));
          chooser.setFileFilter( new UserFileFilter());
          int optionVal = chooser.showOpenDialog( this);
          // Cancel leaves the current choice untouched; only an approved pick updates the radio.
          if( optionVal == JFileChooser.APPROVE_OPTION)
            {
              File f = chooser.getSelectedFile();
              // An approved but missing or unreadable file resets the radio to no-file with a null
              // tool tip. If that radio is still selected, saveSettings turns this into
              // "directory.dvg".
              if( f == null  ||  !f.exists()  ||  !f.canRead())
                {
                  // no file!
                  fileStartupRadio.setText( Toolbox.getString( "PREFS_NO_FILE"));
                  fileStartupRadio.setToolTipText( null);
                }
              else
                {
                  fileStartupRadio.setText( f.getName());
                  fileStartupRadio.setToolTipText( f.getAbsolutePath());
                  // A valid pick also selects the file radio, so the chosen path is what gets
                  // saved.
                  fileStartupRadio.setSelected( true);
                }
              // Repacks because the radio's label width changes with the file name.
              pack();
            }
        }
      else
        if( evt.getSource() == launchDiscoveryButton)
          {
            // Same flow for the launch-discovery file, starting in "Discovery-dir". Nothing is
            // selected here, because launchDiscoveryCheck is a separate checkbox the user ticks.
            JFileChooser chooser
              = new JFileChooser( Toolbox.prefs.get( "Discovery-dir", ""));
            chooser.setFileFilter( new DiscoverFileFilter());
            int optionVal = chooser.showOpenDialog( this);
            if( optionVal == JFileChooser.APPROVE_OPTION)
              {
                File f = chooser.getSelectedFile();
                if( f == null  ||  !f.exists()  ||  !f.canRead())
                  {
                    // no file!
                    launchDiscoveryFileLabel.setText( Toolbox.getString( "PREFS_NO_FILE"));
                    launchDiscoveryFileLabel.setToolTipText( null);
                  }
                else
                  {
                    launchDiscoveryFileLabel.setText( f.getName());
                    launchDiscoveryFileLabel.setToolTipText( f.getAbsolutePath());
                  }
                // Repacks because the label width changes with the file name.
                pack();
              }
          }
        else
          if( evt.getSource() == panelStartupRadio)
            {
              // selecting the panel option needs no action here
            }
          else
            if( evt.getSource() == panelPresenceCheck)
              {
                // The checkbox is disabled without configure rights, so this only runs when that
                // capability holds, which keeps the constructor's enabling rule.
                panelTagField.setEnabled( panelPresenceCheck.isSelected());
              }
  }

  public void windowActivated( WindowEvent event) {}
  
  public void windowClosed( WindowEvent event) {}
  
  /**
   * Closing the window saves instead of cancelling, and saveSettings also disposes the dialog.
   */
  public void windowClosing( WindowEvent event)
  {
    saveSettings();
  }
    
  public void windowDeactivated( WindowEvent event) {}
  public void windowDeiconified( WindowEvent event) {}
  public void windowIconified( WindowEvent event) {}
  public void windowOpened( WindowEvent event) {}

  /**
   * Maps the stored "clock-autoset" index to a period: 0 gives 0, 1 gives 2000 ms, 2 gives 10000
   * ms, and 3 gives 60000 ms. Any other stored value also gives 0. It reads prefs directly, so it
   * reflects the last saved choice and needs no dialog instance.
   */
  public static long clockIntervalMillis()
  {
    switch( Toolbox.prefs.getInt( "clock-autoset", 0))
      {
      case 0:
        return 0L;
        
      case 1:
        return 2000L;
        
      case 2:
        return 10000L;
        
      case 3:
        return 60000L;
        
      default:
        return 0L;
      }
  }
}
