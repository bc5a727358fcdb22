/*
 * Collects M4S device options through check boxes and an IP address field, then registers devices
 * built from them. The constructor lays the controls out in a two-column grid and fills the
 * address field with the next free address from nextFreeIp. Edits to the address field go to the
 * owning dialog as "update" events, so it can ask isInputValid again. Toggling several of the
 * check boxes runs actionPerformed, which keeps related options consistent. When the dialog calls
 * checkDevice, verifyDevice packs the selected boxes into capability bit masks and adds one device
 * per address, and all of those devices share one model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Device$Model;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceType;
import com.briririx.savvy.model.FbCapabilities;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.FirmwareSelector;
import com.briririx.savvy.model.IpDeviceAddress;
import com.briririx.savvy.Capabilities;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * UI for adding one or more M4S devices by IP address.
 */
class AddDevicePanel extends OptionsPanel implements ActionListener, DocumentListener
{
   // ----------------- instance fields --------------------------

   private JCheckBox showPanel;
   private JCheckBox mbusRtu;
   private JCheckBox ioEnabled;
   private JCheckBox mbusTcp;
   private JCheckBox lib1;
   private JCheckBox lib2;
   private JCheckBox lib3;
   private JCheckBox lib4;
   private JCheckBox enc1;
   private JCheckBox enc2;
   private JCheckBox rtc;
   private JCheckBox mbgIso;
   private JCheckBox mbgUniso;

   private JTextField ipField;
   private FirmwareSelector firmwareVersion;

   /**
    * The owning dialog; notifyChanged sends it an "update" ActionEvent on every edit of the
    * address field.
    */
   private CreatePhantomDialog listener;

   // ----------------- constructor --------------------------

   AddDevicePanel(CreatePhantomDialog listener, boolean ioEnabled)
   {
      super();
      this.listener = listener;
      JLabel modelLabel = new JLabel(Toolbox.getString("OPTION_LABEL"));

      // Only this box starts selected, so by default verifyDevice sets 0x2000 in m4.
      this.showPanel    = new JCheckBox(Toolbox.getString("OPTION_PANEL"), true );
      this.mbusRtu      = new JCheckBox(Toolbox.getString("OPTION_MBUS_RTU") );
      this.mbusRtu.addActionListener(this);

      this.ioEnabled    = new JCheckBox(Toolbox.getString("OPTION_IO") );
		// The initial state comes from the constructor argument instead of starting off like the
		// other boxes.
		this.ioEnabled.setSelected(ioEnabled);
      this.mbusTcp = new JCheckBox(Toolbox.getString("OPTION_MBUS_TCP") );

      this.lib1 = new JCheckBox(Toolbox.getString("OPTION_LIB_1") );
      this.lib1.addActionListener(this);
      this.lib2 = new JCheckBox(Toolbox.getString("OPTION_LIB_2") );
      this.lib2.addActionListener(this);
      this.lib3 = new JCheckBox(Toolbox.getString("OPTION_LIB_3") );
      this.lib4 = new JCheckBox(Toolbox.getString("OPTION_LIB_4") );
      this.lib4.addActionListener(this);

      this.enc1         = new JCheckBox(Toolbox.getString("OPTION_ENC1") );
      enc1.addActionListener(this);
      this.enc2         = new JCheckBox(Toolbox.getString("OPTION_ENC2") );
      enc2.addActionListener(this);
      this.rtc          = new JCheckBox(Toolbox.getString("OPTION_RTC") );

      this.mbgIso       = new JCheckBox(Toolbox.getString("OPTION_MBG_ISO"));
      this.mbgIso.addActionListener(this);

      this.mbgUniso     = new JCheckBox(Toolbox.getString("OPTION_MBG_UNISO"));
      this.mbgUniso.addActionListener(this);

      JLabel ipLabel = new JLabel(Toolbox.getString("DIALOG_IP_ADDR"));
      // nextFreeIp advances the scan address shared by all panels, so each new panel proposes a
      // different unused address. If the scan fails the text is empty, and isInputValid rejects
      // it.
      this.ipField = new JTextField(nextFreeIp());
      Dimension d = ipField.getPreferredSize();
      // The width is fixed at 200 pixels for both the minimum and the preferred size, so
      // GridBagLayout keeps the field wide even when space is tight.
      d.width = 200;
      ipField.setMinimumSize(d);
      ipField.setPreferredSize(d);
      // Every insert, remove or attribute change in the address text triggers notifyChanged.
      ipField.getDocument().addDocumentListener(this);

      JLabel fLabel = new JLabel(Toolbox.getString("LABEL_FIRMWARE_VERSION"));
      this.firmwareVersion = Firmware.getIdList(4);

      setLayout( new GridBagLayout() );

      GridBagConstraints c = new GridBagConstraints();
      c.insets = new Insets (2,5,2,5);

      // Column 0 holds right-aligned labels at rows 0, 13 and 14. Column 1 holds the check boxes
      // in rows 0 to 12, with the address field and the firmware selector beside their labels.
      c.anchor = GridBagConstraints.EAST;
      c.gridx = 0;
      c.gridy = 0; add( modelLabel, c );
      c.gridy = 13; add( ipLabel, c );
      c.gridy = 14; add( fLabel, c );

      c.anchor = GridBagConstraints.WEST;
      c.gridx = 1;
      c.gridy = 0; add( this.showPanel, c );
      c.gridy = 1; add( this.mbusRtu, c );
      c.gridy = 2; add( this.ioEnabled, c );
      c.gridy = 3; add( this.mbusTcp, c );

      c.gridy = 4; add( this.lib1, c );
      c.gridy = 5; add( this.lib2, c );
      c.gridy = 6; add( this.enc1, c );
      c.gridy = 7; add( this.enc2, c );
      c.gridy = 8; add( this.rtc, c );

      c.gridy = 9; add( this.lib3, c );
      c.gridy = 10; add( this.lib4, c );
      c.gridy = 11; add( this.mbgIso, c );
      c.gridy = 12; add( this.mbgUniso, c );

      c.gridy = 13; add( ipField, c );
      c.gridy = 14; add( this.firmwareVersion, c );
	}

   // ----------------- instance methods --------------------------

    /**
    * Builds a model from the selected options and adds one device per
    * address in the IP field (a single address or a range "a.b.c.x-y").
    */
    public boolean verifyDevice(Device dm) throws UnknownHostException
    {
        // One model instance is built and passed to every addDevice call, so all devices from a
        // range share it.
        Device$Model model = new Device$Model(0, null);
        // m1 starts at 33 (0x21), so those bits are always set. For example, with lib1 and lib4
        // selected, m1 = 0x21 | 0x2 | 0x10 = 0x33.
        int m1=33, m2=0x0;
        int m4=0;

        if (this.showPanel.isSelected())
            m4 |= 0x2000;
        // mbusRtu and mbgIso both set 0x40 in m2; actionPerformed stops the two from being
        // selected together.
        if (this.mbusRtu.isSelected()) {
            m4 |= 0x1;
            m2 |= 0x40;
        }
        // 0xE sets three bits at once: 0x2, 0x4 and 0x8.
        if (this.ioEnabled.isSelected())
            m2 |= 0xE;
        if (this.mbusTcp.isSelected())
            m4 |= 0x2;

        if (this.lib1.isSelected())
            m1 |= 0x2;
        if (this.lib2.isSelected())
            m1 |= 0x4;
        if (this.lib3.isSelected())
            m1 |=  0x8;
        if (this.lib4.isSelected())
            m1 |=  0x10;

        if (this.enc1.isSelected())
            m2 |= 0x10;
        if (this.enc2.isSelected())
            m2 |= 0x20;
        if (this.mbgIso.isSelected()) {
            m4 |= 0x80;
            m2 |= 0x40;
        }
        if (this.mbgUniso.isSelected()) {
            m4 |= 0x40;
            m2 |= 0x80;
        }

        // The current vendor id is the second constructor argument, between m1 and m2.
        model.setCapabilities( new FbCapabilities(m1, Capabilities.getCurrentVendor().id, m2, m4));
        String ipString = this.ipField.getText();
        int dashIndex = ipString.indexOf('-');
        if (dashIndex != -1) {
            int lastDotIndex = ipString.lastIndexOf('.');
            String baseAddr = ipString.substring( 0, lastDotIndex);
            int firstOctet = Integer.parseInt(ipString.substring( lastDotIndex+1, dashIndex));
            int lastOctet = Integer.parseInt(ipString.substring( dashIndex+1));
            // Each address is resolved with InetAddress.getByName. An address that is already
            // registered makes addDevice throw, which ends the loop; devices added earlier in the
            // range stay registered, and checkDevice shows the error.
            for (int i = firstOctet; i <= lastOctet; i++)
                addDevice(DeviceType.M4S, new IpDeviceAddress(InetAddress.getByName(baseAddr+"."+i)), model, null, firmwareVersion.getSelectedFirmware());
        } else {
            addDevice(DeviceType.M4S, new IpDeviceAddress(InetAddress.getByName(ipString)), model, null, firmwareVersion.getSelectedFirmware());
        }
        // Reached only when every addDevice call succeeded; any failure leaves through an
        // exception instead of a false result.
        return true;
    }

// validation method

    public boolean isInputValid()
    {
        // Only the address text is checked here; any combination of check boxes is accepted.
        return isValidAddress(this.ipField.getText());
    }

   // ----------------- event handling --------------------------

    /**
    * DocumentListener method (IP address field has changed)
    */
    public void changedUpdate(DocumentEvent e)
    {
        notifyChanged();
    }

   /**
    * DocumentListener method (IP address field has changed)
    */
    public void insertUpdate(DocumentEvent e)
    {
        notifyChanged();
    }

   /**
    * DocumentListener method (IP address field has changed)
    */
    public void removeUpdate(DocumentEvent e)
    {
        notifyChanged();
    }

   /**
    * Tells the listener that the input has changed.
    */
   private void notifyChanged()
   {
      // The event uses id 0 and the command "update", with this panel as its source.
      this.listener.actionPerformed( new ActionEvent(this, 0, "update") );
   }

/***** Event handling ***************************************************************************************/

/* Keeps dependent check boxes consistent when one of them is toggled. */
public void actionPerformed(ActionEvent e) {

    // JCheckBox.setSelected does not fire ActionEvents, so the changes made below do not cascade.
    // For example, turning lib4 on selects enc1 without running the enc1 branch.
    if (e.getSource() == enc1) {
        // enc2 and lib4 both depend on enc1, so turning enc1 off clears them too.
        if (!enc1.isSelected()) { //enc1 turning off
            enc2.setSelected(false);
            lib4.setSelected(false);
        }
    } else if (e.getSource() == enc2) {
        // enc2 needs enc1 and cannot be selected together with mbgUniso.
        if (enc2.isSelected()) { //enc2 turning on
            enc1.setSelected(true);
            mbgUniso.setSelected(false);
        }
    } else if (e.getSource() == lib4) {
        if (lib4.isSelected()) { //lib4 turning on
            enc1.setSelected(true);
        }
    } else if (e.getSource() == mbusRtu) {
        // This runs whether mbusRtu was turned on or off; clearing mbgIso keeps the two options
        // exclusive.
        if (mbgIso.isSelected())
            mbgIso.setSelected(false);
    } else if (e.getSource() == mbgIso) {
        // mbgIso excludes both mbusRtu and mbgUniso, and these two are cleared even when mbgIso
        // was just turned off.
        if (mbusRtu.isSelected())
            mbusRtu.setSelected(false);
        if (mbgUniso.isSelected())
            mbgUniso.setSelected(false);
    } else if (e.getSource() == mbgUniso) {
        // Turning mbgUniso on clears enc2; mbgIso is cleared whichever way mbgUniso was toggled.
        if (mbgUniso.isSelected())
            enc2.setSelected(false);
        if (mbgIso.isSelected())
            mbgIso.setSelected(false);
    }

} //END FUNC actionPerformed

}
