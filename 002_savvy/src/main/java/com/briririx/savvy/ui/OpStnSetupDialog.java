/*
 * A modal Swing dialog for editing one device's setup values. The constructor copies the known
 * keys from the firmware into the private Properties props, builds the form, fills it through
 * refreshFields and then shows itself. Checkboxes, radio buttons and the password and logo buttons
 * write straight into props and call refreshFields(false), which syncs the checked and enabled
 * states. Typed text only reaches props in validateAndStore on OK. If validation passes and the
 * user confirms (phantom devices skip the prompt), props and the optional logo file go to
 * applyConfiguration and the dialog closes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.JpgFileFilter;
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
 * The OpStnSetupDialog provides a GUI for editing a DeviceOpStn's firmware properties.
 *
 */
public class OpStnSetupDialog extends JDialog implements ActionListener, FocusListener
{
	/**
	 * Offered only when Capabilities.isDebugEnabled(). Each value string is what gets stored under
	 * "log-level", and each name is what the renderer shows. A true flag makes the renderer add an
	 * icon.
	 */
	private static final LogLevel [] ALL_LOG_LEVELS = {
														new LogLevel("None", "OFF", true),
														new LogLevel("Minimal", "SEVERE", true),
														new LogLevel("Normal", "WARNING"),
														new LogLevel("Verbose", "INFO"),
														new LogLevel("Debug", "FINE"),
														new LogLevel("Development", "FINER", true),
														new LogLevel("Extreme", "FINEST", true),
														new LogLevel("All", "ALL", true)
													  };

	/**
	 * These entries equal the matching ALL_LOG_LEVELS entries, because LogLevel.equals compares
	 * only name and value. That lets a level found by findLogLevel select its twin in this list.
	 */
	private static final LogLevel [] BASIC_LOG_LEVELS = {
														new LogLevel("Normal", "WARNING"),
														new LogLevel("Verbose", "INFO"),
														new LogLevel("Debug", "FINE")
														};

	/**
	 * Does a linear scan of ALL_LOG_LEVELS by stored value. For example, "INFO" returns the
	 * Verbose entry, and a value with no match returns null.
	 */
	private static LogLevel findLogLevel(String value)
	{
		for (LogLevel l : ALL_LOG_LEVELS)
			if (value.equals(l.value))
				return l;
			
		return null;
	}

	
	/**
	 * These strings are stored verbatim under "render-optimization" and selected back by equality
	 * in refreshFields.
	 */
	private static final String[] RENDER_MODES = { "Appearance", "Balanced", "Performance" };

	/**
	 * Each size is set as the minimum, preferred and maximum at once, which pins the field in
	 * BoxLayout rows that would otherwise stretch it.
	 */
	private static final Dimension SMALL_SIZE = new Dimension(60,30);
	private static final Dimension MEDIUM_SIZE = new Dimension(120,30);
	private static final Dimension TEXT_AREA_SIZE = new Dimension(220,60);
	private static final Font NOTE_FONT = new Font("sansserif" , Font.ITALIC, 11);

	// Private data
	private DeviceOpStn opStn;
	/**
	 * Parent window for the logo file chooser.
	 */
	private Frame owner;
	/**
	 * Working copy of the setup values that every handler edits. It reaches the device only
	 * through applyConfiguration after a confirmed OK.
	 */
	private Properties props;
	/**
	 * Chosen logo file. It is null when none was picked or when the pick was rejected as too
	 * large.
	 */
	private File logo = null;

	// GUI objects for collecting SetupDialog data
	private JRadioButton discoveryStandardButton;
	private JRadioButton discoveryDemoButton;
	private JRadioButton discoveryCustomButton;
	private JTextArea discoveryListArea;
	private JButton addPasswordButton;
	private JButton clearPasswordsButton;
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
	private JComboBox renderCombo;
	private JCheckBox readOnlyCheck;
	private JButton cancelButton;
	private JButton okButton;


	
	/**
	 * The dialog is modal, so the setVisible(true) call at the end blocks the caller until
	 * dispose() runs. Constructing the dialog therefore runs the whole edit session.
	 */
	public OpStnSetupDialog(DeviceOpStn opStnIn, Frame ownerIn)
	{
		super(ownerIn);
		setModal(true);
		opStn = opStnIn;
		owner = ownerIn;

		// Only the known keys are copied, so edits never touch the firmware's own Properties
		// object before applyConfiguration.
		props = filterKnownProperties( opStn.getFirmware().getProperties() );

		setTitle( Toolbox.getString("SETUP_OPSTN_TITLE")+opStn.getDisplayName() );
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// Discovery list
		discoveryStandardButton = new JRadioButton( Toolbox.getString("OPSTN_DISC_STD") );
		// All three discovery buttons report to actionPerformed, which rewrites "discovery-list"
		// from whichever one is selected.
		discoveryStandardButton.addActionListener( this );
		discoveryDemoButton = new JRadioButton( Toolbox.getString("OPSTN_DISC_DEMO") );
		discoveryDemoButton.addActionListener( this );
		discoveryCustomButton = new JRadioButton( Toolbox.getString("OPSTN_DISC_CUSTOM") );
		discoveryCustomButton.addActionListener( this );
		ButtonGroup bg = new ButtonGroup();
		bg.add(discoveryStandardButton);
		bg.add(discoveryDemoButton);
		bg.add(discoveryCustomButton);
		discoveryListArea = new JTextArea();
		discoveryListArea.setLineWrap(true);
		discoveryListArea.setWrapStyleWord(true);
		// On focus loss, the custom list text is saved into props. This matters because
		// refreshFields reloads the area from props and would otherwise drop what the user typed.
		discoveryListArea.addFocusListener( this );
		JScrollPane listPane = new JScrollPane(discoveryListArea);
		listPane.setMaximumSize(TEXT_AREA_SIZE);
		listPane.setPreferredSize(TEXT_AREA_SIZE);
		listPane.setMinimumSize(TEXT_AREA_SIZE);
		listPane.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );

		// System passwords
		addPasswordButton = new JButton( Toolbox.getString("BUTTON_ADD") );
		addPasswordButton.addActionListener( this );
		clearPasswordsButton = new JButton( Toolbox.getString("BUTTON_CLEAR") );
		clearPasswordsButton.addActionListener( this );
		passwordCountLabel = new JLabel("0");

		// Name filter
		nameFilterCheck = new JCheckBox("");
		// Each enable checkbox flips its matching "-enable" property in actionPerformed.
		nameFilterCheck.addActionListener( this );
		nameFilterField = new JTextField("");
		nameFilterField.setMaximumSize(MEDIUM_SIZE);
		nameFilterField.setPreferredSize(MEDIUM_SIZE);
		nameFilterField.setMinimumSize(MEDIUM_SIZE);

		// Home password
		homePasswordCheck = new JCheckBox("");
		homePasswordCheck.addActionListener( this );
		homePasswordField = new JTextField("");
		homePasswordField.setMaximumSize(MEDIUM_SIZE);
		homePasswordField.setPreferredSize(MEDIUM_SIZE);
		homePasswordField.setMinimumSize(MEDIUM_SIZE);
		JLabel homePasswordLabel = new JLabel("(numeric)");
		homePasswordLabel.setFont(NOTE_FONT);

		// Initial system and page
		initialStateCheck = new JCheckBox("");
		initialStateCheck.addActionListener( this );
		initialSystemField = new JTextField("");
		initialSystemField.setMaximumSize(MEDIUM_SIZE);
		initialSystemField.setPreferredSize(MEDIUM_SIZE);
		initialSystemField.setMinimumSize(MEDIUM_SIZE);
		initialPageField = new JTextField("");
		initialPageField.setMaximumSize(SMALL_SIZE);
		initialPageField.setPreferredSize(SMALL_SIZE);
		initialPageField.setMinimumSize(SMALL_SIZE);
		JLabel pageNote = new JLabel("(0-255)");
		pageNote.setFont(NOTE_FONT);

		// Presence tag
		presenceCheck = new JCheckBox("");
		presenceCheck.addActionListener( this );
		presenceField = new JTextField("");
		presenceField.setMaximumSize(SMALL_SIZE);
		presenceField.setPreferredSize(SMALL_SIZE);
		presenceField.setMinimumSize(SMALL_SIZE);
		JLabel tagNote = new JLabel("(0-255)");
		tagNote.setFont(NOTE_FONT);

		// Logo
		logoButton = new JButton( Toolbox.getString("OPSTN_SET_LOGO") );
		logoButton.addActionListener( this );
		logoLabel = new JLabel();

		// Log level
		logLevelCombo = new JComboBox( Capabilities.isDebugEnabled() ? ALL_LOG_LEVELS : BASIC_LOG_LEVELS);
		logLevelCombo.setRenderer(new LogLevelRenderer());

		// Render mode
		renderCombo = new JComboBox(RENDER_MODES);
		
		// Read only
		readOnlyCheck = new JCheckBox("Read-Only");

		// Dialog buttons
		cancelButton = new JButton( Toolbox.getString("BUTTON_CANCEL") );
		cancelButton.addActionListener( this );
		okButton = new JButton( Toolbox.getString("BUTTON_OK") );
		okButton.addActionListener( this );
		// Pressing Enter in the dialog triggers OK, which runs validation.
		getRootPane().setDefaultButton(okButton);

		// Reused for each single-row section. After its last assignment it holds the Cancel/OK
		// row, which is placed at the bottom of driverBox.
		Box row;

		// Button list stacked above text area
		row = new Box(BoxLayout.X_AXIS);
		row.add( discoveryStandardButton );
		row.add( Box.createHorizontalGlue() );
		Box col1 = new Box(BoxLayout.X_AXIS);
		col1.add( discoveryDemoButton );
		col1.add( Box.createHorizontalGlue() );
		Box col2 = new Box(BoxLayout.X_AXIS);
		col2.add( discoveryCustomButton );
		col2.add( Box.createHorizontalStrut(10) );
		col2.add( listPane );
		Box buttonList = new Box(BoxLayout.Y_AXIS);
		buttonList.add( row );
		buttonList.add( Box.createVerticalStrut(10) );
		buttonList.add( col1 );
		buttonList.add( Box.createVerticalStrut(10) );
		buttonList.add( col2 );
		buttonList.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_DISC_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );


		// Password box
		row = new Box(BoxLayout.X_AXIS);
		row.add(addPasswordButton);
		row.add(Box.createHorizontalStrut(10));
		row.add(clearPasswordsButton);
		row.add(Box.createHorizontalStrut(10));
		row.add(passwordCountLabel);
		row.add( Box.createHorizontalGlue() );
		Box passwordBox = row;
		passwordBox.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_PASSWORD_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Name filter box
		row = new Box(BoxLayout.X_AXIS);
		row.add(nameFilterCheck);
		row.add(Box.createHorizontalStrut(10));
		row.add(nameFilterField);
		row.add( Box.createHorizontalGlue() );
		Box nameFilterBox = row;
		nameFilterBox.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_NAME_FILTER_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Home password
		row = new Box(BoxLayout.X_AXIS);
		row.add(homePasswordCheck);
		row.add(Box.createHorizontalStrut(10));
		row.add(homePasswordField);
		row.add(Box.createHorizontalStrut(5));
		row.add(homePasswordLabel);
		row.add( Box.createHorizontalGlue() );
		Box homePasswordBox = row;
		homePasswordBox.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_HOME_PASSWORD_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Initial system and page
		row = new Box(BoxLayout.X_AXIS);
		row.add(initialStateCheck);
		row.add(Box.createHorizontalStrut(10));
		row.add(initialSystemField);
		row.add( Box.createHorizontalGlue() );
		row.add(initialPageField);
		row.add(Box.createHorizontalStrut(5));
		row.add(pageNote);
		row.add( Box.createHorizontalGlue() );
		Box initialStateBox = row;
		initialStateBox.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_INITIAL_STATE_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Presence tag
		row = new Box(BoxLayout.X_AXIS);
		row.add(presenceCheck);
		row.add(Box.createHorizontalStrut(10));
		row.add(presenceField);
		row.add(Box.createHorizontalStrut(5));
		row.add(tagNote);
		row.add( Box.createHorizontalGlue() );
		Box presenceBox = row;
		presenceBox.setBorder( BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("OPSTN_PRESENCE_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Logo box
		row = new Box(BoxLayout.X_AXIS);
		row.add(logoButton);
		row.add(Box.createHorizontalStrut(10));
		row.add(logoLabel);
		row.add( Box.createHorizontalGlue() );
		Box logoBox = row;
		logoBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString("OPSTN_LOGO_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );
		
		// Log level box
		row = new Box(BoxLayout.X_AXIS);
		row.add(new JLabel(Toolbox.getString("OPSTN_LOG_LEVEL_LABEL")));
		row.add(Box.createHorizontalStrut(10));
		row.add(logLevelCombo);
		row.add( Box.createHorizontalGlue() );
		Box logBox = row;
		logBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString("OPSTN_LOGGING_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Render mode box
		row = new Box(BoxLayout.X_AXIS);
		row.add(new JLabel(Toolbox.getString("OPSTN_RENDER_MODE_LABEL")));
		row.add(Box.createHorizontalStrut(10));
		row.add(renderCombo);
		row.add( Box.createHorizontalGlue() );
		Box renderBox = row;
		renderBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString("OPSTN_RENDER_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );

		// Read only box
		row = new Box(BoxLayout.X_AXIS);
		row.add(readOnlyCheck);
		row.add( Box.createHorizontalGlue() );
		Box readOnlyBox = row;
		readOnlyBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder( Toolbox.getString("OPSTN_READ_ONLY_LABEL")), BorderFactory.createEmptyBorder(5,5,5,5)) );


		// Dialog buttons box
		row = new Box(BoxLayout.X_AXIS);
		row.add( Box.createHorizontalGlue() );
		row.add( cancelButton );
		row.add( Box.createHorizontalStrut(10) );
		row.add( okButton );
		row.setBorder( BorderFactory.createEmptyBorder(5,5,5,5) );


		// Left column
		Box leftBox = new Box(BoxLayout.Y_AXIS);
		leftBox.add( buttonList );
		leftBox.add( Box.createVerticalStrut(10) );
		leftBox.add( passwordBox );
		leftBox.add( Box.createVerticalStrut(10) );
		leftBox.add( nameFilterBox );
		leftBox.add( Box.createVerticalStrut(10) );
		leftBox.add( initialStateBox );
		// Read-only option only for firmware that supports it
		if (opStn.getFirmware().getVersion() >= 12299)
		{
			// When this box is not shown, the hidden checkbox still holds the loaded "read-only"
			// value, so validateAndStore writes that value back unchanged.
			leftBox.add( Box.createVerticalStrut(10) );
			leftBox.add( readOnlyBox );
		}
		// The glue takes up spare height, so the sections stay packed at the top when the other
		// column is taller.
		leftBox.add( Box.createVerticalGlue() );
		leftBox.setBorder( BorderFactory.createEmptyBorder(15,15,15,15) );

		// Right column
		Box rightBox = new Box(BoxLayout.Y_AXIS);
		rightBox.add( homePasswordBox );
		rightBox.add( Box.createVerticalStrut(10) );
		rightBox.add( presenceBox );
		rightBox.add( Box.createVerticalStrut(10) );
		rightBox.add( logoBox );
		rightBox.add( Box.createVerticalStrut(10) );
		rightBox.add( logBox );
		rightBox.add( Box.createVerticalStrut(10) );
		rightBox.add( renderBox );
		rightBox.add( Box.createVerticalGlue() );

		// Top columns
		Box topBox = new Box( BoxLayout.X_AXIS);
		topBox.add( leftBox );
		topBox.add( Box.createHorizontalStrut(10) );
		topBox.add( rightBox );

		// Top + bottom
		Box driverBox = new Box(BoxLayout.Y_AXIS);
		driverBox.add( topBox );
		driverBox.add( Box.createVerticalStrut(10) );
		// This row is the Cancel/OK box built last.
		driverBox.add( row );
		driverBox.setBorder( BorderFactory.createEmptyBorder(15,15,15,15) );

		getContentPane().add(driverBox);
		// Passing true copies the text values from props into the fields before pack sizes the
		// dialog around them.
		refreshFields(true);
		ViewUtils.centerOn(this,ownerIn);
		pack();
		setVisible(true);
	}
	
	/**
	 * Pushes props into the widgets. With textNotRadio true, enabled text fields are loaded from
	 * props. With false, they keep whatever was typed, since that text is not in props yet. A
	 * disabled field is cleared in both cases.
	 */
	private void refreshFields(boolean textNotRadio)
	{
		// Initialize Device Discovery settings
		String discoveryListStr = props.getProperty("discovery-list");
		// Each of the two fixed lists selects its own radio button and empties and disables the
		// area. Any other string, including one typed by the user, selects Custom and is shown for
		// editing.
		if (discoveryListStr.equals("224.0.0.189"))
		{
			discoveryStandardButton.setSelected(true);
			discoveryListArea.setText("");
			discoveryListArea.setEnabled(false);
		}
		else if (discoveryListStr.equals("203.0.113.75 203.0.113.76 203.0.113.78 203.0.113.79 203.0.113.80"))
		{
			discoveryDemoButton.setSelected(true);
			discoveryListArea.setText("");
			discoveryListArea.setEnabled(false);
		}
		else
		{
			discoveryCustomButton.setSelected(true);
			discoveryListArea.setText(discoveryListStr);
			discoveryListArea.setEnabled(true);
		}

		// System Passwords
		String passwordListStr = props.getProperty("system-password-list");
		// The list is newline-separated. Splitting an empty string yields one empty element, which
		// the next check turns into a count of zero; "a\nb" counts as 2.
		String[] passwordList = passwordListStr.split("\n");
		if (passwordList.length == 1 && passwordList[0].equals(""))
			passwordList = new String[0];
		clearPasswordsButton.setEnabled( passwordList.length > 0 );
		passwordCountLabel.setText(Integer.toString(passwordList.length));

		// Name filter
		boolean nameFilterOn = props.getProperty("name-filter-enable").equals("true");
		nameFilterCheck.setSelected(nameFilterOn);
		if (nameFilterOn)
		{
			if (textNotRadio)
				nameFilterField.setText( props.getProperty("name-filter") );
		}
		else
			nameFilterField.setText("");
		nameFilterField.setEnabled(nameFilterOn);


		// Home password
		boolean homePasswordOn = props.getProperty("home-password-enable").equals("true");
		homePasswordCheck.setSelected(homePasswordOn);
		if (homePasswordOn)
		{
			if (textNotRadio)
				homePasswordField.setText( props.getProperty("home-password") );
		}
		else
			homePasswordField.setText("");
		homePasswordField.setEnabled(homePasswordOn);

		// Initial state
		boolean initialStateOn = props.getProperty("initial-state-enable").equals("true");
		initialStateCheck.setSelected(initialStateOn);
		if (initialStateOn)
		{
			if (textNotRadio)
			{
				initialSystemField.setText( props.getProperty("initial-system-name") );
				initialPageField.setText( props.getProperty("initial-page") );
			}
		}
		else
		{
			initialSystemField.setText("");
			initialPageField.setText("");
		}
		initialSystemField.setEnabled(initialStateOn);
		initialPageField.setEnabled(initialStateOn);

		// Presence tag
		boolean presenceOn = props.getProperty("presence-enable").equals("true");
		presenceCheck.setSelected(presenceOn);
		if (presenceOn)
		{
			if (textNotRadio)
			{
				presenceField.setText( props.getProperty("presence-tag") );
			}
		}
		else
			presenceField.setText("");
		presenceField.setEnabled(presenceOn);

		// Logo
		if (logo != null)
			logoLabel.setText(logo.getName());

		// Log level
		logLevelCombo.setSelectedItem(findLogLevel(props.getProperty("log-level")));

		 // Render mode
		renderCombo.setSelectedItem(props.getProperty("render-optimization"));
		
		// Read only
		readOnlyCheck.setSelected(props.getProperty("read-only").equals("true"));
	}
	
	
	
	/**
	 * Dispatches on the event source. Handlers that change state write into props and then call
	 * refreshFields(false). Any exception thrown in a branch is caught below and shown to the
	 * user.
	 */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object src = e.getSource();
			if (src == discoveryStandardButton || src == discoveryDemoButton || src == discoveryCustomButton)
			{
				// Reads the group's current selection rather than the source, since only one
				// button in the group can be selected.
				if (discoveryDemoButton.isSelected())
					props.setProperty("discovery-list", "203.0.113.75 203.0.113.76 203.0.113.78 203.0.113.79 203.0.113.80");
				else if (discoveryCustomButton.isSelected())
					props.setProperty("discovery-list", discoveryListArea.getText());
				else
					props.setProperty("discovery-list", "224.0.0.189");
				refreshFields(false);
			}
			else if (src == addPasswordButton)
			{
				String passwordListStr = props.getProperty("system-password-list");
				// The new password is kept only if it is non-null, non-empty and not already
				// contained in the list text. It is appended after a newline, so "" becomes "1234"
				// and then "1234\n5678".
				String pwString = PasswordDialog.promptPasswordTitled(this, Toolbox.getString("OPSTN_PASSWORD_LABEL"));
				if (pwString != null && !pwString.equals("") && !passwordListStr.contains(pwString))
					props.setProperty("system-password-list", passwordListStr.equals("") ? pwString : passwordListStr+"\n"+pwString);
				refreshFields(false);
			}
			else if (src == clearPasswordsButton)
			{
				props.setProperty("system-password-list", "");
				refreshFields(false);
			}
			else if (src == nameFilterCheck)
			{
				props.setProperty("name-filter-enable", nameFilterCheck.isSelected() ? "true" : "false");
				refreshFields(false);
			}
			else if (src == homePasswordCheck)
			{
				props.setProperty("home-password-enable", homePasswordCheck.isSelected() ? "true" : "false");
				refreshFields(false);
			}
			else if (src == initialStateCheck)
			{
				props.setProperty("initial-state-enable", initialStateCheck.isSelected() ? "true" : "false");
				refreshFields(false);
			}
			else if (src == presenceCheck)
			{
				props.setProperty("presence-enable", presenceCheck.isSelected() ? "true" : "false");
				refreshFields(false);
			}
			else if (src == logoButton)
			{
				// The chooser starts in the folder saved under "Logo-dir", and that preference is
				// updated to the chosen folder on approval.
				JFileChooser chooser = new JFileChooser( Toolbox.prefs.get("Logo-dir", "") );
				chooser.setFileFilter( new JpgFileFilter() );
				if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
				{
					Toolbox.prefs.put("Logo-dir", chooser.getCurrentDirectory().getAbsolutePath() );
					logo = chooser.getSelectedFile();
					// A file larger than 32767 bytes is rejected: logo is reset to null and a
					// warning is shown.
					if (logo.length() > 32767)
					{
						logo = null;
						JOptionPane.showMessageDialog(this, Toolbox.getString("DIALOG_OPSTN_LOGO_TOO_BIG"), Toolbox.getString("DIALOG_OPSTN_LOGO_TOO_BIG_TITLE"), JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));
					}
				}
				refreshFields(false);
			}
			else if (src == cancelButton)
			{
				dispose();
			}
			else if (src == okButton)
			{
				// When validation fails, refreshFields(true) shows the corrected values that
				// validateAndStore stored, and the dialog stays open. For example, a page of "abc"
				// reappears as "0".
				if (validateAndStore())
				{
					boolean confirmed = true;
					// If the user declines the confirmation, the dialog stays open, with props
					// already holding the validated values.
					if (!opStn.isPhantom())
						confirmed = JOptionPane.OK_OPTION == JOptionPane.showConfirmDialog(this, Toolbox.getString("DIALOG_OPSTN_SETUP"), Toolbox.getString("DIALOG_OPSTN_SETUP_TITLE"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, Toolbox.getIcon("wrenchWarn.jpg"));
					if (confirmed)
					{
						opStn.applyConfiguration(props, logo);
						dispose();
					}
				}
				else
					refreshFields(true);
			}
		}
		catch (Exception ex)
		{
			Toolbox.showException(ex,this);
		}
	}

	/**
	 * Nothing is needed on focus gain; only focus loss stores text.
	 */
	public void focusGained(FocusEvent e)
	{
	}

	/**
	 * Runs for the discovery text area, the only component registered as a focus listener.
	 */
	public void focusLost(FocusEvent e)
	{
		if (discoveryCustomButton.isSelected())
			props.setProperty("discovery-list", discoveryListArea.getText() );
	}


	/**
	 * Load/Validate every text field on the GUI, and poke the data into the Properties.
	 */
	private boolean validateAndStore()
	{
		// collect Discovery List settings
		boolean ok = true;
		// Every text field is stored even after a failure. ok only records whether any field was
		// bad.
		if (discoveryDemoButton.isSelected())
			props.setProperty("discovery-list", "203.0.113.75 203.0.113.76 203.0.113.78 203.0.113.79 203.0.113.80");
		else if (discoveryCustomButton.isSelected())
		{
			String discoveryListStr = discoveryListArea.getText();
			int p = discoveryListStr.indexOf('/');
			if (p != -1)
				discoveryListStr = discoveryListStr.substring(p+1);
			// Trimming first avoids an empty leading token when the text starts with whitespace.
			String[] addresses = discoveryListStr.trim().split("\\s+");
			discoveryListStr = "";
			for (int n=0; n < addresses.length; n++)
			{
				try
				{
					// Only checks that the entry parses or resolves. For a host name this may
					// involve a DNS lookup, which can fail.
					InetAddress.getByName(addresses[n]);
				}
				catch (Exception ex)
				{
					if (Capabilities.isDebugEnabled())
						Toolbox.logDebug("DeviceOpStnDialog validateProps bad address: " + addresses[n]);
					// Entries that fail to resolve are blanked, not removed, so they leave an
					// extra space in the joined string.
					addresses[n] = "";
					ok = false;
				}
				discoveryListStr += addresses[n] + " ";
			}
			props.setProperty("discovery-list", discoveryListStr );
		}
		else
			props.setProperty("discovery-list", "224.0.0.189");

		// Name filter
		props.setProperty("name-filter", nameFilterCheck.isSelected() ? nameFilterField.getText() : "");

		// Home password
		if (homePasswordCheck.isSelected())
		{
			// The home password must parse as a non-negative int. A negative value is stored as ""
			// and non-numeric text as "0", and either case marks the form invalid.
			String str = homePasswordField.getText();
			int pw = -1;
			try
			{
				pw = Integer.parseInt(str);
				if (pw < 0)
				{
					str = "";
					ok = false;
				}
			}
			catch(Exception ex)
			{
				if (Capabilities.isDebugEnabled())
					Toolbox.logDebug("DeviceOpStnDialog validateProps bad home password: " + pw);
				str = "0";
				ok = false;
			}
			props.setProperty("home-password", str);
		}

		// Initial system and page
		if (initialStateCheck.isSelected())
		{
			// The initial page must be 0 to 255. An out-of-range number is stored as "" and
			// non-numeric text as "0".
			String str = initialPageField.getText();
			int log = -1;
			try
			{
				log = Integer.parseInt(str);
				if (log < 0 || log > 255)
				{
					str = "";
					ok = false;
				}
			}
			catch(Exception ex)
			{
				if (Capabilities.isDebugEnabled())
					Toolbox.logDebug("DeviceOpStnDialog validateProps bad initial page: " + log);
				str = "0";
				ok = false;
			}
			props.setProperty("initial-page", str);
		}
		// The system name is stored whether or not it is enabled, as an empty string when the
		// checkbox is off.
		props.setProperty("initial-system-name", initialStateCheck.isSelected() ? initialSystemField.getText() : "");

		// Presence tag
		if (presenceCheck.isSelected())
		{
			// The presence tag must also be 0 to 255, but here both an out-of-range number and
			// non-numeric text are stored as "0".
			String str = presenceField.getText();
			int log = -1;
			try
			{
				log = Integer.parseInt(str);
				if (log < 0 || log > 255)
				{
					str = "0";
					ok = false;
				}
			}
			catch(Exception ex)
			{
				if (Capabilities.isDebugEnabled())
					Toolbox.logDebug("DeviceOpStnDialog validateProps bad presence tag: " + log);
				str = "0";
				ok = false;
			}
			props.setProperty("presence-tag", str);
		}

		// Log level
		props.setProperty("log-level", ((LogLevel)logLevelCombo.getSelectedItem()).value );

		// Render mode
		props.setProperty("render-optimization", (String)renderCombo.getSelectedItem());

		// Read Only
		props.setProperty("read-only", readOnlyCheck.isSelected() ? "true" : "false");
		
		return ok;
	}


	/**
	 * Copies the known setup properties from the firmware's Properties into a new
	 * Properties object; a missing "read-only" defaults to "false".
	 */
	private static final String PROPERTY_KEYS[] = {
		"discovery-list",
		"system-password-list",
		"name-filter-enable",
		"name-filter",
		"home-password-enable",
		"home-password",
		"initial-state-enable",
		"initial-page",
		"initial-system-name",
		"presence-enable",
		"presence-tag",
		"log-level",
		"render-optimization",
		"read-only",
	};
	
	private Properties filterKnownProperties(Properties fwProps)
	{
		Properties filteredProps = new Properties();
		// refreshFields and validateAndStore read and write these keys by name. A new setting
		// therefore needs its key added to PROPERTY_KEYS, or it will not be copied in.
		for (String key : PROPERTY_KEYS)
		{
			String value = fwProps.getProperty(key);
			if (value == null && key.equals("read-only"))
				value = "false";
			filteredProps.setProperty(key, value);
		}
		return filteredProps;
	}	
}
