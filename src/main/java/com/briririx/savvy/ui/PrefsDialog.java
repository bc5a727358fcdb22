/*
 * Shows a modal preferences window. On construction it reads each setting from the shared store
 * Toolbox.prefs into a Swing control, enables or disables each control according to Capabilities,
 * arranges the controls in titled groups, and then shows the window. The OK button and closing the
 * window both run done(). done() writes every control back to the store, notifies the window
 * manager of some changes, and then disposes the window. The two Set buttons open file choosers.
 * The chosen file's full path is kept in the tooltip of a label or radio button, and done() reads
 * that tooltip back when it saves. The static getClockAutosetLimit turns the stored clock option
 * index into a limit value for other code.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.DiscoverFileFilter;
import com.briririx.savvy.MacroManager;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.UserFileFilter;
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
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Listens to its own buttons, radio button and checkbox, and to its own window events, so that
 * closing the window saves the settings the same way OK does.
 */
public class PrefsDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * Size for the short numeric fields (snap grid, poll period); min, preferred and max are all
     * set to it so BoxLayout neither stretches nor shrinks them.
     */
    private static final Dimension DIM_TF_STD = new Dimension(60, 30);
    /**
     * Wider fixed size used for the panel name, panel page and presence tag fields, sized the same
     * way as DIM_TF_STD.
     */
    private static final Dimension DIM_TF_TEXT = new Dimension(120, 30);

    private JButton okButton;

    private DiscoverySettingsPanel discoverPanel;
    /**
     * Reflects launch-discovery-enable; the chosen file itself is tracked separately by
     * launchDiscoverLabel.
     */
    private JCheckBox launchDiscoverCB;
    /**
     * Its text shows only the file name. Its tooltip holds the absolute path, which is what done()
     * saves.
     */
    private JLabel launchDiscoverLabel;
    private JButton launchDiscoverButton;
    private JButton discoverButton;
    private JCheckBox autocloseCB, confirmQuitCB;
    /**
     * All four share one ButtonGroup, so selecting one deselects the others; startUserRB's tooltip
     * carries the path of the user-chosen startup file.
     */
    private JRadioButton startBlankRB, startDefaultRB, startPanelRB, startUserRB;
    private JButton setUserButton;
    private JComboBox clockAutoset;
    private JTextField dockSnapGrid;
    private JCheckBox sfdConnArrowsCB;
    private JCheckBox navArrowsAltCB;
    /**
     * Holds only the zoom gain's magnitude, 1 to 16; the sign lives in scrollWheelZoomInvertCB and
     * the two are recombined in done().
     */
    private JSlider scrollWheelZoomSL;
    private JCheckBox scrollWheelZoomInvertCB;
    private JCheckBox scrollwheelCB;
    private JCheckBox zoomAtPointCB;
    private JComboBox borderType;
    private JCheckBox homeOnResizeCB;
    private JTextField mpollPeriod;
    private JCheckBox limitToPanelCB, forcePanelCB;
    private JTextField panelNameTF, panelPageTF;
    private JCheckBox checkVersionCB, updateDemosCB, updateMacrosCB;
    private JCheckBox panelPresenceEnableCB;
    private JTextField panelPresenceTagTF;

    /**
     * Builds, enables and lays out every control, then packs and shows itself. Because the dialog
     * is modal, setVisible(true) blocks until done() calls dispose(), so the constructor returns
     * only after the user has closed the dialog.
     */
    public PrefsDialog(Frame owner) {
        super(owner);

        setTitle(Toolbox.getString("PREFS_DIALOG_TITLE"));
        setModal(true);
        setResizable(false);
        // Closing must not just hide the window: with DO_NOTHING_ON_CLOSE the close request
        // reaches windowClosing, which runs done() so the settings are saved and the dialog is
        // disposed.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(this);
        setBackground(Palette.FOCUS_BACKGROUND);

        // Fixed position at 40,60 rather than one computed from the owner frame.
        setLocation(40, 60);

        discoverPanel = new DiscoverySettingsPanel();

        launchDiscoverCB = new JCheckBox(Toolbox.getString("PREFS_LAUNCH_DISC_EN"), Toolbox.prefs.getBoolean("launch-discovery-enable",false));

        // When the key is absent the path becomes the localized no-file text, so an unset
        // preference goes through the same existence check as a file that has gone missing.
        File discFile = new File(Toolbox.prefs.get("launch-discovery-file",Toolbox.getString("PREFS_NO_FILE")));
        launchDiscoverLabel = new JLabel();
        // Only an existing, readable file gets a tooltip. done() saves the path only when the
        // tooltip names a readable file, so a stale path here leads to the key being removed on
        // save.
        if (discFile.exists() && discFile.canRead()) {
            launchDiscoverLabel.setText(discFile.getName());
            launchDiscoverLabel.setToolTipText(discFile.getAbsolutePath());
        } else {
            // Without a usable file the label carries the no-file text and no tooltip.
            launchDiscoverLabel = new JLabel(Toolbox.getString("PREFS_NO_FILE"));
        }
        launchDiscoverButton = new JButton(Toolbox.getString("SET"));
        launchDiscoverButton.addActionListener(this);

        autocloseCB = new JCheckBox(Toolbox.getString("PREFS_AUTOCLOSE"), Toolbox.prefs.getBoolean("setter-autoclose",false));
        confirmQuitCB = new JCheckBox(Toolbox.getString("PREFS_CONFIRM_QUIT"), Toolbox.prefs.getBoolean("confirm-quit",true));
        
        setUserButton = new JButton(Toolbox.getString("SET"));
        setUserButton.addActionListener(this);
        
        // Stored encoding: an empty string means a blank start, directory.dvg the default
        // directory, panel.dvg the panel, and anything else a user file path; directory.dvg is
        // assumed when the key is missing.
        String startupDoc = Toolbox.prefs.get("startup-document","directory.dvg");

        ButtonGroup startupGroup = new ButtonGroup();
        startBlankRB = new JRadioButton(Toolbox.getString("PREFS_BLANK"));
        startDefaultRB = new JRadioButton(Toolbox.getString("PREFS_DEV_DIR"));
        startPanelRB = new JRadioButton(Toolbox.getString("PREFS_PANEL"));
        startPanelRB.addActionListener(this);
        startUserRB = new JRadioButton(Toolbox.getString("PREFS_NO_FILE"));
        startupGroup.add(startBlankRB);
        startupGroup.add(startDefaultRB);
        startupGroup.add(startPanelRB);
        startupGroup.add(startUserRB);
        // Picks the radio button from the stored value. For example, a stored path to a file that
        // is no longer readable falls through to the last branch and selects the default button,
        // and done() will then write directory.dvg.
        if (startupDoc.equals(""))
        	startBlankRB.setSelected(true);
        else if (startupDoc.equals("directory.dvg"))
        	startDefaultRB.setSelected(true);
        else if (startupDoc.equals("panel.dvg"))
        	startPanelRB.setSelected(true);
        else if (Toolbox.isReadableFile(startupDoc)) {
        	// A readable user file shows its name; its absolute path goes into the tooltip, which
        	// done() reads back.
        	File sdf = new File(startupDoc);
        	startUserRB.setText(sdf.getName());
            startUserRB.setToolTipText(sdf.getAbsolutePath());
            startUserRB.setSelected(true);
        } else startDefaultRB.setSelected(true);

        JLabel clockLabel = new JLabel(Toolbox.getString("PREFS_CLOCK_LABEL"));
        // The option order matters: the selected index is what gets stored, and
        // getClockAutosetLimit maps the same index.
        clockAutoset = new JComboBox(new String[] {
                Toolbox.getString("PREFS_CLOCK_OPT0"),
                Toolbox.getString("PREFS_CLOCK_OPT1"),
                Toolbox.getString("PREFS_CLOCK_OPT2"),
                Toolbox.getString("PREFS_CLOCK_OPT3")
        });
        // The stored index is expected to be 0 to 3, one for each option above and each case in
        // getClockAutosetLimit.
        clockAutoset.setSelectedIndex(Toolbox.prefs.getInt("clock-autoset",0));

        JLabel snapLabel = new JLabel(Toolbox.getString("PREFS_DOCK_SNAP_GRID"));
        // Shown with Toolbox.decimalFormat, but parsed back in done() with the locale's
        // NumberFormat and clamped to 1 to 100.
        dockSnapGrid = new JTextField(Toolbox.decimalFormat.format(Toolbox.prefs.getDouble("user-snap-grid",10.0)));
        dockSnapGrid.setMaximumSize(DIM_TF_STD);
        dockSnapGrid.setPreferredSize(DIM_TF_STD);
        dockSnapGrid.setMinimumSize(DIM_TF_STD);

        sfdConnArrowsCB = new JCheckBox(Toolbox.getString("PREFS_SFD_CONN_ARROWS"), Toolbox.prefs.getBoolean("sfd-conn-arrows",true));
        navArrowsAltCB = new JCheckBox(Toolbox.getString("PREFS_NAV_ARROWS_ALT"), Toolbox.prefs.getBoolean("nav-arrows-alt",false));
        // Negative gain stands for an inverted zoom direction
        int swzg = Toolbox.prefs.getInt("scrollwheel-zoom-gain",3);
        // For example, a stored gain of -5 gives a slider value of 5 and a checked invert box;
        // done() turns that back into -5.
        scrollWheelZoomSL = new JSlider(1,16,Math.abs(swzg));
    	scrollWheelZoomInvertCB = new JCheckBox(Toolbox.getString("PREFS_SCROLLWHEEL_ZOOM_INVERT"), swzg < 0);
        scrollwheelCB = new JCheckBox(Toolbox.getString("PREFS_SCROLLWHEEL"),Toolbox.prefs.getBoolean("scrollwheel-pan",false));
        zoomAtPointCB = new JCheckBox(Toolbox.getString("PREFS_ZOOM_AT_POINT"), Toolbox.prefs.getBoolean("scrollwheel-zoom-at-point",true));
        homeOnResizeCB = new JCheckBox(Toolbox.getString("PREFS_HOME_ON_RESIZE"),Toolbox.prefs.getBoolean("home-on-resize",false));

        JLabel borderLabel = new JLabel(Toolbox.getString("PREFS_BORDERTYPE_LABEL"));
        // Three options; the selected index 0 to 2 is stored as border-type.
        borderType = new JComboBox(new String[] {
                Toolbox.getString("PREFS_BORDERTYPE_OPT0"),
                Toolbox.getString("PREFS_BORDERTYPE_OPT1"),
                Toolbox.getString("PREFS_BORDERTYPE_OPT2")
        });
        borderType.setSelectedIndex(Toolbox.prefs.getInt("border-type",0));

        JLabel mpollLabel = new JLabel(Toolbox.getString("PREFS_MPOLL_PERIOD"));
        // Default 100. In done() the text is parsed strictly as an integer and passed through
        // Device.setPollPeriod before it is stored.
        mpollPeriod = new JTextField(Integer.toString(Toolbox.prefs.getInt("marshaled-poll-period",100)));
        mpollPeriod.setMaximumSize(DIM_TF_STD);
        mpollPeriod.setPreferredSize(DIM_TF_STD);
        mpollPeriod.setMinimumSize(DIM_TF_STD);

        limitToPanelCB = new JCheckBox(Toolbox.getString("PREFS_LIMIT_TO_PANEL"),Toolbox.prefs.getBoolean("limit-to-panel",false));
        forcePanelCB = new JCheckBox(Toolbox.getString("PREFS_FORCE_PANEL"),Toolbox.prefs.getBoolean("force-panel",false));
        JLabel panelNameLabel = new JLabel(Toolbox.getString("PREFS_PANEL_NAME_LABEL"));
        // The fixed DIM_TF_TEXT sizes set below override the width that the 20 columns would give.
        panelNameTF = new JTextField(Toolbox.prefs.get("panel-initial-name",""),20);
        panelNameTF.setMaximumSize(DIM_TF_TEXT);
        panelNameTF.setPreferredSize(DIM_TF_TEXT);
        panelNameTF.setMinimumSize(DIM_TF_TEXT);
        JLabel panelPageLabel = new JLabel(Toolbox.getString("PREFS_PANEL_PAGE_LABEL"));
        // Initial page. It may hold -1, and done() clamps it to -1 to 255.
        panelPageTF = new JTextField(Integer.toString(Toolbox.prefs.getInt("panel-initial-page",0)),4);
        panelPageTF.setMaximumSize(DIM_TF_TEXT);
        panelPageTF.setPreferredSize(DIM_TF_TEXT);
        panelPageTF.setMinimumSize(DIM_TF_TEXT);

        checkVersionCB = new JCheckBox(Toolbox.getString("PREFS_CHECK_VERSION"),Toolbox.prefs.getBoolean("check-version",true));
        updateDemosCB = new JCheckBox(Toolbox.getString("PREFS_UPDATE_DEMOS"),Toolbox.prefs.getBoolean("update-demos",true));
        updateMacrosCB = new JCheckBox(Toolbox.getString("PREFS_UPDATE_MACROS"),Toolbox.prefs.getBoolean("update-macros",true));

        panelPresenceEnableCB = new JCheckBox(Toolbox.getString("PREFS_PANEL_PRESENCE_EN"), Toolbox.prefs.getBoolean("PanelPresence-enable",false));
        panelPresenceEnableCB.addActionListener(this);
        // Presence tag. done() clamps it to 0 to 255; the field is editable only while presence is
        // enabled.
        panelPresenceTagTF = new JTextField(Integer.toString(Toolbox.prefs.getInt("PanelPresence-tag",0)),4);
        panelPresenceTagTF.setMaximumSize(DIM_TF_TEXT);
        panelPresenceTagTF.setPreferredSize(DIM_TF_TEXT);
        panelPresenceTagTF.setMinimumSize(DIM_TF_TEXT);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        // Makes Enter trigger OK and therefore done().
        getRootPane().setDefaultButton(okButton);

        // Panel features need both configuration rights and panel support. This one flag governs
        // the panel startup option and every control in the operators group.
        boolean panelOK = Capabilities.canConfigure() && Capabilities.hasPanelSupport();

        // Disabled controls are still written back by done(). A setting the user cannot change
        // therefore keeps the value it was loaded with, apart from any parsing or clamping on the
        // way out.
        discoverPanel.setEnabled(Capabilities.hasNavigation());
        launchDiscoverCB.setEnabled(Capabilities.canConfigure());
        launchDiscoverButton.setEnabled(Capabilities.canConfigure());
        autocloseCB.setEnabled(Capabilities.canEditDocks());
        startBlankRB.setEnabled(Capabilities.canConfigure());
        startDefaultRB.setEnabled(Capabilities.canConfigure());
        startPanelRB.setEnabled(panelOK);
        startUserRB.setEnabled(Capabilities.canConfigure());
        setUserButton.setEnabled(Capabilities.canConfigure());
        clockLabel.setEnabled(Capabilities.canConfigure());
        clockAutoset.setEnabled(Capabilities.canConfigure());
        snapLabel.setEnabled(Capabilities.canEditDocks());
        dockSnapGrid.setEnabled(Capabilities.canEditDocks());
        mpollLabel.setEnabled(Capabilities.canConfigure());
        mpollPeriod.setEnabled(Capabilities.canConfigure());
        sfdConnArrowsCB.setEnabled(Capabilities.canEditDiagrams((Device)null));
        navArrowsAltCB.setEnabled(Capabilities.hasNavigation());
        scrollWheelZoomSL.setEnabled(Capabilities.hasNavigation());
        scrollWheelZoomInvertCB.setEnabled(Capabilities.hasNavigation());
        scrollwheelCB.setEnabled(Capabilities.hasNavigation());
        zoomAtPointCB.setEnabled(Capabilities.hasNavigation());
        homeOnResizeCB.setEnabled(Capabilities.hasNavigation());
        limitToPanelCB.setEnabled(panelOK);
        forcePanelCB.setEnabled(panelOK);
        panelNameLabel.setEnabled(panelOK);
        panelNameTF.setEnabled(panelOK);
        panelPageLabel.setEnabled(panelOK);
        panelPageTF.setEnabled(panelOK);
        // The border option needs both configuration rights and diagram editing, so its label and
        // combo box share this combined flag.
        boolean borderOK = Capabilities.canConfigure() && Capabilities.canEditDiagrams((Device)null);
        borderType.setEnabled(borderOK);
        borderLabel.setEnabled(borderOK);
        checkVersionCB.setEnabled(Capabilities.canConfigure());
        updateDemosCB.setEnabled(Capabilities.canConfigure());
        updateMacrosCB.setEnabled(Capabilities.canConfigure());
        panelPresenceEnableCB.setEnabled(Capabilities.canConfigure());
        // The tag field is editable only when configuration is allowed and presence is already
        // enabled; actionPerformed then follows later changes to the checkbox.
        panelPresenceTagTF.setEnabled(Capabilities.canConfigure() && panelPresenceEnableCB.isSelected());

        // Layout pattern used throughout: each row is a horizontal Box whose trailing glue pushes
        // its content to the left. Rows are stacked in vertical Boxes with 5-pixel struts, and
        // each group gets a titled border with 5-pixel inner padding.
        Box startupSubBoxBlank = new Box(BoxLayout.X_AXIS);
        startupSubBoxBlank.add(startBlankRB);
        startupSubBoxBlank.add(Box.createHorizontalGlue());
        Box startupSubBoxDefault = new Box(BoxLayout.X_AXIS);
        startupSubBoxDefault.add(startDefaultRB);
        startupSubBoxDefault.add(Box.createHorizontalGlue());
        Box startupSubBoxPanel = new Box(BoxLayout.X_AXIS);
        startupSubBoxPanel.add(startPanelRB);
        startupSubBoxPanel.add(Box.createHorizontalGlue());
        Box startupSubBoxUser = new Box(BoxLayout.X_AXIS);
        startupSubBoxUser.add(startUserRB);
        // The Set button sits beside the user-file radio button because it chooses the file that
        // this option uses.
        startupSubBoxUser.add(Box.createHorizontalStrut(10));
        startupSubBoxUser.add(setUserButton);
        startupSubBoxUser.add(Box.createHorizontalGlue());
        // Startup group: the four mutually exclusive startup document choices stacked vertically.
        Box startupBox = new Box(BoxLayout.Y_AXIS);
        startupBox.add(startupSubBoxBlank);
        startupBox.add(Box.createVerticalStrut(5));
        startupBox.add(startupSubBoxDefault);
        startupBox.add(Box.createVerticalStrut(5));
        startupBox.add(startupSubBoxPanel);
        startupBox.add(Box.createVerticalStrut(5));
        startupBox.add(startupSubBoxUser);
        startupBox.add(Box.createVerticalGlue());
        startupBox.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(Toolbox.getString("PREFS_STARTUP_LABEL")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box limitToPanelBox = new Box(BoxLayout.X_AXIS);
    	limitToPanelBox.add(limitToPanelCB);
    	limitToPanelBox.add(Box.createHorizontalGlue());
        
    	Box forcePanelBox = new Box(BoxLayout.X_AXIS);
    	forcePanelBox.add(forcePanelCB);
        forcePanelBox.add(Box.createHorizontalGlue());
    	
        // The panel name and page rows start with a 10-pixel strut, so they sit indented under the
        // two checkboxes.
        Box panelNameBox = new Box(BoxLayout.X_AXIS);
        panelNameBox.add(Box.createHorizontalStrut(10));
        panelNameBox.add(panelNameLabel);
        panelNameBox.add(Box.createHorizontalStrut(10));
    	panelNameBox.add(panelNameTF);
    	panelNameBox.add(Box.createHorizontalGlue());
    	
        Box panelPageBox = new Box(BoxLayout.X_AXIS);
        panelPageBox.add(Box.createHorizontalStrut(10));
        panelPageBox.add(panelPageLabel);
        panelPageBox.add(Box.createHorizontalStrut(10));
    	panelPageBox.add(panelPageTF);
    	panelPageBox.add(Box.createHorizontalGlue());

    	
    	// Operators group: panel restriction flags plus the initial panel name and page.
    	Box operatorsBox = new Box(BoxLayout.Y_AXIS);
        operatorsBox.add(limitToPanelBox);
        operatorsBox.add(Box.createVerticalStrut(5));
        operatorsBox.add(forcePanelBox);
        operatorsBox.add(Box.createVerticalStrut(5));
        operatorsBox.add(panelNameBox);
        operatorsBox.add(Box.createVerticalStrut(5));
        operatorsBox.add(panelPageBox);
        operatorsBox.add(Box.createVerticalGlue());
        operatorsBox.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(Toolbox.getString("PREFS_OPERATORS_LABEL")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));

    	
    	// Places the startup and operators groups side by side as the top of the left column.
    	Box leftBox = new Box(BoxLayout.X_AXIS);
    	leftBox.add(startupBox);
    	leftBox.add(Box.createHorizontalStrut(10));
        leftBox.add(operatorsBox);
    	leftBox.add(Box.createHorizontalGlue());
    	
        // The discovery panel gets the same titled, padded border as the other groups; its
        // contents are built inside DiscoverySettingsPanel.
        discoverPanel.setBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder(Toolbox.getString("PREFS_AUTO_DISC")),
        				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box launchSubBox1 = new Box(BoxLayout.X_AXIS);
        launchSubBox1.add(launchDiscoverCB);
        launchSubBox1.add(Box.createHorizontalGlue());
        Box launchSubBox2 = new Box(BoxLayout.X_AXIS);
        // The file name label and its Set button share one row, so a new pick changes this row's
        // width; actionPerformed repacks for that reason.
        launchSubBox2.add(launchDiscoverLabel);
        launchSubBox2.add(Box.createHorizontalStrut(10));
        launchSubBox2.add(launchDiscoverButton);
        launchSubBox2.add(Box.createHorizontalGlue());
        // Launch-discovery group: enable checkbox above the file row.
        Box launchDiscoverBox = new Box(BoxLayout.Y_AXIS);
        launchDiscoverBox.add(launchSubBox1);
        launchDiscoverBox.add(Box.createVerticalStrut(5));
        launchDiscoverBox.add(launchSubBox2);
        launchDiscoverBox.add(Box.createVerticalGlue());
        launchDiscoverBox.setBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder(Toolbox.getString("PREFS_LAUNCH_DISC")),
        				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Presence row: enable checkbox followed by the tag field, in its own titled group.
        Box panelPresenceBox = new Box(BoxLayout.X_AXIS);
        panelPresenceBox.add(panelPresenceEnableCB);
        panelPresenceBox.add(Box.createHorizontalStrut(5));
        panelPresenceBox.add(panelPresenceTagTF);
        panelPresenceBox.add(Box.createHorizontalGlue());
        panelPresenceBox.setBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder(Toolbox.getString("PREFS_PANEL_PRESENCE")),
        				BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Stacks the launch-discovery and presence groups, with a wider 20-pixel gap between them.
        Box discApplBox = new Box(BoxLayout.Y_AXIS);
        discApplBox.add(launchDiscoverBox);
        discApplBox.add(Box.createVerticalStrut(20)); // Space between boxes
        discApplBox.add(panelPresenceBox);
        discApplBox.add(Box.createVerticalGlue());
        
    	// Puts the discovery panel beside that stack, forming the lower part of the left column.
    	Box middleTopBox = new Box(BoxLayout.X_AXIS);
    	middleTopBox.add(discoverPanel);
    	middleTopBox.add(Box.createHorizontalStrut(10));
    	middleTopBox.add(discApplBox);
    	middleTopBox.add(Box.createHorizontalGlue());
    	
        Box uiSubBox0 = new Box(BoxLayout.X_AXIS);
        uiSubBox0.add(confirmQuitCB);
        uiSubBox0.add(Box.createHorizontalGlue());
        Box uiSubBox1 = new Box(BoxLayout.X_AXIS);
        uiSubBox1.add(autocloseCB);
        uiSubBox1.add(Box.createHorizontalGlue());
        Box uiSubBox1a = new Box(BoxLayout.X_AXIS);
        uiSubBox1a.add(navArrowsAltCB);
        uiSubBox1a.add(Box.createHorizontalGlue());
        Box uiSubBox2 = new Box(BoxLayout.X_AXIS);
        // The gain slider row has no trailing glue, so the slider takes up the spare width of the
        // UI group.
        uiSubBox2.add(new JLabel(Toolbox.getString("PREFS_PANEL_SCROLL_ZOOM_GAIN")));
        uiSubBox2.add(scrollWheelZoomSL);
        uiSubBox2.add(scrollWheelZoomInvertCB);
        Box uiSubBox3 = new Box(BoxLayout.X_AXIS);
        uiSubBox3.add(scrollwheelCB);
        uiSubBox3.add(Box.createHorizontalGlue());
        Box uiSubBox3a = new Box(BoxLayout.X_AXIS);
        uiSubBox3a.add(zoomAtPointCB);
        uiSubBox3a.add(Box.createHorizontalGlue());
        Box uiSubBox4 = new Box(BoxLayout.X_AXIS);
        uiSubBox4.add(homeOnResizeCB);
        uiSubBox4.add(Box.createHorizontalGlue());
        Box uiSubBox5 = new Box(BoxLayout.X_AXIS);
        uiSubBox5.add(sfdConnArrowsCB);
        uiSubBox5.add(Box.createHorizontalGlue());
        Box uiSubBox6 = new Box(BoxLayout.X_AXIS);
        uiSubBox6.add(snapLabel);
        uiSubBox6.add(Box.createHorizontalStrut(10));
        uiSubBox6.add(dockSnapGrid);
        uiSubBox6.add(Box.createHorizontalGlue());
        Box uiSubBox7 = new Box(BoxLayout.X_AXIS);
        uiSubBox7.add(borderLabel);
        uiSubBox7.add(Box.createHorizontalStrut(10));
        uiSubBox7.add(borderType);
        uiSubBox7.add(Box.createHorizontalGlue());
        // User-interface group: one row per setting, in a fixed top-to-bottom order.
        Box uiBox = new Box(BoxLayout.Y_AXIS);
        uiBox.add(uiSubBox0);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox1);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox1a);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox2);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox3);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox3a);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox4);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox5);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox6);
        uiBox.add(Box.createVerticalStrut(5));
        uiBox.add(uiSubBox7);
        uiBox.add(Box.createVerticalGlue());
        uiBox.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createTitledBorder(Toolbox.getString("PREFS_GROUP_UI")),
                        BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box catchallBox0 = new Box(BoxLayout.X_AXIS);
        catchallBox0.add(clockLabel);
        catchallBox0.add(Box.createHorizontalStrut(10));
        catchallBox0.add(clockAutoset);
        catchallBox0.add(Box.createHorizontalGlue());
        Box catchallBox0b = new Box(BoxLayout.X_AXIS);
        catchallBox0b.add(mpollLabel);
        catchallBox0b.add(Box.createHorizontalStrut(10));
        catchallBox0b.add(mpollPeriod);
        catchallBox0b.add(Box.createHorizontalGlue());
        Box catchallBox1 = new Box(BoxLayout.X_AXIS);
        catchallBox1.add(checkVersionCB);
        catchallBox1.add(Box.createHorizontalGlue());
        Box updateDemosBox = new Box(BoxLayout.X_AXIS);
        updateDemosBox.add(updateDemosCB);
        updateDemosBox.add(Box.createHorizontalGlue());
        Box updateMacrosBox = new Box(BoxLayout.X_AXIS);
        updateMacrosBox.add(updateMacrosCB);
        updateMacrosBox.add(Box.createHorizontalGlue());
        // Miscellaneous group: clock option, poll period and the three update-related checkboxes.
        Box catchallBox = new Box(BoxLayout.Y_AXIS);
        catchallBox.add(catchallBox0);
        catchallBox.add(Box.createVerticalStrut(5));
        catchallBox.add(catchallBox0b);
        catchallBox.add(Box.createVerticalStrut(5));
        catchallBox.add(catchallBox1);
        catchallBox.add(Box.createVerticalStrut(5));
        catchallBox.add(updateDemosBox);
        catchallBox.add(Box.createVerticalStrut(5));
        catchallBox.add(updateMacrosBox);
        catchallBox.add(Box.createVerticalGlue());
        catchallBox.setBorder(
        		BorderFactory.createCompoundBorder(
        				BorderFactory.createTitledBorder(Toolbox.getString("PREFS_GROUP_MISC")),
        				BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // Left column: the startup and operators row above the discovery row, 15 pixels apart.
        Box middleLeftBox = new Box(BoxLayout.Y_AXIS);
        middleLeftBox.add(leftBox);
        middleLeftBox.add(Box.createVerticalStrut(15));
        middleLeftBox.add(middleTopBox);
        middleLeftBox.add(Box.createVerticalGlue());

        // Right column: the UI group above the miscellaneous group.
        Box middleRightBox = new Box(BoxLayout.Y_AXIS);
        middleRightBox.add(uiBox);
        middleRightBox.add(Box.createVerticalStrut(15));
        middleRightBox.add(catchallBox);
        middleRightBox.add(Box.createVerticalGlue());

        // The two columns side by side, with a 10-pixel empty margin all round.
        Box mainBox = new Box(BoxLayout.X_AXIS);
        mainBox.add(middleLeftBox);
        mainBox.add(Box.createHorizontalStrut(15));
        mainBox.add(middleRightBox);
        mainBox.add(Box.createHorizontalGlue());
        mainBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Leading glue pushes the OK button to the right edge.
        Box okBox = new Box(BoxLayout.X_AXIS);
        okBox.add(Box.createHorizontalGlue());
        okBox.add(okButton);
        okBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        Container content = getContentPane();
        content.setLayout(new BorderLayout());

        content.add(mainBox, BorderLayout.CENTER);
        content.add(okBox, BorderLayout.SOUTH);

        // pack() sizes the non-resizable dialog to its preferred layout. The size changes later
        // only when a file pick repacks it.
        pack();
        setVisible(true);
    }

    /**
     * Writes every control back to Toolbox.prefs in a fixed order, pushes some values straight
     * into live components, and disposes the dialog. Both OK and the window close button lead
     * here, so every way of leaving the dialog saves.
     */
    private void done() {
        boolean sfdArrowChange = false; // If so, must notify observers at the end

        // The discovery panel stores its own settings.
        discoverPanel.save();

        Toolbox.prefs.putBoolean("launch-discovery-enable", launchDiscoverCB.isSelected());
        // The label's tooltip, not its text, holds the full path. If the tooltip does not name a
        // readable file, the key is removed so that no launch file is configured.
        String s = launchDiscoverLabel.getToolTipText();
        if (Toolbox.isReadableFile(s))
            Toolbox.prefs.put("launch-discovery-file", s);
        else Toolbox.prefs.remove("launch-discovery-file");

        Toolbox.prefs.putBoolean("setter-autoclose", autocloseCB.isSelected());
        Toolbox.prefs.putBoolean("confirm-quit", confirmQuitCB.isSelected());
        
        // Reverses the constructor's mapping from the stored value to the radio buttons.
        if (startBlankRB.isSelected())
        	Toolbox.prefs.put("startup-document","");
        else if (startDefaultRB.isSelected())
        	Toolbox.prefs.put("startup-document","directory.dvg");
        else if (startPanelRB.isSelected())
        	Toolbox.prefs.put("startup-document","panel.dvg");
        else if (startUserRB.isSelected()) {
        	// The user path is taken from the tooltip. It is rejected if null, if it equals the
        	// no-file text, or if it is not a readable file, and directory.dvg is stored instead.
        	String userf = startUserRB.getToolTipText();
        	if (userf != null && !userf.equals(Toolbox.getString("PREFS_NO_FILE")) && Toolbox.isReadableFile(userf))
                Toolbox.prefs.put("startup-document",userf);
            else Toolbox.prefs.put("startup-document","directory.dvg");
        }
        
        Toolbox.prefs.putInt("clock-autoset",clockAutoset.getSelectedIndex());
        
        // 10.0 stays when parsing throws. parse reads the leading number from the text, so 12.5 is
        // saved as 12.5, 0.2 is raised to 1.0, 250 is lowered to 100.0, and text with no leading
        // number keeps 10.0.
        double d = 10.0;
        try {
            d = NumberFormat.getNumberInstance().parse(dockSnapGrid.getText().trim()).floatValue();
        } catch (Exception e) {
            // Invalid number; keep the default
        }
        // Clamp the grid size to 1..100
        if (d > 100)
            d = 100.0;
        if (d < 1)
            d = 1.0;
        Toolbox.prefs.putDouble("user-snap-grid", d);

        // The new value is compared with the stored one before it is overwritten, so the
        // notification at the end fires only on a real change.
        boolean b = sfdConnArrowsCB.isSelected();
        if (b != Toolbox.prefs.getBoolean("sfd-conn-arrows",true)) {
            Toolbox.prefs.putBoolean("sfd-conn-arrows", b);
            sfdArrowChange = true; // Notify diagram observers
        }

        // Unlike the connection arrows, a change here notifies the window manager at once, before
        // the remaining settings have been written.
        b = navArrowsAltCB.isSelected();
        if (b != Toolbox.prefs.getBoolean("nav-arrows-alt",false)) {
            Toolbox.prefs.putBoolean("nav-arrows-alt", b);
            WindowManager.get().navArrowChange();
        }

        // Rebuilds the signed gain from the slider and checkbox: a slider at 7 with invert checked
        // stores -7.
        int swzg = scrollWheelZoomSL.getValue();
        if (scrollWheelZoomInvertCB.isSelected())
        	swzg = -swzg;
        Toolbox.prefs.putInt("scrollwheel-zoom-gain", swzg);
    	
        Toolbox.prefs.putBoolean("scrollwheel-pan", scrollwheelCB.isSelected());
        Toolbox.prefs.putBoolean("scrollwheel-zoom-at-point", zoomAtPointCB.isSelected());
        Toolbox.prefs.putBoolean("home-on-resize", homeOnResizeCB.isSelected());

        Toolbox.prefs.putBoolean("limit-to-panel", limitToPanelCB.isSelected());
        Toolbox.prefs.putBoolean("force-panel", forcePanelCB.isSelected());
        Toolbox.prefs.put("panel-initial-name", panelNameTF.getText());
        // 0 stays when parsing fails. For example, 300 becomes 255, -4 becomes -1, and unparsable
        // text gives 0.
        int pint = 0;
        try {
            pint = NumberFormat.getNumberInstance().parse(panelPageTF.getText().trim()).intValue();
        } catch (Exception e) {
            // Invalid number; keep the default
        }
        // Clamp the page to -1..255
        if (pint > 255)
        	pint = 255;
        if (pint < -1)
        	pint = -1;
        Toolbox.prefs.putInt("panel-initial-page",pint);

        Toolbox.prefs.putInt("border-type",borderType.getSelectedIndex());
        
        // Integer.parseInt needs the whole trimmed text to be an integer, so text such as 100ms
        // keeps the default of 100.
        int m = 100;
        try {
            m = Integer.parseInt(mpollPeriod.getText().trim());
        } catch (Exception e) {
            // Invalid number; keep the default
        }
        // The value stored is the one Device.setPollPeriod returns, not the typed one, so the
        // preference matches what the device layer took.
        m = Device.setPollPeriod(m);
        Toolbox.prefs.putInt("marshaled-poll-period", m);
        
        Toolbox.prefs.putBoolean("check-version", checkVersionCB.isSelected());
        Toolbox.prefs.putBoolean("update-demos", updateDemosCB.isSelected());
        
        // Applied to MacroManager right away as well as stored for later sessions.
        MacroManager.setUpdateEnabled(updateMacrosCB.isSelected());
        Toolbox.prefs.putBoolean("update-macros", updateMacrosCB.isSelected());

        Toolbox.prefs.putBoolean("PanelPresence-enable", panelPresenceEnableCB.isSelected());
        // pint is reused for the tag and reset first, so a failed parse gives 0 and not the page
        // value.
        pint = 0;
        try {
        	pint = NumberFormat.getNumberInstance().parse(panelPresenceTagTF.getText().trim()).intValue();
        } catch (Exception e) {
            // Invalid number; keep the default
        }
        // Clamp the tag to 0..255
        if (pint > 255)
        	pint = 255;
        // For example, -3 becomes 0 and 999 becomes 255.
        if (pint < 0)
        	pint = 0;
        Toolbox.prefs.putInt("PanelPresence-tag",pint);
        
        // Sent only after every preference is written, so listeners that read prefs see the
        // complete new state. The event is built with code 25 and this dialog as its source.
        if (sfdArrowChange)
        	WindowManager.get().notifyListeners(new DeviceEvent(this,25));
        
        // Closes the dialog, which ends the modal wait in the constructor.
        dispose();
    }

    /**
     * Dispatches on the event source: OK saves and closes, the two Set buttons pick files, and the
     * presence checkbox toggles its tag field.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == okButton)
            done();
        else if (ae.getSource() == setUserButton) {
            // The chooser opens in the directory stored as UserFrame-dir and lists only files
            // accepted by UserFileFilter.
            JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("UserFrame-dir",""));
            chooser.setFileFilter(new UserFileFilter());
            int retval = chooser.showOpenDialog(this);
            if (retval == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                // A readable pick shows its name, keeps its full path in the tooltip and selects
                // the user option. Anything else resets the text and clears the tooltip, so done()
                // stores directory.dvg if the user option stays selected.
                if (f != null && f.exists() && f.canRead()) {
                	startUserRB.setText(f.getName());
                    startUserRB.setToolTipText(f.getAbsolutePath());
                    startUserRB.setSelected(true);
                } else {
                    startUserRB.setText(Toolbox.getString("PREFS_NO_FILE"));
                    startUserRB.setToolTipText(null);
                }
                // Repacks because the radio button's text width has changed.
                pack();
            }
        } else if (ae.getSource() == launchDiscoverButton) {
            // Same flow for the discovery file, starting in Discovery-dir and filtered by
            // DiscoverFileFilter.
            JFileChooser chooser = new JFileChooser(Toolbox.prefs.get("Discovery-dir",""));
            chooser.setFileFilter(new DiscoverFileFilter());
            int retval = chooser.showOpenDialog(this);
            if (retval == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                // A cleared tooltip makes done() remove launch-discovery-file.
                if (f != null && f.exists() && f.canRead()) {
                    launchDiscoverLabel.setText(f.getName());
                    launchDiscoverLabel.setToolTipText(f.getAbsolutePath());
                } else {
                    launchDiscoverLabel.setText(Toolbox.getString("PREFS_NO_FILE"));
                    launchDiscoverLabel.setToolTipText(null);
                }
                pack();
            }
        } else if (ae.getSource() == startPanelRB) {
        } else if (ae.getSource() == panelPresenceEnableCB) {
            // Keeps the tag field's editable state in step with the checkbox.
            panelPresenceTagTF.setEnabled(panelPresenceEnableCB.isSelected());
        }
    }

    /**
     * Of the WindowListener methods, only windowClosing does anything; the rest are empty.
     */
    public void windowActivated(WindowEvent we) {
    }

    public void windowClosed(WindowEvent we) {
    }

    /**
     * Runs done() on a close request, the same as pressing OK; the dialog has no path that
     * discards edits.
     */
    public void windowClosing(WindowEvent we) {
        done();
    }

    public void windowDeactivated(WindowEvent we) {
    }

    public void windowDeiconified(WindowEvent we) {
    }

    public void windowIconified(WindowEvent we) {
    }

    public void windowOpened(WindowEvent we) {
    }

    /** Returns the autoset limit per preferences. */
    public static long getClockAutosetLimit() {
        // Maps the stored option index to a limit: 0 gives 0, 1 gives 2000, 2 gives 10000 and 3
        // gives 60000. The indexes follow the order of the combo box options in the constructor.
        switch (Toolbox.prefs.getInt("clock-autoset",0)) {
        case 0: return 0;
        case 1: return 2000;
        case 2: return 10000;
        case 3: return 60000;
        }
        // Any index outside 0 to 3 gives the same result as option 0.
        return 0;
    }
}
