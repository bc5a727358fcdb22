/*
 * Modal Swing dialog that edits an operator station's configuration as a set of string properties
 * and, once confirmed, hands them with an optional logo file to deviceOpStn.loadConfig. The
 * constructor copies the firmware's properties into a private working set and builds the widgets
 * and Box layout. It then fills the widgets with loadFields(true) and blocks in setVisible until
 * the dialog is disposed. Discovery, check box and password events write their change into the
 * working set and, like the logo chooser, call loadFields(false), which re-derives selections and
 * enabled states while leaving typed text alone. The other text fields are only read back by
 * validateAndStore on OK; if it corrects anything, the fields are refilled and the dialog stays
 * open.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.JpgFileFilter;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.XmlUtil;
import com.briririx.savvy.model.AddressUtils;
import com.briririx.savvy.model.DeviceAddress;
import com.briririx.savvy.model.DeviceOpStn;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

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
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Listens to its own buttons and check boxes and to focus changes of the custom discovery text
 * area; all handling goes through actionPerformed and focusLost.
 */
public class DeviceOpStnDialog extends JDialog
    implements ActionListener, FocusListener {
    
    /**
     * findLogLevel searches only this list, so a stored key is resolved against all eight levels
     * even when the combo holds the shorter list; the third argument marks entries the renderer
     * tags with a debug icon.
     */
    private static final LogLevelItem[] logLevels = new LogLevelItem[] {
        new LogLevelItem("None", "OFF", true),
            new LogLevelItem("Minimal", "SEVERE", true), 
            new LogLevelItem("Normal", "WARNING"),
            new LogLevelItem("Verbose", "INFO"),
            new LogLevelItem("Debug", "FINE"),
            new LogLevelItem("Development", "FINER", true),
            new LogLevelItem("Extreme", "FINEST", true),
            new LogLevelItem("All", "ALL", true)
            };
    
    // omit debug-only levels
    private static final LogLevelItem[] basicLogLevels = new LogLevelItem[] {
        new LogLevelItem("Normal", "WARNING"),
        new LogLevelItem("Verbose", "INFO"),
        new LogLevelItem("Debug", "FINE"),
    
    };
    
    /**
     * The chosen string is stored verbatim under render-optimization, and loadFields selects it
     * back by the same text.
     */
    private static final String[] renderModes = new String[] {
        "Appearance", "Balanced", "Performance"
    };
    
    /**
     * Each size is applied as the minimum, preferred and maximum size of its component, which pins
     * that component to this size inside the Box layouts.
     */
    private static final Dimension smallSize = new Dimension(60, 30);
    private static final Dimension mediumSize = new Dimension(120, 30);
    private static final Dimension textAreaSize = new Dimension(220, 60);
    /**
     * Small italic font for the range hints placed after the numeric fields.
     */
    private static final Font labelFont = new Font("sansserif", Font.ITALIC, 11);
    
    /**
     * Station being configured; its firmware properties seed the dialog and its loadConfig
     * receives the result.
     */
    private DeviceOpStn deviceOpStn;
    /**
     * Parent used for the dialog and for the logo file chooser.
     */
    private Frame owner;
    /**
     * Working copy built by applyDefaults; every handler edits it and a confirmed OK passes it on,
     * while Cancel simply discards it.
     */
    private Properties properties;    
    /**
     * Logo picked in this dialog; null means none was picked or the last pick was refused for
     * size, and it is passed as is to loadConfig.
     */
    private File logoFile = null;
        
    private JRadioButton discoveryStdButton;
    private JRadioButton discoveryDemoButton;
    private JRadioButton discoveryCustomButton;
    private JTextArea discoveryText;
    
    private JButton addPasswordButton;
    private JButton clearPasswordButton;
    private JLabel passwordCountLabel;
    
    private JCheckBox nameFilterCheck;
    private JTextField nameFilterField;
    private JCheckBox homePasswordCheck;
    private JTextField homePasswordField;
    private JCheckBox initialStateCheck;
    private JTextField initialSystemField;
    private JTextField initialPageField;
    private JCheckBox presenceCheck;
    private JTextField presenceField;
    
    private JButton logoButton;
    private JLabel logoLabel;
    
    private JComboBox logLevelCombo;
    private JComboBox renderModeCombo;
    private JCheckBox paramInfoCheck;
    private JCheckBox readOnlyCheck;
    
    private JButton cancelButton;
    private JButton okButton;
           
    /**
     * Only these keys are copied into the working set by applyDefaults, so no other firmware
     * property is in the Properties passed to loadConfig.
     */
    private static final String[] propertyKeys = {
        "discovery-list",           // 0 
        "system-password-list",     // 1 
        "name-filter-enable",       // 2
      	"name-filter",              // 3
        "home-password-enable",     // 4
        "home-password",            // 5
        "initial-state-enable",     // 6
        "initial-page",             // 7
        "initial-system-name",      // 8
        "presence-enable",          // 9
        "presence-tag",             // 10
        "log-level",                // 11
    	"render-optimization",      // 12 
    	"read-only",                // 13
    	"show-parameter-status"		// 14		
    };
    
    /**
     * Linear search of the full level list by level key; returns null when nothing matches, and
     * the key must not be null because equals is called on it.
     */
    private static LogLevelItem findLogLevel(String key) {
        for (LogLevelItem item : logLevels) {
            if (key.equals(item.levelKey))
                return item;
        }
        return null;
    }
    
    /**
     * Builds and shows the dialog in one step: because it is modal, setVisible at the end does not
     * return until dispose is called by Cancel, a confirmed OK or the window's close button, so
     * the constructor returns only after editing is over.
     */
    public DeviceOpStnDialog(DeviceOpStn deviceOpStn, Frame owner) {
        
        super(owner);
        this.setModal(true);
        this.deviceOpStn = deviceOpStn;
        this.owner = owner;  
        // Working on a copy means nothing reaches the station unless OK is confirmed.
        properties = applyDefaults(deviceOpStn.getFirmware2().getProperties());
        setTitle(Toolbox.getString("SETUP_OPSTN_TITLE") + deviceOpStn.getDisplayName());
        
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        
        // discovery panel
        discoveryStdButton = new JRadioButton(Toolbox.getString("OPSTN_DISC_STD"));
        // The three radio buttons share one ButtonGroup, so only one can be selected at a time;
        // each selection is written to discovery-list by actionPerformed.
        discoveryStdButton.addActionListener(this);
        discoveryDemoButton = new JRadioButton(Toolbox.getString("OPSTN_DISC_DEMO"));
        discoveryDemoButton.addActionListener(this);
        discoveryCustomButton = new JRadioButton(Toolbox.getString("OPSTN_DISC_CUSTOM"));
        discoveryCustomButton.addActionListener(this);
        ButtonGroup discoGroup = new ButtonGroup();
        discoGroup.add(discoveryStdButton);
        discoGroup.add(discoveryDemoButton);
        discoGroup.add(discoveryCustomButton);
        
        discoveryText = new JTextArea();
        discoveryText.setLineWrap(true);
        discoveryText.setWrapStyleWord(true);
        discoveryText.addFocusListener(this);
        JScrollPane sp = new JScrollPane(discoveryText);
        sp.setMaximumSize(textAreaSize);
        sp.setPreferredSize(textAreaSize);
        sp.setMinimumSize(textAreaSize);
        sp.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        // password panel
        addPasswordButton = new JButton(Toolbox.getString("BUTTON_ADD"));
        addPasswordButton.addActionListener(this);
        
        clearPasswordButton = new JButton(Toolbox.getString("BUTTON_CLEAR"));
        clearPasswordButton.addActionListener(this);
        
        // Only the number of stored system passwords is shown, never the passwords themselves.
        passwordCountLabel = new JLabel("0");
                
        // filter panel
        nameFilterCheck = new JCheckBox("");
        // Each check box event flips the matching enable property; the text field beside it is
        // only saved by validateAndStore.
        nameFilterCheck.addActionListener(this);
        
        nameFilterField = new JTextField("");
        nameFilterField.setMaximumSize(mediumSize);
        nameFilterField.setPreferredSize(mediumSize);
        nameFilterField.setMinimumSize(mediumSize);

        // home password panel
        homePasswordCheck = new JCheckBox("");
        homePasswordCheck.addActionListener(this);
        
        homePasswordField = new JTextField("");
        homePasswordField.setMaximumSize(mediumSize);
        homePasswordField.setPreferredSize(mediumSize);
        homePasswordField.setMinimumSize(mediumSize);
        
        // validateAndStore accepts only a non-negative integer here.
        JLabel homePasswordRangeLabel = new JLabel("(numeric)");
        homePasswordRangeLabel.setFont(labelFont);
        
        // initial state panel
        initialStateCheck = new JCheckBox("");
        initialStateCheck.addActionListener(this);
        
        initialSystemField = new JTextField("");
        initialSystemField.setMaximumSize(mediumSize);
        initialSystemField.setPreferredSize(mediumSize);
        initialSystemField.setMinimumSize(mediumSize);
        
        initialPageField = new JTextField("");
        initialPageField.setMaximumSize(smallSize);
        initialPageField.setPreferredSize(smallSize);
        initialPageField.setMinimumSize(smallSize);
        
        // Range enforced by validateAndStore, which blanks pages outside 0 to 255.
        JLabel pageRangeLabel = new JLabel("(0-255)");
        pageRangeLabel.setFont(labelFont);
        
        // presence panel
        presenceCheck = new JCheckBox("");
        presenceCheck.addActionListener(this);
        
        presenceField = new JTextField("");
        presenceField.setMaximumSize(smallSize);
        presenceField.setPreferredSize(smallSize);
        presenceField.setMinimumSize(smallSize);
        
        JLabel presenceTagRangeLabel = new JLabel("(0-255)");
        presenceTagRangeLabel.setFont(labelFont);
        
        // logo panel
        logoButton = new JButton(Toolbox.getString("OPSTN_SET_LOGO"));
        logoButton.addActionListener(this);
        logoLabel = new JLabel();
        // When isDw260Family() is true the logo cannot be set here, and the logo panel title below
        // switches to the unsupported label.
        if (deviceOpStn.isDw260Family()) {
            logoButton.setEnabled(false);
        }
        
        // log level combo
        logLevelCombo = new JComboBox(Capabilities.isDebugEnabled() ? logLevels : basicLogLevels);
        logLevelCombo.setRenderer(new LogLevelRenderer());
        
        // render mode combo
        renderModeCombo = new JComboBox(renderModes);
       
        // Both check boxes are only added to the layout for newer firmware, but validateAndStore
        // writes their values in every case.
        readOnlyCheck = new JCheckBox("Parameters Read-Only");     
        paramInfoCheck = new JCheckBox("Show 'not at default', etc.");
        
                        
        // ok & cancel
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);
        
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        // Pressing Enter activates OK through the root pane, which runs the same validation as a
        // click.
        getRootPane().setDefaultButton(okButton);
        
        
        Box discoveryRadioBox = new Box(BoxLayout.X_AXIS);
        discoveryRadioBox.add(discoveryStdButton);
        discoveryRadioBox.add(Box.createHorizontalGlue());
        
        Box discoveryDemoRadioBox = new Box(BoxLayout.X_AXIS);
        discoveryDemoRadioBox.add(discoveryDemoButton);
        discoveryDemoRadioBox.add(Box.createHorizontalGlue());

        Box discoveryCustomRadioBox = new Box(BoxLayout.X_AXIS);
        discoveryCustomRadioBox.add(discoveryCustomButton);
        discoveryCustomRadioBox.add(Box.createHorizontalStrut(10));
        discoveryCustomRadioBox.add(sp);
        
        Box discoveryPanel = new Box(BoxLayout.Y_AXIS);
        discoveryPanel.add(discoveryRadioBox);
        discoveryPanel.add(Box.createVerticalStrut(10));
        discoveryPanel.add(discoveryDemoRadioBox);
        discoveryPanel.add(Box.createVerticalStrut(10));
        discoveryPanel.add(discoveryCustomRadioBox);
        discoveryPanel.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_DISC_LABEL")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box passwordPanel = new Box(BoxLayout.X_AXIS);
        passwordPanel.add(addPasswordButton);
        passwordPanel.add(Box.createHorizontalStrut(10));
        passwordPanel.add(clearPasswordButton);
        passwordPanel.add(Box.createHorizontalStrut(10));
        passwordPanel.add(passwordCountLabel);
        passwordPanel.add(Box.createHorizontalGlue());
        passwordPanel.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_PASSWORD_LABEL")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box filterPanel = new Box(BoxLayout.X_AXIS);
        filterPanel.add(nameFilterCheck);
        filterPanel.add(Box.createHorizontalStrut(10));
        filterPanel.add(nameFilterField);
        filterPanel.add(Box.createHorizontalGlue());
        filterPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_NAME_FILTER_LABEL")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box homePasswordPanel = new Box(BoxLayout.X_AXIS);
        homePasswordPanel.add(homePasswordCheck);
        homePasswordPanel.add(Box.createHorizontalStrut(10));
        homePasswordPanel.add(homePasswordField);
        homePasswordPanel.add(Box.createHorizontalStrut(5));
        homePasswordPanel.add(homePasswordRangeLabel);
        homePasswordPanel.add(Box.createHorizontalGlue());
        homePasswordPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_HOME_PASSWORD_LABEL")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box geoPanel = new Box(BoxLayout.X_AXIS);
        geoPanel.add(initialStateCheck);
        geoPanel.add(Box.createHorizontalStrut(10));
        geoPanel.add(initialSystemField);
        geoPanel.add(Box.createHorizontalGlue());
        geoPanel.add(initialPageField);
        geoPanel.add(Box.createHorizontalStrut(5));
        geoPanel.add(pageRangeLabel);
        geoPanel.add(Box.createHorizontalGlue());
        geoPanel.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_INITIAL_STATE_LABEL")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box presencePanel = new Box(BoxLayout.X_AXIS);
        presencePanel.add(presenceCheck);
        presencePanel.add(Box.createHorizontalStrut(10));
        presencePanel.add(presenceField);
        presencePanel.add(Box.createHorizontalStrut(5));
        presencePanel.add(presenceTagRangeLabel);
        presencePanel.add(Box.createHorizontalGlue());
        presencePanel.setBorder(BorderFactory.createCompoundBorder(
                                    BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_PRESENCE_LABEL")),
                                    BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box logoPanel = new Box(BoxLayout.X_AXIS);
        logoPanel.add(logoButton);
        logoPanel.add(Box.createHorizontalStrut(10));
        logoPanel.add(logoLabel);
        logoPanel.add(Box.createHorizontalGlue());
        logoPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString(deviceOpStn.isDw260Family() ?
                		"OPSTN_LOGO_LABEL_UNSUPPORTED" : "OPSTN_LOGO_LABEL")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box logLevelPanel = new Box(BoxLayout.X_AXIS);
        logLevelPanel.add(new JLabel(Toolbox.getString("OPSTN_LOG_LEVEL_LABEL")));
        logLevelPanel.add(Box.createHorizontalStrut(10));
        logLevelPanel.add(logLevelCombo);
        logLevelPanel.add(Box.createHorizontalGlue());
        logLevelPanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_LOGGING_LABEL")),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box renderModePanel = new Box(BoxLayout.X_AXIS);
        renderModePanel.add(new JLabel(Toolbox.getString("OPSTN_RENDER_MODE_LABEL")));
        renderModePanel.add(Box.createHorizontalStrut(10));
        renderModePanel.add(renderModeCombo);
        renderModePanel.add(Box.createHorizontalGlue());
        renderModePanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_RENDER_LABEL")),
                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box paramInfoPanel = new Box(BoxLayout.X_AXIS);
        paramInfoPanel.add(paramInfoCheck);
        paramInfoPanel.add(Box.createHorizontalGlue());
        paramInfoPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder("Parameter Info"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        Box readOnlyPanel = new Box(BoxLayout.X_AXIS);
        readOnlyPanel.add(readOnlyCheck);
        readOnlyPanel.add(Box.createHorizontalGlue());
        readOnlyPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_READ_ONLY_LABEL")),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        
        // Leading glue pushes Cancel and OK to the right edge.
        Box buttonPanel = new Box(BoxLayout.X_AXIS);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(cancelButton);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        Box leftPanel = new Box(BoxLayout.Y_AXIS);
        leftPanel.add(discoveryPanel);
        leftPanel.add(Box.createVerticalStrut(10));
        leftPanel.add(passwordPanel);
        leftPanel.add(Box.createVerticalStrut(10));
        leftPanel.add(filterPanel);
        leftPanel.add(Box.createVerticalStrut(10));
        leftPanel.add(geoPanel);
        // The firmware version gates optional panels: the read-only panel appears at or above
        // 12299 and the parameter-info panel at or above 12359, each preceded by its spacer.
        if (deviceOpStn.getFirmware2().getVersion() >= 12299) {
            leftPanel.add(Box.createVerticalStrut(10));
            leftPanel.add(readOnlyPanel);
        }
        if (deviceOpStn.getFirmware2().getVersion() >= 12359) {
            leftPanel.add(Box.createVerticalStrut(10));
            leftPanel.add(paramInfoPanel);
        }
        leftPanel.add(Box.createVerticalGlue());
        leftPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        
        Box rightPanel = new Box(BoxLayout.Y_AXIS);
        rightPanel.add(homePasswordPanel);
        rightPanel.add(Box.createVerticalStrut(10));
        rightPanel.add(presencePanel);
        rightPanel.add(Box.createVerticalStrut(10));
        rightPanel.add(logoPanel);
        rightPanel.add(Box.createVerticalStrut(10));
        rightPanel.add(logLevelPanel);
        rightPanel.add(Box.createVerticalStrut(10));
        rightPanel.add(renderModePanel);
        rightPanel.add(Box.createVerticalGlue());
        
        // Two columns side by side above the button row; struts keep fixed gaps while the vertical
        // glue at the end of each column takes up extra height.
        Box balancePanel = new Box(BoxLayout.X_AXIS);
        balancePanel.add(leftPanel);
        balancePanel.add(Box.createHorizontalStrut(10));
        balancePanel.add(rightPanel);

        Box mainPanel = new Box(BoxLayout.Y_AXIS);
        mainPanel.add(balancePanel);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(buttonPanel);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
        
        getContentPane().add(mainPanel);
        
        // isInitial is true so that the text fields are filled from the stored values as well as
        // the selection states.
        loadFields(true);
        
        Palette.centerBelow(this, owner);
        pack();
        setVisible(true);
        
    }
    
    /**
     * Pushes the working properties into the widgets. With isInitial false (every event handler)
     * an enabled text field keeps whatever the user typed and only disabled fields are cleared.
     * With isInitial true (construction and after failed validation) enabled fields are also
     * overwritten with the stored values. Discovery text, password count, combos and check boxes
     * are refreshed in both cases.
     */
    private void loadFields(boolean isInitial) {
                
        String discList = properties.getProperty("discovery-list");
        // The stored list picks the radio button: the fixed string selects standard, an exact
        // match with the current local-address string selects demo, and anything else selects
        // custom; custom text equal to either of the first two therefore comes back as that
        // choice, and getLocalAddresses reloads its document on each such check.
        if (discList.equals("224.0.0.189")) {
            discoveryStdButton.setSelected(true);
            discoveryText.setText("");
            discoveryText.setEnabled(false);
        }
        else if (discList.equals(getLocalAddresses())) {
            discoveryDemoButton.setSelected(true);
            discoveryText.setText("");
            discoveryText.setEnabled(false);
        }
        else {
            discoveryCustomButton.setSelected(true);
            discoveryText.setText(discList);
            discoveryText.setEnabled(true);
        }
        
        String passwordList = properties.getProperty("system-password-list");
        // Passwords are kept newline-separated; splitting an empty string yields one empty
        // element, which is counted as none. Example: an empty list shows 0 and disables Clear,
        // while a two-line list shows 2.
        String[] passwords = passwordList.split("\n");
        if (passwords.length == 1 && passwords[0].equals(""))
            passwords = new String[0];
        clearPasswordButton.setEnabled(passwords.length > 0);
        passwordCountLabel.setText(Integer.toString(passwords.length));
        
        // Each optional setting follows one pattern: the enable flag drives the check box and
        // field enablement, disabling clears the field, and the stored value is loaded into the
        // field only on an initial pass.
        boolean filterEnabled = properties.getProperty("name-filter-enable").equals("true");
        nameFilterCheck.setSelected(filterEnabled);
        if (filterEnabled) {
            if (isInitial)
                nameFilterField.setText(properties.getProperty("name-filter"));
        }
        else {
            nameFilterField.setText("");
        }
        nameFilterField.setEnabled(filterEnabled);
        
        boolean passwordEnabled = properties.getProperty("home-password-enable").equals("true");
        homePasswordCheck.setSelected(passwordEnabled);
        if (passwordEnabled) {
            if (isInitial) 
                homePasswordField.setText(properties.getProperty("home-password"));
        }
        else {
            homePasswordField.setText("");
        }
        homePasswordField.setEnabled(passwordEnabled);
        
        boolean initEnabled = properties.getProperty("initial-state-enable").equals("true");
        initialStateCheck.setSelected(initEnabled);
        if (initEnabled) {
            if (isInitial) {
                initialSystemField.setText(properties.getProperty("initial-system-name"));
                initialPageField.setText(properties.getProperty("initial-page"));
            }
        }
        else {
            initialSystemField.setText("");
            initialPageField.setText("");
        }
        initialSystemField.setEnabled(initEnabled);
        initialPageField.setEnabled(initEnabled);
        
        boolean presEnabled = properties.getProperty("presence-enable").equals("true");
        presenceCheck.setSelected(presEnabled);
        if (presEnabled) {
            if (isInitial)
                presenceField.setText(properties.getProperty("presence-tag"));
        }
        else {
            presenceField.setText("");
        }
        presenceField.setEnabled(presEnabled);
        
        if (logoFile != null)
            logoLabel.setText(logoFile.getName());
        
        // findLogLevel returns an item from the full list; LogLevelItem.equals lets the combo
        // match it to its own instance in either list.
        logLevelCombo.setSelectedItem(findLogLevel(properties.getProperty("log-level")));
        
        // if rendering optimization is unsupported, always show Appearance and disable
        if (deviceOpStn.isDw260Family()) {
            renderModeCombo.setSelectedItem("Appearance");
            renderModeCombo.setEnabled(false);
        }
        else {   
            renderModeCombo.setSelectedItem(properties.getProperty("render-optimization"));
        }
        
        readOnlyCheck.setSelected(properties.getProperty("read-only").equals("true"));
        // Same default as applyDefaults gives this key.
        paramInfoCheck.setSelected(properties.getProperty("show-parameter-status", "true").equals("true"));
        
    }
    
    /**
     * Single handler for every button and check box, dispatched on the event source. Any exception
     * from a branch, including one from loadConfig, is shown in an error dialog and leaves the
     * dialog open.
     */
    public void actionPerformed(ActionEvent e) {
        
        try {
        
            Object source = e.getSource();
         
            // Radio buttons fire after the group has updated its selection, so the branch reads
            // the new choice instead of the source.
            if (source == discoveryStdButton || source == discoveryDemoButton || source == discoveryCustomButton) {
                if (discoveryDemoButton.isSelected()) {
                    properties.setProperty("discovery-list", getLocalAddresses());
                }
                else if (discoveryCustomButton.isSelected()) {
                    // Custom stores the raw text; turning it into a clean space-separated list
                    // happens only in validateAndStore.
                    properties.setProperty("discovery-list", discoveryText.getText());
                }
                else {
                    properties.setProperty("discovery-list", "224.0.0.189");
                }
                loadFields(false);
            }
            
            else if (source == addPasswordButton) {
                String passwordList = properties.getProperty("system-password-list");
                String password = PasswordDialog.promptPasswordTitled(this, Toolbox.getString("OPSTN_PASSWORD_LABEL"));
                // A null result adds nothing, and neither do empty or duplicate passwords. The
                // first entry is stored without a leading newline. Example: list "a" plus "b"
                // gives "a\nb", while adding "a" again leaves it unchanged.
                if (password != null && !password.equals("")
                        && !Arrays.asList(passwordList.split("\n")).contains(password)) {
                    passwordList = passwordList.equals("") ? password : passwordList + "\n" + password;
                    properties.setProperty("system-password-list", passwordList);
                }
                loadFields(false);
            }
            
            else if (source == clearPasswordButton) {
                // An empty list is counted as zero by loadFields, which then disables this button.
                properties.setProperty("system-password-list", "");
                loadFields(false);
            }
            
            else if (source == nameFilterCheck) {
                properties.setProperty("name-filter-enable", nameFilterCheck.isSelected() ? "true" : "false");
                loadFields(false);
            }
            
            else if (source == homePasswordCheck) {
                properties.setProperty("home-password-enable", homePasswordCheck.isSelected() ? "true" : "false");
                loadFields(false);
            }
            
            else if (source == initialStateCheck) {
                properties.setProperty("initial-state-enable", initialStateCheck.isSelected() ? "true" : "false");
                loadFields(false);
            }
            
            else if (source == presenceCheck) {
                properties.setProperty("presence-enable", presenceCheck.isSelected() ? "true" : "false");
                loadFields(false);
            }
            
            else if (source == logoButton) {
                // The chooser opens in the folder remembered under Logo-dir in Toolbox.prefs, and
                // the folder is stored back after any approved choice, even if the file is then
                // refused.
                JFileChooser fc = new JFileChooser(Toolbox.prefs.get("Logo-dir", ""));
                fc.setFileFilter(new JpgFileFilter());
                int returnVal = fc.showOpenDialog(owner);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    Toolbox.prefs.put("Logo-dir", fc.getCurrentDirectory().getAbsolutePath());
                    logoFile = fc.getSelectedFile();
                    // Files over 32767 bytes are refused with a warning and logoFile is reset to
                    // null, so loadConfig gets no logo from this pick.
                    if (logoFile.length() > 32767) {
                        logoFile = null;
                        JOptionPane.showMessageDialog(this, Toolbox.getString("DIALOG_OPSTN_LOGO_TOO_BIG"),
                                Toolbox.getString("DIALOG_OPSTN_LOGO_TOO_BIG_TITLE"), JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));	
                    }
                }
                loadFields(false);
            }
            
            else if (source == cancelButton) {
                // Dropping the dialog drops the working properties; nothing has been sent to the
                // station.
                dispose();
            }
            
            else if (source == okButton) {
                // On success, a station where isDw260Family() is false must confirm first;
                // declining leaves the dialog open with the validated values kept in properties.
                // On failure validateAndStore has already rewritten the bad entries, and
                // loadFields(true) copies them back into the fields so the user sees the
                // corrections.
                if (validateAndStore()) {
                    // user wants to save operator station config
                    boolean doit = true;
                    if (!deviceOpStn.isDw260Family()) {
                        int result = JOptionPane.showConfirmDialog(this,
                                Toolbox.getString("DIALOG_OPSTN_SETUP"), Toolbox.getString("DIALOG_OPSTN_SETUP_TITLE"),
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                Toolbox.getIcon("wrenchWarn.jpg"));
                        doit = result == JOptionPane.OK_OPTION;
                    }
                    if (doit) {
                        // The only point where the working properties and logo reach the station;
                        // dispose then ends the modal wait in the constructor.
                        deviceOpStn.loadConfig(properties, logoFile);
                        dispose();
                    }
                }
                else {
                    // validator found problem and corrected some field(s)
                    loadFields(true);
                }
            }
                
        } catch (Exception ex) {
            Toolbox.showErrorDialog(ex, this);
        }
        
    }
       
    /**
     * Nothing to do on gaining focus.
     */
    public void focusGained(FocusEvent e) {
    }
    
    /**
     * Registered only on the custom discovery text area. While custom is selected it saves the
     * typed text, so a later event on another control keeps it, because loadFields copies the
     * stored list back into the area.
     */
    public void focusLost(FocusEvent e) {

        if (discoveryCustomButton.isSelected())
            properties.setProperty("discovery-list", discoveryText.getText());

    }
    
    /**
     * Validate current field contents and store them in this.properties.  If any
     * fields are bad, correct them and show the appropriate reality in the UI.
     * @return false if any fields were corrected.
     */
    private boolean validateAndStore() {
        
        // Cleared on any correction, yet each checked value is still written, so properties always
        // holds the corrected form.
        boolean isGood = true;
        
        // The discovery list is recomputed from the selected radio button instead of relying on
        // what earlier events stored.
        if (discoveryDemoButton.isSelected()) {
            properties.setProperty("discovery-list", getLocalAddresses());
        }
        else if (discoveryCustomButton.isSelected()) {
            
            String discList = discoveryText.getText();
                        
            // drop everything up to and including the first slash
            int slashIdx = discList.indexOf('/');
            // Example: "label/hostA hostB" becomes "hostA hostB".
            if (slashIdx != -1)
                discList = discList.substring(slashIdx + 1);
            
            // Tokens split on any run of whitespace, so typed newlines and tabs also separate
            // addresses.
            String[] addrs = discList.trim().split("\\s+");
            discList = "";
            
            for (int i = 0; i < addrs.length; i++) {
                
                try {
                    // Used only to test that each token resolves; InetAddress.getByName may
                    // perform a name lookup for host names, which can block.
                    InetAddress.getByName(addrs[i]);
                } catch (Exception ex) {
                    if (Capabilities.isDebugEnabled())
                        Toolbox.logFine("DeviceOpStnDialog validateProps bad address: " + addrs[i]);
                    // A failing token is blanked but the list is still rebuilt from the rest.
                    addrs[i] = "";
                    isGood = false;
                }
                
                // Each token is followed by one space. Example: "hostA bad hostB" with bad failing
                // is stored as "hostA  hostB " and isGood becomes false.
                discList += addrs[i] + " ";
            
            }
            
            properties.setProperty("discovery-list", discList);
        }
        else {
            properties.setProperty("discovery-list", "224.0.0.189");                    
        }
        
        // Text for a disabled option is stored as empty; the enable flags themselves were set by
        // the check box handlers.
        properties.setProperty("name-filter",
                nameFilterCheck.isSelected() ? nameFilterField.getText() : "");
        
        // Accepts any non-negative int. A negative number is replaced by an empty string, and text
        // that does not parse, including an empty field or a value beyond int range, becomes "0";
        // both clear isGood.
        if (homePasswordCheck.isSelected()) {
            String s = homePasswordField.getText();
            int i = -1;
            try {
                i = Integer.parseInt(s);
                if (i < 0) {
                    s = "";
                    isGood = false;
                }
            } catch (Exception ex) {
                if (Capabilities.isDebugEnabled()) 
                    Toolbox.logFine("DeviceOpStnDialog validateProps bad home password: " + i);
                s = "0";
                isGood = false;
            }
            properties.setProperty("home-password", s);
        }
        
        // The page must parse as an int from 0 to 255. Example: "300" is stored as an empty
        // string, "x" as "0", and "12" passes unchanged.
        if (initialStateCheck.isSelected()) {
            String p = initialPageField.getText();
            int pageNum = -1;
            try {
                pageNum = Integer.parseInt(p);
                if (pageNum < 0 || pageNum > 255) {
                    p = "";
                    isGood = false;
                }
            } catch (Exception e) {
                if (Capabilities.isDebugEnabled()) 
                    Toolbox.logFine("DeviceOpStnDialog validateProps bad initial page: " + pageNum);
                p = "0";
                isGood = false;
            }
            properties.setProperty("initial-page", p);
        }
        // Written whether or not the page check failed.
        properties.setProperty("initial-system-name",
                initialStateCheck.isSelected() ? initialSystemField.getText() : "");
        
        // The tag uses the same 0 to 255 range, but both an out-of-range number and unparsable
        // text are replaced by "0". Example: "256" and "x" both store "0".
        if (presenceCheck.isSelected()) {
            String p = presenceField.getText();
            int tagNum = -1;
            try {
                tagNum = Integer.parseInt(p);
                if (tagNum < 0 || tagNum > 255) {
                    p = "0";
                    isGood = false;
                }
            } catch (Exception e) {
                if (Capabilities.isDebugEnabled()) 
                    Toolbox.logFine("DeviceOpStnDialog validateProps bad presence tag: " + tagNum);
                p = "0";
                isGood = false;
            }
            properties.setProperty("presence-tag", p);
        }
        
        // Stores the item's level key, not its display name, since the key is what findLogLevel
        // looks up.
        properties.setProperty("log-level", ((LogLevelItem)logLevelCombo.getSelectedItem()).levelKey);
        
        // When isDw260Family() is true this is always Appearance, because loadFields fixes and
        // disables the combo.
        properties.setProperty("render-optimization", (String)renderModeCombo.getSelectedItem());

        // Both flags are written even when their panels were left out for older firmware, and they
        // then carry the values loadFields loaded from properties.
        properties.setProperty("read-only", readOnlyCheck.isSelected() ? "true" : "false");
        properties.setProperty("show-parameter-status", paramInfoCheck.isSelected() ? "true" : "false");

        return isGood;
        
    }
    
    /**
     * Builds a fresh Properties holding only the keys in propertyKeys, copied from the firmware's
     * set, which is only read. Missing keys get defaults only for show-parameter-status (true),
     * read-only (false) and render-optimization (Balanced). The other keys must be present, since
     * loadFields calls methods on their values.
     */
    private Properties applyDefaults(Properties p) {
        
        Properties result = new Properties();
        
        for (String key : propertyKeys) {
            String def = p.getProperty(key);
            if (def == null) {
                if (key.equals("show-parameter-status"))
            		def = "true";
                else if (key.equals("read-only"))
                    def = "false";
                else if (key.equals("render-optimization"))
                    def = "Balanced";
            }
            result.setProperty(key, def);
        }
        
        return result;
        
    }
    
    /**
     * Loads the demo discovery document from Toolbox.demoDiscoverUrl(), parses it into
     * DeviceAddress entries and joins their string forms with spaces. The document is loaded on
     * every call with nothing cached. On any failure the error is shown and whatever was appended
     * so far is returned, possibly empty.
     */
    private static String getLocalAddresses() {
        StringBuffer sb = new StringBuffer();
        try {
            for (DeviceAddress lan : (ArrayList<DeviceAddress>) AddressUtils.parseAddresses(
                    XmlUtil.loadDocument(Toolbox.demoDiscoverUrl(), false))) {
                sb.append(lan).append(" ");
            }
        } catch (Exception e) {
            Toolbox.showError(e);
        }
        // trim removes the trailing separator, so the result has the same form each time it is
        // compared with the stored list in loadFields.
        return sb.toString().trim();
    }

    
}
