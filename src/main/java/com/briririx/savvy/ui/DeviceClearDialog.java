/*
 * Lets the user tick which parts of a device to clear or reset to defaults, then confirms and
 * hands the work to a DeviceClearTask on its own thread. Every button and checkbox reports to the
 * single actionPerformed handler. That handler changes selections and then calls updateState,
 * which enforces the dependencies between boxes and enables OK. The dialog is modal and shows
 * itself from the constructor, so construction returns only after it closes. The checkbox fields
 * stay package-visible because the clearing task reads them after the dialog is disposed, and the
 * dialog's screen position is stored in preferences when OK is pressed.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.Firmware;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class DeviceClearDialog extends JDialog implements ActionListener
{
   /**
    * Parent for the confirmation and password prompts; DeviceClearTask also checks whether it is
    * an AbstractFrame so it can refresh that frame's main panel after loading defaults.
    */
   Frame owner;
   Device device;

   private JButton setAllButton;
   private JButton resetAllButton;
   private JButton clearLogButton;
   private JButton defaultsButton;
   private JButton allGraphicsButton;
   private JButton allPanelButton;
   /**
    * Checkbox fields are package-visible because DeviceClearTask reads their selected state to
    * build its clear mask and to choose which steps to run.
    */
   JCheckBox clearNameBox;
   JCheckBox clearPasswordBox;
   JCheckBox clearGroupBox;
   JCheckBox clearOpPanelNameBox;
   JCheckBox clearOpPanelPasswordBox;
   JCheckBox clearLogBox;
   JCheckBox clearFbeProgramBox;
   JCheckBox defaultFbeProgramBox;
   JCheckBox clearDevGraphicsBox;
   JCheckBox clearFbeGraphicsBox;
   JCheckBox clearNotesBox;
   JCheckBox clearBorderBox;
   JCheckBox clearFbRenamesBox;
   JCheckBox clearParmRenamesBox;
   JCheckBox clearParmRescalesBox;
   JCheckBox clearParmEnumsBox;
   JCheckBox loadDefaultGraphicsBox;
   JCheckBox clearExtConnsBox;
   JCheckBox clearOpPanelDataBox;
   JCheckBox defaultSystemBox;
   JCheckBox defaultCommsServerBox;
   JCheckBox setupParmsBox;
   private JButton cancelButton;
   private JButton okButton;


   /**
    * Delegates with selectSetup false, so the setup-parameters box starts unticked unless
    * createDefaults ticks it for an offline device.
    */
   public DeviceClearDialog (Frame owner, Device device, boolean createDefaults)
   {
      this(owner, device, createDefaults, false);
   }

   /**
    * createDefaults pre-ticks the defaults set from selectDefaults; selectSetup pre-ticks setup
    * parameters, but only for offline devices, since that box is disabled otherwise.
    */
   public DeviceClearDialog (Frame owner, Device device, boolean createDefaults, boolean selectSetup)
   {
      super(owner);
      this.owner = owner;
      this.device = device;

      setTitle(Toolbox.getString("CLEAR_DEV_DIALOG_TITLE"));
      setModal(true);
      setResizable(false);
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setBackground(ViewUtils.FOCUS_BACKGROUND);
      // Restores the position saved by performClear; 40, 60 is used until a position has been
      // saved.
      setLocation(Toolbox.prefs.getInt("DeviceClearDialog-x", 40), Toolbox.prefs.getInt("DeviceClearDialog-y", 60));

      setAllButton = new JButton(Toolbox.getString("BUTTON_SET_ALL"));
      setAllButton.addActionListener(this);
      resetAllButton = new JButton(Toolbox.getString("BUTTON_RESET_ALL"));
      resetAllButton.addActionListener(this);
      clearLogButton = new JButton(Toolbox.getString("BUTTON_CLEAR_LOG"));
      clearLogButton.addActionListener(this);
      // Log clearing is unavailable for phantom and serial-address devices; the clear-log box
      // below and the Set All shortcut apply the same test.
      clearLogButton.setEnabled(!(device.isPhantom() || device.isSerialAddress()));
      // The label differs for non-expandable devices because selectDefaults only adds the program
      // and connection boxes when the device is expandable.
      defaultsButton = new JButton(Toolbox.getString(device.isExpandable() ? "BUTTON_DEFAULTS" :  "BUTTON_DEFAULT_GRAPHICS"));
      defaultsButton.addActionListener(this);
      allGraphicsButton = new JButton(Toolbox.getString("BUTTON_ALL_GRAPHICS"));
      allGraphicsButton.addActionListener(this);
      allPanelButton = new JButton(Toolbox.getString("BUTTON_ALL_PANEL"));
      allPanelButton.addActionListener(this);

      clearNameBox = new JCheckBox(Toolbox.getString("CB_CLEAR_NAME"), false);
      clearNameBox.addActionListener(this);
      clearPasswordBox = new JCheckBox(Toolbox.getString("CB_CLEAR_PASSWORD"), false);
      clearPasswordBox.addActionListener(this);
      clearGroupBox = new JCheckBox(Toolbox.getString("CB_CLEAR_GROUP"), false);
      clearGroupBox.addActionListener(this);
      clearOpPanelNameBox = new JCheckBox(Toolbox.getString("CB_CLEAR_OP_PANEL_NAME"), false);
      clearOpPanelNameBox.addActionListener(this);
      clearOpPanelPasswordBox = new JCheckBox(Toolbox.getString("CB_CLEAR_OP_PANEL_PASSWORD"), false);
      clearOpPanelPasswordBox.addActionListener(this);

      clearLogBox = new JCheckBox(Toolbox.getString("CB_CLEAR_LOG"), false);
      clearLogBox.addActionListener(this);
      clearLogBox.setEnabled(!(device.isPhantom() || device.isSerialAddress()));

      clearFbeProgramBox = new JCheckBox(Toolbox.getString("CB_CLEAR_FBE_PROGRAM"), false);
      clearFbeProgramBox.addActionListener(this);
      defaultFbeProgramBox = new JCheckBox(Toolbox.getString("CB_DEFAULT_FBE_PROGRAM"), false);
      // The default program can only be chosen for expandable devices; Set All and selectDefaults
      // check the same condition before ticking it.
      defaultFbeProgramBox.setEnabled(device.isExpandable());
      defaultFbeProgramBox.addActionListener(this);

      clearDevGraphicsBox = new JCheckBox(Toolbox.getString("CB_CLEAR_DEV_GRAPHICS"), false);
      clearDevGraphicsBox.addActionListener(this);
      clearFbeGraphicsBox = new JCheckBox(Toolbox.getString("CB_CLEAR_FBE_GRAPHICS"), false);
      clearFbeGraphicsBox.addActionListener(this);
      clearNotesBox = new JCheckBox(Toolbox.getString("CB_CLEAR_NOTES"), false);
      clearNotesBox.addActionListener(this);
      clearBorderBox = new JCheckBox(Toolbox.getString("CB_CLEAR_BORDER"), false);
      clearBorderBox.addActionListener(this);
      clearFbRenamesBox = new JCheckBox(Toolbox.getString("CB_CLEAR_FB_RENAMES"), false);
      clearFbRenamesBox.addActionListener(this);
      clearParmRenamesBox = new JCheckBox(Toolbox.getString("CB_CLEAR_PARM_RENAMES"), false);
      clearParmRenamesBox.addActionListener(this);
      clearParmRescalesBox = new JCheckBox(Toolbox.getString("CB_CLEAR_PARM_RESCALES"), false);
      clearParmRescalesBox.addActionListener(this);
      clearParmEnumsBox = new JCheckBox(Toolbox.getString("CB_CLEAR_PARM_ENUMS"), false);
      clearParmEnumsBox.addActionListener(this);
      loadDefaultGraphicsBox = new JCheckBox(Toolbox.getString("CB_LOAD_DEFAULT_GRAPHICS"), false);
      loadDefaultGraphicsBox.addActionListener(this);

      clearExtConnsBox = new JCheckBox(Toolbox.getString("CB_CLEAR_EXT_CONNS"), false);
      clearExtConnsBox.addActionListener(this);

      clearOpPanelDataBox = new JCheckBox(Toolbox.getString("CB_CLEAR_OP_PANEL_DATA"), false);
      clearOpPanelDataBox.addActionListener(this);

      defaultSystemBox = new JCheckBox(Toolbox.getString("CB_DEFAULT_SYSTEM"), false);
      defaultSystemBox.addActionListener(this);
      defaultCommsServerBox = new JCheckBox(Toolbox.getString("CB_DEFAULT_COMMS_SERVER"), false);
      defaultCommsServerBox.addActionListener(this);
      setupParmsBox = new JCheckBox(Toolbox.getString("CB_SETUP_PARMS"), false);
      setupParmsBox.addActionListener(this);
      // Setup parameters can only be chosen while the device is offline.
      setupParmsBox.setEnabled(device.isOffline());

      okButton = new JButton(Toolbox.getString("BUTTON_OK"));
      okButton.addActionListener(this);
      getRootPane().setDefaultButton(okButton);

      cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
      cancelButton.addActionListener(this);

      // Presets are applied before updateState runs below, so OK's enabled state and the dependent
      // boxes match them when the dialog first appears.
      if (createDefaults)
      {
         selectDefaults();
      }
      if (selectSetup && device.isOffline())
      {
         setupParmsBox.setSelected(true);
      }

      // Each group is a vertical box with a titled border; glue at the bottom keeps its items
      // packed to the top when a neighbouring column is taller.
      Box baseDataBox = new Box(BoxLayout.Y_AXIS);
      baseDataBox.add(clearNameBox);
      baseDataBox.add(Box.createVerticalStrut(5));
      baseDataBox.add(clearPasswordBox);
      baseDataBox.add(Box.createVerticalStrut(5));
      baseDataBox.add(clearGroupBox);
      baseDataBox.add(Box.createVerticalStrut(5));
      baseDataBox.add(clearOpPanelNameBox);
      baseDataBox.add(Box.createVerticalStrut(5));
      baseDataBox.add(clearOpPanelPasswordBox);
      baseDataBox.add(Box.createVerticalGlue());
      baseDataBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_BASE_DATA")),
                                                               BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box logClearBox = new Box(BoxLayout.Y_AXIS);
      logClearBox.add(clearLogBox);
      logClearBox.add(Box.createVerticalGlue());
      logClearBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_DEVICE_LOG")),
                                                               BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box fbeProgramBox = new Box(BoxLayout.Y_AXIS);
      fbeProgramBox.add(clearFbeProgramBox);
      fbeProgramBox.add(Box.createVerticalStrut(15));
      fbeProgramBox.add(defaultFbeProgramBox);
      fbeProgramBox.add(Box.createVerticalGlue());
      fbeProgramBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_FBE_PROGRAM")),
                                                                 BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box graphicsBox = new Box(BoxLayout.Y_AXIS);
      graphicsBox.add(clearDevGraphicsBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearFbeGraphicsBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearNotesBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearBorderBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearFbRenamesBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearParmRenamesBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearParmRescalesBox);
      graphicsBox.add(Box.createVerticalStrut(5));
      graphicsBox.add(clearParmEnumsBox);
      graphicsBox.add(Box.createVerticalStrut(15));
      graphicsBox.add(loadDefaultGraphicsBox);
      graphicsBox.add(Box.createVerticalGlue());
      graphicsBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_GRAPHICS_ETC")),
                                                               BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box connsBox = new Box(BoxLayout.Y_AXIS);
      connsBox.add(clearExtConnsBox);
      connsBox.add(Box.createVerticalGlue());
      connsBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_CONNS")),
                                                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box panelBox = new Box(BoxLayout.Y_AXIS);
      panelBox.add(clearOpPanelDataBox);
      panelBox.add(Box.createVerticalGlue());
      panelBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_PANEL")),
                                                            BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box settingsBox = new Box(BoxLayout.Y_AXIS);
      settingsBox.add(defaultSystemBox);
      settingsBox.add(Box.createVerticalStrut(5));
      settingsBox.add(defaultCommsServerBox);
      settingsBox.add(Box.createVerticalStrut(15));
      settingsBox.add(setupParmsBox);
      settingsBox.add(Box.createVerticalGlue());
      settingsBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_PARAMETERS_ETC")),
                                                               BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      // The glue separates Set All and Reset All at the top from the targeted shortcuts pushed to
      // the bottom.
      Box shortcutBox = new Box(BoxLayout.Y_AXIS);
      shortcutBox.add(setAllButton);
      shortcutBox.add(Box.createVerticalStrut(10));
      shortcutBox.add(resetAllButton);
      shortcutBox.add(Box.createVerticalGlue());
      shortcutBox.add(clearLogButton);
      shortcutBox.add(Box.createVerticalStrut(10));
      shortcutBox.add(defaultsButton);
      shortcutBox.add(Box.createVerticalStrut(10));
      shortcutBox.add(allGraphicsButton);
      shortcutBox.add(Box.createVerticalStrut(10));
      shortcutBox.add(allPanelButton);
      shortcutBox.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("LABEL_SHORTCUTS")),
                                                               BorderFactory.createEmptyBorder(5, 5, 5, 5)));

      Box leftPane = new Box(BoxLayout.Y_AXIS);
      leftPane.add(baseDataBox);
      leftPane.add(Box.createVerticalStrut(10));
      leftPane.add(logClearBox);
      leftPane.add(Box.createVerticalStrut(10));
      leftPane.add(fbeProgramBox);
      leftPane.add(Box.createVerticalStrut(10));
      leftPane.add(connsBox);
      leftPane.add(Box.createVerticalStrut(10));
      leftPane.add(panelBox);
      leftPane.add(Box.createVerticalGlue());

      Box rightPane = new Box(BoxLayout.Y_AXIS);
      rightPane.add(graphicsBox);
      rightPane.add(Box.createVerticalStrut(10));
      rightPane.add(settingsBox);
      rightPane.add(Box.createVerticalGlue());

      // Three columns side by side: the shortcuts, then the base data, log, program, connection
      // and panel groups, then the graphics and parameter groups.
      Box north = new Box(BoxLayout.X_AXIS);
      north.add(shortcutBox);
      north.add(Box.createHorizontalStrut(15));
      north.add(leftPane);
      north.add(Box.createHorizontalStrut(15));
      north.add(rightPane);
      north.add(Box.createHorizontalGlue());
      north.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      Box south = new Box(BoxLayout.X_AXIS);
      south.add(Box.createHorizontalGlue());
      south.add(cancelButton);
      south.add(Box.createHorizontalStrut(10));
      south.add(okButton);
      south.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      Container cp = getContentPane();
      cp.setLayout(new BorderLayout());
      cp.add(north, BorderLayout.CENTER);
      cp.add(south, BorderLayout.SOUTH);

      // Must run before the dialog is shown so OK starts disabled when nothing is preselected.
      updateState();

      pack();

      WindowManager.ensureOnScreen(this);

      // The dialog is modal, so this call blocks until OK, Cancel or the close box disposes it.
      setVisible(true);
   }


   /**
    * The shortcut branches change boxes with setSelected, which fires no ActionEvent, so each
    * branch calls updateState itself; only user clicks on a checkbox reach the checkbox branches
    * below.
    */
   public void actionPerformed (ActionEvent e)
   {
      if (e.getSource() == okButton)
      {
         // The dialog closes first: the clearing thread then shows its progress dialog while no
         // window is being disposed (the two share their owner).
         dispose();
         performClear();
      }
      else if (e.getSource() == cancelButton)
      {
         dispose();
      }
      else if (e.getSource() == setAllButton)
      {
         clearNameBox.setSelected(true);
         clearPasswordBox.setSelected(true);
         clearGroupBox.setSelected(true);
         clearOpPanelNameBox.setSelected(true);
         // A programmatic tick skips the password prompt in the clearOpPanelPasswordBox branch, so
         // this box is only ticked here when there is no panel password or debugging is enabled.
         if (!hasPassword() || Capabilities.isDebugEnabled())
         {
            clearOpPanelPasswordBox.setSelected(true);
         }
         // Mirrors the disabled state given to the log box in the constructor.
         if ((!device.isPhantom() && !device.isSerialAddress()))
         {
            clearLogBox.setSelected(true);
         }
         clearFbeProgramBox.setSelected(true);
         clearDevGraphicsBox.setSelected(true);
         clearFbeGraphicsBox.setSelected(true);
         if (device.isExpandable())
         {
            // With load-defaults, program clear and external connections also ticked in this
            // branch, updateState keeps this box selected.
            defaultFbeProgramBox.setSelected(true);
         }
         clearNotesBox.setSelected(true);
         clearBorderBox.setSelected(true);
         clearFbRenamesBox.setSelected(true);
         clearParmRenamesBox.setSelected(true);
         clearParmRescalesBox.setSelected(true);
         clearParmEnumsBox.setSelected(true);
         loadDefaultGraphicsBox.setSelected(true);
         clearExtConnsBox.setSelected(true);
         clearOpPanelDataBox.setSelected(true);
         defaultSystemBox.setSelected(true);
         defaultCommsServerBox.setSelected(true);
         if (device.isOffline())
         {
            setupParmsBox.setSelected(true);
         }
         updateState();
      }
      else if (e.getSource() == clearLogButton)
      {
         clearLogBox.setSelected(true);
         updateState();
      }
      else if (e.getSource() == defaultsButton)
      {
         selectDefaults();
         updateState();
      }
      else if (e.getSource() == allGraphicsButton)
      {
         selectGraphicsBoxes();
         updateState();
      }
      else if (e.getSource() == allPanelButton)
      {
         clearOpPanelNameBox.setSelected(true);
         if (!hasPassword() || Capabilities.isDebugEnabled())
         {
            clearOpPanelPasswordBox.setSelected(true);
         }
         clearOpPanelDataBox.setSelected(true);
         updateState();
      }
      else if (e.getSource() == resetAllButton)
      {
         // Unticks every box, disabled ones included, so updateState then disables OK.
         clearNameBox.setSelected(false);
         clearPasswordBox.setSelected(false);
         clearGroupBox.setSelected(false);
         clearOpPanelNameBox.setSelected(false);
         clearOpPanelPasswordBox.setSelected(false);
         clearLogBox.setSelected(false);
         clearFbeProgramBox.setSelected(false);
         defaultFbeProgramBox.setSelected(false);
         clearDevGraphicsBox.setSelected(false);
         clearFbeGraphicsBox.setSelected(false);
         clearNotesBox.setSelected(false);
         clearBorderBox.setSelected(false);
         clearFbRenamesBox.setSelected(false);
         clearParmRenamesBox.setSelected(false);
         clearParmRescalesBox.setSelected(false);
         clearParmEnumsBox.setSelected(false);
         loadDefaultGraphicsBox.setSelected(false);
         clearExtConnsBox.setSelected(false);
         clearOpPanelDataBox.setSelected(false);
         defaultSystemBox.setSelected(false);
         defaultCommsServerBox.setSelected(false);
         setupParmsBox.setSelected(false);
         updateState();
      }
      else if (e.getSource() == loadDefaultGraphicsBox)
      {
         // Ticks the nine boxes updateState requires for load-defaults so the user's tick
         // survives; unticking load-defaults also lands here and leaves those nine ticked.
         clearDevGraphicsBox.setSelected(true);
         clearFbeGraphicsBox.setSelected(true);
         clearNotesBox.setSelected(true);
         clearBorderBox.setSelected(true);
         clearFbRenamesBox.setSelected(true);
         clearParmRenamesBox.setSelected(true);
         clearParmRescalesBox.setSelected(true);
         clearParmEnumsBox.setSelected(true);
         clearOpPanelDataBox.setSelected(true);
         updateState();
      }
      else if (e.getSource() == defaultFbeProgramBox)
      {
         // Selects the whole prerequisite chain: the graphics boxes and panel data needed by
         // load-defaults, plus program clear and external connections, so updateState keeps the
         // default-program tick. Unticking the default program also takes this branch and ticks
         // them again.
         selectGraphicsBoxes();
         loadDefaultGraphicsBox.setSelected(true);
         clearExtConnsBox.setSelected(true);
         clearFbeProgramBox.setSelected(true);
         clearOpPanelDataBox.setSelected(true);
         updateState();
      }
      else if (e.getSource() == clearOpPanelPasswordBox)
      {
         // Only a new tick on a device with a panel password needs checking; unticking goes
         // straight to updateState.
         if (clearOpPanelPasswordBox.isSelected() && hasPassword())
         {
            String password = device.getFirmware2().getPanelKey();
            String userPassword = PasswordDialog.promptPasswordTitled(owner, Toolbox.getString("TITLE_ENTER_EXISTING_PASSWORD"));
            // Cancelling the prompt, which gives null, or entering a different password beeps and
            // reverts the tick.
            if (userPassword == null || !(userPassword.equals(password)))
            {
               Toolkit.getDefaultToolkit().beep();
               clearOpPanelPasswordBox.setSelected(false);
            }
         }
         updateState();
      }
      else
      {
         // Other checkboxes have no side effects beyond recomputing the dependent boxes and OK.
         updateState();
      }
   }


   /**
    * True only when firmware exists, has a panel and its panel password is not empty.
    */
   private boolean hasPassword ()
   {
      boolean result = false;

      // Without firmware or a panel the result stays false, so the shortcuts may tick the
      // panel-password box without any prompt.
      Firmware firmware = device.getFirmware2();
      if (firmware != null)
      {
         if (firmware.hasPanel())
         {
            result = !firmware.getPanelKey().equals("");
         }
      }

      return result;
   }


   /**
    * Ticks the set used by the defaults shortcut and createDefaults: every graphics box, panel
    * data and load-defaults, plus the program boxes and external connections on expandable devices
    * and setup parameters when offline. Every prerequisite of load-defaults is included, so the
    * next updateState keeps it ticked.
    */
   private void selectDefaults ()
   {
      clearDevGraphicsBox.setSelected(true);
      clearFbeGraphicsBox.setSelected(true);
      clearNotesBox.setSelected(true);
      clearBorderBox.setSelected(true);
      clearFbRenamesBox.setSelected(true);
      clearParmRenamesBox.setSelected(true);
      clearParmRescalesBox.setSelected(true);
      clearParmEnumsBox.setSelected(true);
      loadDefaultGraphicsBox.setSelected(true);
      clearOpPanelDataBox.setSelected(true);
      if (device.isExpandable())
      {
         clearFbeProgramBox.setSelected(true);
         defaultFbeProgramBox.setSelected(true);
         clearExtConnsBox.setSelected(true);
      }
      if (device.isOffline())
      {
         setupParmsBox.setSelected(true);
      }
   }


   /**
    * Ticks the eight graphics and rename boxes but not panel data, so on its own it does not let
    * load-defaults stay ticked.
    */
   private void selectGraphicsBoxes ()
   {
      clearDevGraphicsBox.setSelected(true);
      clearFbeGraphicsBox.setSelected(true);
      clearNotesBox.setSelected(true);
      clearBorderBox.setSelected(true);
      clearFbRenamesBox.setSelected(true);
      clearParmRenamesBox.setSelected(true);
      clearParmRescalesBox.setSelected(true);
      clearParmEnumsBox.setSelected(true);
   }


   /**
    * Enforces the dependency chain: load-defaults needs all eight graphics boxes plus panel data,
    * and the default program needs load-defaults, program clear and external connections.
    */
   private void updateState ()
   {
      if (!(clearDevGraphicsBox.isSelected() && clearFbeGraphicsBox.isSelected() && clearNotesBox.isSelected() && clearBorderBox.isSelected()
            && clearFbRenamesBox.isSelected() && clearParmRenamesBox.isSelected() && clearParmRescalesBox.isSelected() && clearParmEnumsBox.isSelected()
            && clearOpPanelDataBox.isSelected()))
      {
         // This check must come first: unticking, say, clearNotesBox drops load-defaults here, and
         // the next check then drops the default program in the same pass.
         loadDefaultGraphicsBox.setSelected(false);
      }

      if (!(loadDefaultGraphicsBox.isSelected()  && clearFbeProgramBox.isSelected() && clearExtConnsBox.isSelected()))
      {
         defaultFbeProgramBox.setSelected(false);
      }

      // OK is enabled when any box is ticked. loadDefaultGraphicsBox is left out of the test, but
      // the first check only lets it stay ticked together with its prerequisites, which are in the
      // test.
      okButton.setEnabled(clearNameBox.isSelected() || clearPasswordBox.isSelected() || clearGroupBox.isSelected()
                          || clearOpPanelNameBox.isSelected() || clearOpPanelPasswordBox.isSelected()
                          || clearLogBox.isSelected()
                          || clearFbeProgramBox.isSelected() || defaultFbeProgramBox.isSelected()
                          || clearDevGraphicsBox.isSelected() || clearFbeGraphicsBox.isSelected() || clearNotesBox.isSelected() || clearBorderBox.isSelected() 
                          || clearFbRenamesBox.isSelected() || clearParmRenamesBox.isSelected()
                          || clearParmRescalesBox.isSelected() || clearParmEnumsBox.isSelected() || clearExtConnsBox.isSelected()
                          || clearOpPanelDataBox.isSelected()
                          || defaultSystemBox.isSelected() || defaultCommsServerBox.isSelected()
                          || setupParmsBox.isSelected());
   }


   /**
    * Decides whether the warning is shown: only the program, graphics, rename, rescale, enum,
    * connection and panel-data boxes count. Name, password, group, log and parameter choices
    * proceed without it, and phantom devices never ask.
    */
   private boolean hasClearableSelection ()
   {
      if (device.isPhantom())
      {
         return false;
      }
      else
      {
         return clearFbeProgramBox.isSelected() || defaultFbeProgramBox.isSelected()
                || clearDevGraphicsBox.isSelected() || clearFbeGraphicsBox.isSelected() || clearNotesBox.isSelected() || clearBorderBox.isSelected() 
                || clearFbRenamesBox.isSelected() || clearParmRenamesBox.isSelected()
                || clearParmRescalesBox.isSelected() || clearParmEnumsBox.isSelected() || clearExtConnsBox.isSelected()
                || clearOpPanelDataBox.isSelected();
      }
   }


   private void performClear ()
   {
      // Saved before the confirmation, so the position is kept even when the user cancels the
      // warning.
      Toolbox.prefs.putInt("DeviceClearDialog-x", getX());
      Toolbox.prefs.putInt("DeviceClearDialog-y", getY());

      // Starts as YES so that, with no clearable selection, the clear runs without asking.
      int result = JOptionPane.YES_OPTION;
      if (hasClearableSelection())
      {
         result = JOptionPane.showConfirmDialog(owner, new Object[]{Toolbox.getString("WARNING_CLEAR_1"),
                                                                    Toolbox.getString("WARNING_CLEAR_2"),
                                                                    Toolbox.getString("WARNING_CLEAR_3")},
                                                Toolbox.getString("DIALOG_CLEAR_DEVICE_TITLE"),
                                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,
                                                Toolbox.getIcon("wrenchWarn.jpg"));
      }

      // The warning uses OK_CANCEL_OPTION; Swing's OK_OPTION equals YES_OPTION, so OK passes this
      // test while Cancel or closing the warning does not.
      if (result == JOptionPane.YES_OPTION)
      {
         // The task reads this dialog's checkboxes from the new thread; the thread name carries
         // the device's string form.
         DeviceClearTask task = new DeviceClearTask(this);
         Thread clearer = new Thread(task);
         clearer.setName(device + " clearer");
         clearer.start();
      }
   }
}
