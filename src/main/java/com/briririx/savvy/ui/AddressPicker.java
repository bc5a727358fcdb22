/*
 * Builds a collapsible Swing panel for a node's network settings and turns what it holds into a
 * NetworkConfig. The constructor creates each widget once and seeds the address fields and the
 * disclosure state from Toolbox.prefs. rebuildLayout then places either the header row alone or
 * the header with all the fields, depending on the toggle. collectNetInfo reads the widgets into
 * the one NetworkConfig the panel keeps and returns it. saveToPrefs writes that object's values
 * back to the preferences, so it only reflects what the last collectNetInfo stored.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.EthernetDaemon;
import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Firmware;
import com.briririx.savvy.model.NetworkConfig;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/** Provides panel for modifying node network configuration.
 */
public class AddressPicker extends JPanel {

    /**
     * Header row holding the disclosure toggle, the section label and trailing glue; it is the
     * only component laid out in both states.
     */
    private Box routeBox;

    /**
     * The toggle's selected state decides which rows rebuildLayout shows and whether
     * collectNetInfo reads the fields or substitutes fixed values.
     */
    private JToggleButton disclosureToggle;
    private JLabel
        maskLabel, routerLabel, sntpLabel, dns0Label, dns1Label,
        domainLabel, priorityLabel, modeLabel;

    private JComboBox maskCombo;
    private JTextField routerField, sntpField, dns0Field, dns1Field;

    /**
     * Read-only wrapped text that the expanded layout places between the SNTP row and the DNS
     * rows.
     */
    private JTextArea noteArea;
    private RouteTypeEditor domainEditor;
    private ByteCodeSpinnerModel priorityEditor;
    private EditorSpinner domainSpinner, prioritySpinner;

    private JComboBox modeCombo;
    private ActionListener listener;
    /**
     * The single config object that every collectNetInfo call fills and returns, so callers get
     * the same instance each time; its initial PTP values also seed the two spinner models.
     */
    private NetworkConfig settings = new NetworkConfig();

    /**
     * The listener receives the toggle's "disclose" command, but the panel does not relayout on
     * that event itself; its rows change only when rebuildLayout is called.
     */
    public AddressPicker(ActionListener listener) {
        this.listener = listener;
        this.setBorder(BorderFactory.createEtchedBorder());
        JLabel addrLabel = new JLabel(
            Toolbox.getString("DIALOG_ROUTE_LABEL"));
        addrLabel.setFont(new Font("sansserif", Font.PLAIN, 9));
        addrLabel.setToolTipText(Toolbox.getString("TOOLTIP_NI_DISCLOSE"));
        disclosureToggle = new JToggleButton();
        disclosureToggle.setIcon(Toolbox.getIcon("closed.gif"));
        disclosureToggle.setSelectedIcon(Toolbox.getIcon("open.gif"));
        disclosureToggle.setBorderPainted(false);
        disclosureToggle.setContentAreaFilled(false);
        disclosureToggle.setMargin(Palette.NO_INSETS);
        // The toggle state is restored from the "ni-disclose" preference before the first
        // rebuildLayout, so the panel opens in the state last saved.
        disclosureToggle.setSelected(Toolbox.prefs.getBoolean("ni-disclose",
            false));
        disclosureToggle.setActionCommand("disclose");
        disclosureToggle.addActionListener(listener);
        disclosureToggle.setToolTipText(Toolbox.getString(
            "TOOLTIP_NI_DISCLOSE"));
        routeBox = new Box(BoxLayout.X_AXIS);
        routeBox.add(disclosureToggle);
        routeBox.add(Box.createHorizontalStrut(5));
        routeBox.add(addrLabel);
        routeBox.add(Box.createHorizontalStrut(5));
        routeBox.add(Box.createHorizontalGlue());

        maskLabel = new JLabel(Toolbox.getString("DIALOG_IP_MASK"));
        maskLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        maskCombo = new JComboBox(Firmware.SUBNET_MASKS);
        maskCombo.setSelectedItem(Firmware.findSubnetMask(
            Toolbox.prefs.get("ip-mask", "0.0.0.0")));
        maskCombo.setToolTipText(Toolbox.getString("TOOLTIP_NI_MASK"));
        routerLabel = new JLabel(Toolbox.getString("DIALOG_IP_ROUTER"));
        routerLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        routerField = new JTextField(Toolbox.prefs.get("ip-router",
            "0.0.0.0"), 20);
        routerField.setToolTipText(Toolbox.getString("TOOLTIP_NI_ROUTER"));
        dns0Label = new JLabel(Toolbox.getString("DIALOG_IP_DNS0"));
        dns0Label.setHorizontalAlignment(SwingConstants.RIGHT);
        dns0Field = new JTextField(Toolbox.prefs.get("ip-dns0", "0.0.0.0"),
            20);
        dns0Field.setToolTipText(Toolbox.getString("TOOLTIP_NI_DNS0"));
        dns1Label = new JLabel(Toolbox.getString("DIALOG_IP_DNS1"));
        dns1Label.setHorizontalAlignment(SwingConstants.RIGHT);
        dns1Field = new JTextField(Toolbox.prefs.get("ip-dns1", "0.0.0.0"),
            20);
        dns1Field.setToolTipText(Toolbox.getString("TOOLTIP_NI_DNS1"));
        sntpLabel = new JLabel(Toolbox.getString("DIALOG_IP_SNTP"));
        sntpLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        sntpField = new JTextField(Toolbox.prefs.get("ip-sntp", "0.0.0.0"),
            20);
        sntpField.setToolTipText(Toolbox.getString("TOOLTIP_NI_SNTP"));
        noteArea = new JTextArea(Toolbox.getString("NOTE_NETINFO"));
        noteArea.setBorder(BorderFactory.createEtchedBorder());
        noteArea.setLineWrap(true);
        noteArea.setWrapStyleWord(true);
        noteArea.setEditable(false);
        noteArea.setFont(new Font("sansserif", Font.PLAIN, 10));

        domainLabel = new JLabel(Toolbox.getString("DIALOG_PTP_DOMAIN"));
        // Both spinner models are built from the current settings values, which at this point are
        // whatever a new NetworkConfig holds.
        domainEditor = new RouteTypeEditor(settings.ptpDomain);
        domainSpinner = new EditorSpinner(domainEditor);
        priorityLabel = new JLabel(Toolbox.getString("DIALOG_PTP_PRIORITY"));
        priorityEditor = new ByteCodeSpinnerModel(settings.ptpPriority);
        prioritySpinner = new EditorSpinner(priorityEditor);
        modeLabel = new JLabel(Toolbox.getString("DIALOG_RADIO_MODE"));
        modeCombo = new JComboBox(Firmware.RADIO_MODE_NAMES);

        // The layout manager is set once here; rebuildLayout only replaces the children.
        this.setLayout(new GridBagLayout());
        rebuildLayout();
    }

    public void rebuildLayout() {
        // All children are removed first, so that calling this again after a toggle does not add
        // components twice.
        this.removeAll();
        // One constraints object is reused for every cell, so the fill HORIZONTAL and weightx 1.0
        // set for the header carry over to all later cells.
        GridBagConstraints cc = new GridBagConstraints();
        if (disclosureToggle.isSelected()) {
            cc.gridx = 0;
            cc.gridy = 0;
            cc.anchor = GridBagConstraints.WEST;
            cc.fill = GridBagConstraints.HORIZONTAL;
            cc.weightx = 1.0;
            cc.gridwidth = 2;
            add(routeBox, cc);
            // The insets are set only after the header has been added, so the field rows get the
            // 5/10 pixel padding and the header does not.
            cc.insets = new Insets(5, 10, 5, 10);

            cc.gridx = 0;
            cc.gridy = 1;
            cc.anchor = GridBagConstraints.EAST;
            // From here on, labels sit in column 0 anchored east and editors sit in column 1
            // anchored west, one pair per row.
            cc.gridwidth = 1;
            add(maskLabel, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(maskCombo, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 2;
            add(routerLabel, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(routerField, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 3;
            add(sntpLabel, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(sntpField, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 4;
            // The note spans both columns, and gridwidth is reset to 1 on the next row.
            cc.gridwidth = 2;
            add(noteArea, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 5;
            cc.gridwidth = 1;
            add(dns0Label, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(dns0Field, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 6;
            add(dns1Label, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(dns1Field, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 7;
            cc.gridwidth = 1;
            add(domainLabel, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(domainSpinner, cc);

            cc.anchor = GridBagConstraints.EAST;
            cc.gridx = 0;
            cc.gridy = 8;
            add(priorityLabel, cc);
            cc.anchor = GridBagConstraints.WEST;
            cc.gridx = 1;
            add(prioritySpinner, cc);

            // The radio mode row appears only while demo mode is active, as row 9 here or as row 1
            // in the collapsed layout.
            if (Capabilities.isDemoModeActive()) {
                cc.anchor = GridBagConstraints.EAST;
                cc.gridx = 0;
                cc.gridy = 9;
                add(modeLabel, cc);
                cc.anchor = GridBagConstraints.WEST;
                cc.gridx = 1;
                add(modeCombo, cc);
            }
        } else {
            // In the collapsed state only the header is shown, with gridwidth left at its default
            // of 1.
            cc.gridx = 0;
            cc.gridy = 0;
            cc.anchor = GridBagConstraints.WEST;
            cc.fill = GridBagConstraints.HORIZONTAL;
            cc.weightx = 1.0;
            add(routeBox, cc);

            if (Capabilities.isDemoModeActive()) {
                cc.anchor = GridBagConstraints.EAST;
                cc.gridx = 0;
                cc.gridy = 1;
                add(modeLabel, cc);
                cc.anchor = GridBagConstraints.WEST;
                cc.gridx = 1;
                add(modeCombo, cc);
            }
        }
    }

    /**
     * The given address is stored unchanged. An UnknownHostException from any non-empty field
     * leaves settings partly updated, because the same object is written in place; ipAddress, mask
     * and router may already hold new values while later fields keep those of the previous call.
     */
    public NetworkConfig collectNetInfo(InetAddress address)
        throws UnknownHostException
    {
        settings.ipAddress = address;
        if (disclosureToggle.isSelected()) {
            // getSelectedItem() must not be null here; the chosen mask text goes through the same
            // parsing as the typed fields.
            settings.subnetMask = parseAddress(maskCombo.getSelectedItem()
                .toString());
            settings.router = parseAddress(routerField.getText());
            InetAddress dns0 = parseAddress(dns0Field.getText());
            InetAddress dns1 = parseAddress(dns1Field.getText());
            // An empty or all-zero field resolves to an address equal to anyAddress: unspecified.
            // A second DNS server is kept only when the first is given, and with no first server
            // the list is null.
            if (!dns0.equals(EthernetDaemon.anyAddress)) {
                if (!dns1.equals(EthernetDaemon.anyAddress)) {
                    settings.dnsServers = new InetAddress[] {dns0, dns1};
                } else {
                    settings.dnsServers = new InetAddress[] {dns0};
                }
            } else {
                settings.dnsServers = null;
            }
            settings.sntpServer = parseAddress(sntpField.getText());
            settings.ptpDomain = domainEditor.getByteValue();
            settings.ptpPriority = priorityEditor.getByteValue();
        } else {
            // When collapsed, nothing is read from the text fields: addresses fall back to
            // anyAddress, DNS to null and the two PTP fields to fixed constants.
            settings.subnetMask = EthernetDaemon.anyAddress;
            settings.router = EthernetDaemon.anyAddress;
            settings.dnsServers = null;
            settings.sntpServer = EthernetDaemon.anyAddress;
            settings.ptpDomain = -67;
            settings.ptpPriority = 0;
        }
        // radioMode is read in both states, even when the combo is not laid out; in that case its
        // current selection is used, which may be the initial one.
        settings.radioMode = Firmware.radioModeValue(modeCombo.getSelectedItem());
        // validate runs only after every field has been assigned.
        settings.validate();
        return settings;
    }

    /**
     * Only the exact empty string maps to anyAddress. Whitespace or a host name goes to
     * InetAddress.getByName, which may perform a name lookup and throws UnknownHostException when
     * it fails.
     */
    private InetAddress parseAddress(String value)
        throws UnknownHostException
    {
        if ("".equals(value)) {
            return EthernetDaemon.anyAddress;
        } else {
            return InetAddress.getByName(value);
        }
    }

    /**
     * Reads from settings rather than from the widgets, so it saves what the last collectNetInfo
     * produced. If it is called before any collectNetInfo, it sees the initial NetworkConfig
     * values.
     */
    public void saveToPrefs() {
        Toolbox.prefs.putBoolean("ni-disclose", disclosureToggle.isSelected());
        // When collapsed, only the disclosure flag is written and the stored address preferences
        // are left as they were.
        if (disclosureToggle.isSelected()) {
            // The null checks skip keys whose value was never set.
            if (settings.subnetMask != null) {
                Toolbox.prefs.put("ip-mask",
                    settings.subnetMask.getHostAddress());
            }
            if (settings.router != null) {
                Toolbox.prefs.put("ip-router",
                    settings.router.getHostAddress());
            }
            if (settings.sntpServer != null) {
                Toolbox.prefs.put("ip-sntp",
                    settings.sntpServer.getHostAddress());
            }
            // dnsServers is either null or holds the one or two entries built in collectNetInfo;
            // the second key is written only when there are two.
            if (settings.dnsServers != null) {
                Toolbox.prefs.put("ip-dns0",
                    settings.dnsServers[0].getHostAddress());
                if (settings.dnsServers.length > 1) {
                    Toolbox.prefs.put("ip-dns1",
                        settings.dnsServers[1].getHostAddress());
                }
            }
        }
    }
}
