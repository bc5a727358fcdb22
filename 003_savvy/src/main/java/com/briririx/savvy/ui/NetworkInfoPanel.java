/*
 * Collapsible panel for a device's network options: a disclosure toggle shows or hides mask,
 * router, SNTP, DNS and PTP inputs, and a radio mode row appears in both states when the
 * environment supports radio. Inputs start from stored preferences. buildConfig turns the widgets
 * into the one AddressHolder this panel owns, and saveSettings writes that holder back to
 * preferences, so it reflects what was typed only after buildConfig has run. The toggle only sends
 * "disclose" to the listener given to the constructor; the layout changes only when rebuildLayout
 * is called.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Environment;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Action;
import com.briririx.savvy.model.AddressHolder;
import com.briririx.savvy.model.NetworkHub;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public class NetworkInfoPanel extends JPanel
{

    /**
     * Strip holding the toggle and its caption, shown in both layouts.
     */
    private Box optionsBox;
    private JToggleButton disclosureToggle;
    private JLabel maskLabel;
    private JLabel routerLabel;
    private JLabel sntpLabel;
    private JLabel dns0Label;
    private JLabel dns1Label;
    private JLabel ptpDomainLabel;
    private JLabel ptpPriorityLabel;
    private JLabel radioModeLabel;
    private JComboBox maskCombo;
    private JTextField routerField;
    private JTextField sntpField;
    private JTextField dns0Field;
    private JTextField dns1Field;
    private JTextArea noteArea;
    /**
     * The PTP values live in these byte models; buildConfig reads them back through getByte.
     */
    private FirstByteSpinnerModel domainModel;
    private SecondByteSpinnerModel priorityModel;
    private ByteSpinner domainSpinner;
    private ByteSpinner prioritySpinner;
    private JComboBox radioModeCombo;
    /**
     * Used only for the toggle's action events.
     */
    private ActionListener listener;
    /**
     * One holder reused by every buildConfig call and returned to callers, so each call overwrites
     * what an earlier caller was given.
     */
    private AddressHolder netInfo;

    public NetworkInfoPanel(ActionListener listener)
    {
        netInfo = new AddressHolder();
        this.listener = listener;
        setBorder(BorderFactory.createEtchedBorder());
        JLabel routeLabel = new JLabel(Toolbox.getString("DIALOG_ROUTE_LABEL"));
        // Style 0 is plain, at 9 points.
        routeLabel.setFont(new Font("sansserif", 0, 9));
        routeLabel.setToolTipText(Toolbox.getString("TOOLTIP_NI_DISCLOSE"));
        disclosureToggle = new JToggleButton();
        disclosureToggle.setIcon(Toolbox.getIcon("closed.gif"));
        disclosureToggle.setSelectedIcon(Toolbox.getIcon("open.gif"));
        disclosureToggle.setBorderPainted(false);
        disclosureToggle.setContentAreaFilled(false);
        disclosureToggle.setMargin(ViewUtils.NO_INSETS);
        // Restores whether the section was expanded last time.
        disclosureToggle.setSelected(Toolbox.prefs.getBoolean("ni-disclose", false));
        disclosureToggle.setActionCommand("disclose");
        disclosureToggle.addActionListener(listener);
        disclosureToggle.setToolTipText(Toolbox.getString("TOOLTIP_NI_DISCLOSE"));
        // Axis 0 lays the strip out horizontally.
        optionsBox = new Box(0);
        optionsBox.add(disclosureToggle);
        optionsBox.add(Box.createHorizontalStrut(5));
        optionsBox.add(routeLabel);
        optionsBox.add(Box.createHorizontalStrut(5));
        optionsBox.add(Box.createHorizontalGlue());
        maskLabel = new JLabel(Toolbox.getString("DIALOG_IP_MASK"));
        // Alignment 4 is SwingConstants.RIGHT, so labels sit against their inputs.
        maskLabel.setHorizontalAlignment(4);
        maskCombo = new JComboBox(com.briririx.savvy.model.Action.MASKS);
        // The stored mask text is matched to a combo entry by Action.maskFor; with nothing stored
        // the all-zero address is passed.
        maskCombo.setSelectedItem(com.briririx.savvy.model.Action.maskFor(Toolbox.prefs.get("ip-mask", "0.0.0.0")));
        maskCombo.setToolTipText(Toolbox.getString("TOOLTIP_NI_MASK"));
        routerLabel = new JLabel(Toolbox.getString("DIALOG_IP_ROUTER"));
        routerLabel.setHorizontalAlignment(4);
        routerField = new JTextField(Toolbox.prefs.get("ip-router", "0.0.0.0"), 20);
        routerField.setToolTipText(Toolbox.getString("TOOLTIP_NI_ROUTER"));
        dns0Label = new JLabel(Toolbox.getString("DIALOG_IP_DNS0"));
        dns0Label.setHorizontalAlignment(4);
        dns0Field = new JTextField(Toolbox.prefs.get("ip-dns0", "0.0.0.0"), 20);
        dns0Field.setToolTipText(Toolbox.getString("TOOLTIP_NI_DNS0"));
        dns1Label = new JLabel(Toolbox.getString("DIALOG_IP_DNS1"));
        dns1Label.setHorizontalAlignment(4);
        dns1Field = new JTextField(Toolbox.prefs.get("ip-dns1", "0.0.0.0"), 20);
        dns1Field.setToolTipText(Toolbox.getString("TOOLTIP_NI_DNS1"));
        sntpLabel = new JLabel(Toolbox.getString("DIALOG_IP_SNTP"));
        sntpLabel.setHorizontalAlignment(4);
        sntpField = new JTextField(Toolbox.prefs.get("ip-sntp", "0.0.0.0"), 20);
        sntpField.setToolTipText(Toolbox.getString("TOOLTIP_NI_SNTP"));
        noteArea = new JTextArea(Toolbox.getString("NOTE_NETINFO"));
        noteArea.setBorder(BorderFactory.createEtchedBorder());
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setEditable(false);
        noteArea.setFont(new Font("sansserif", 0, 10));
        ptpDomainLabel = new JLabel(Toolbox.getString("DIALOG_PTP_DOMAIN"));
        // Starts from the PTP values of a fresh AddressHolder, not from preferences.
        domainModel = new FirstByteSpinnerModel(netInfo.ptpDomain);
        domainSpinner = new ByteSpinner(domainModel);
        ptpPriorityLabel = new JLabel(Toolbox.getString("DIALOG_PTP_PRIORITY"));
        priorityModel = new SecondByteSpinnerModel(netInfo.ptpPriority);
        prioritySpinner = new ByteSpinner(priorityModel);
        radioModeLabel = new JLabel(Toolbox.getString("DIALOG_RADIO_MODE"));
        radioModeCombo = new JComboBox(com.briririx.savvy.model.Action.RADIO_MODES);
        setLayout(new GridBagLayout());
        // Needs every component above to exist, since either layout may add any of them.
        rebuildLayout();
    }

    public void rebuildLayout()
    {
        // Clearing first lets this run again after the toggle changes without duplicating
        // children.
        removeAll();
        // One constraints object is reused; GridBagLayout copies it on each add, so a value set
        // once, such as fill and weightx here, carries on to every later component unless reset.
        GridBagConstraints constraints = new GridBagConstraints();
        if (disclosureToggle.isSelected())
        {
            constraints.gridx = 0;
            constraints.gridy = 0;
            // Anchor 17 is WEST and fill 2 is HORIZONTAL; spanning two columns lets the toggle
            // strip stretch across the panel.
            constraints.anchor = 17;
            constraints.fill = 2;
            constraints.weightx = 1.0D;
            constraints.gridwidth = 2;
            add(optionsBox, constraints);
            constraints.insets = new Insets(5, 10, 5, 10);
            constraints.gridx = 0;
            constraints.gridy = 1;
            // Labels in column 0 use anchor 13 (EAST), inputs in column 1 use 17 (WEST).
            constraints.anchor = 13;
            constraints.gridwidth = 1;
            add(maskLabel, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(maskCombo, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 2;
            add(routerLabel, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(routerField, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 3;
            add(sntpLabel, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(sntpField, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 4;
            constraints.gridwidth = 2;
            // The note spans both columns, between the SNTP and DNS rows.
            add(noteArea, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 5;
            constraints.gridwidth = 1;
            add(dns0Label, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(dns0Field, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 6;
            add(dns1Label, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(dns1Field, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 7;
            constraints.gridwidth = 1;
            add(ptpDomainLabel, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(domainSpinner, constraints);
            constraints.anchor = 13;
            constraints.gridx = 0;
            constraints.gridy = 8;
            add(ptpPriorityLabel, constraints);
            constraints.anchor = 17;
            constraints.gridx = 1;
            add(prioritySpinner, constraints);
            // The radio row goes last, at row 9, only when radio is supported.
            if (Environment.isRadioSupported())
            {
                constraints.anchor = 13;
                constraints.gridx = 0;
                constraints.gridy = 9;
                add(radioModeLabel, constraints);
                constraints.anchor = 17;
                constraints.gridx = 1;
                add(radioModeCombo, constraints);
            }
        } else
        {
            // Collapsed: only the toggle strip, one column wide and with no insets, then the
            // optional radio row at row 1.
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = 17;
            constraints.fill = 2;
            constraints.weightx = 1.0D;
            add(optionsBox, constraints);
            if (Environment.isRadioSupported())
            {
                constraints.anchor = 13;
                constraints.gridx = 0;
                constraints.gridy = 1;
                add(radioModeLabel, constraints);
                constraints.anchor = 17;
                constraints.gridx = 1;
                add(radioModeCombo, constraints);
            }
        }
    }

    public AddressHolder buildConfig(InetAddress address)
        throws UnknownHostException
    {
        // The address is set in both states; the other addresses and PTP values come from the
        // widgets only when expanded.
        netInfo.address = address;
        if (disclosureToggle.isSelected())
        {
            // A failed lookup throws out of this method, and fields assigned before it keep their
            // new values.
            netInfo.mask = resolveAddress(maskCombo.getSelectedItem().toString());
            netInfo.router = resolveAddress(routerField.getText());
            InetAddress dns0 = resolveAddress(dns0Field.getText());
            InetAddress dns1 = resolveAddress(dns1Field.getText());
            // Empty or all-zero text resolves to an address equal to anyAddress, meaning unset.
            // dns1 is kept only when dns0 is set; both empty gives null.
            if (!dns0.equals(NetworkHub.anyAddress))
                if (!dns1.equals(NetworkHub.anyAddress))
                {
                    netInfo.dnsServers = new InetAddress[2];
                    netInfo.dnsServers[0] = dns0;
                    netInfo.dnsServers[1] = dns1;
                } else
                {
                    netInfo.dnsServers = new InetAddress[1];
                    netInfo.dnsServers[0] = dns0;
                }
            else
                netInfo.dnsServers = null;
            netInfo.sntpServer = resolveAddress(sntpField.getText());
            netInfo.ptpDomain = domainModel.getByte();
            netInfo.ptpPriority = priorityModel.getByte();
        } else
        {
            // Collapsed gives fixed values: unset addresses, no DNS list and fixed PTP bytes.
            netInfo.mask = NetworkHub.anyAddress;
            netInfo.router = NetworkHub.anyAddress;
            netInfo.dnsServers = null;
            netInfo.sntpServer = NetworkHub.anyAddress;
            netInfo.ptpDomain = -67;
            netInfo.ptpPriority = 0;
        }
        // Radio mode is read in both states, even when its row is not shown.
        netInfo.radioMode = Action.radioModeCode(radioModeCombo.getSelectedItem());
        // Called only after every field has been set.
        netInfo.update();
        return netInfo;
    }

    private InetAddress resolveAddress(String s)
        throws UnknownHostException
    {
        // Only an exactly empty string counts as unset; anything else, spaces or host names
        // included, goes to InetAddress.getByName, which may do a name lookup.
        if ("".equals(s))
            return NetworkHub.anyAddress;
        else
            return InetAddress.getByName(s);
    }

    public void saveSettings()
    {
        // The expanded state is always saved; addresses only while expanded.
        Toolbox.prefs.putBoolean("ni-disclose", disclosureToggle.isSelected());
        if (disclosureToggle.isSelected())
        {
            // Values come from netInfo, not the text inputs, so a host name is stored as the
            // numeric address found by the last buildConfig.
            if (netInfo.mask != null)
                Toolbox.prefs.put("ip-mask", netInfo.mask.getHostAddress());
            if (netInfo.router != null)
                Toolbox.prefs.put("ip-router", netInfo.router.getHostAddress());
            if (netInfo.sntpServer != null)
                Toolbox.prefs.put("ip-sntp", netInfo.sntpServer.getHostAddress());
            // With no DNS list, or only one entry, the missing keys keep what was stored before.
            if (netInfo.dnsServers != null)
            {
                Toolbox.prefs.put("ip-dns0", netInfo.dnsServers[0].getHostAddress());
                if (netInfo.dnsServers.length > 1)
                    Toolbox.prefs.put("ip-dns1", netInfo.dnsServers[1].getHostAddress());
            }
        }
    }
}
