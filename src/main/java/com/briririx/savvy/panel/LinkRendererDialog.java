/*
 * Provides a modal dialog in which the user picks a device, a renderer category and a renderer for
 * one tile position, previews the choice, and writes it into the device's user data. The LinkType
 * passed in sets the title and the device label, decides whether a destination page spinner and a
 * name field exist, and decides which record OK writes. Construction fills the device box and then
 * the renderer list. Item events from either combo box rebuild the list and clear the preview, and
 * picking a renderer builds a preview and enables OK. applyLink performs the same kind of write
 * without opening a dialog.
 */
package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEntry;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.ui.AbstractFrame;
import com.briririx.savvy.ui.LinkHtmlEditorKit;
import com.briririx.savvy.ui.Palette;
import com.briririx.savvy.ui.ZoomPanel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog box that allows user to configure a view on a panel tile for a particular device
 */
public class LinkRendererDialog extends JDialog
    implements ActionListener, ItemListener, ChangeListener,
        ListSelectionListener {

    //////////////////////////////////////////////
    // INSTANCE
    //////////////////////////////////////////////

    // which device record to update
    private String dataName;
    /**
     * Page, row and column of the tile being configured; every tile record written uses them.
     */
    private int pageNumber;

    private int row;
    private int column;
    /**
     * Compared by identity against the three option sets in PanelLinkTile to choose which record
     * OK writes.
     */
    private LinkType type;

    private JComboBox categoryBox;
    private JList rendererList;
    private JComboBox deviceBox;
    /**
     * The destination model, spinner and name field are created only when type.hasDestination is
     * set.
     */
    private SpinnerNumberModel destinationModel;
    private JSpinner destinationSpinner;
    private JTextField destinationName;
    private ZoomPanel previewPanel;
    private JEditorPane descriptionPane;

    private JButton cancelButton;
    private JButton okButton;

    /**
     * Tile shown in the current preview; it is reset before being replaced and when the dialog
     * closes.
     */
    private PanelTile preview = null;


    /**
     * Lets the caller choose the LinkType. No device is passed, so the lowest-load default is
     * preselected.
     */
    public LinkRendererDialog (AbstractFrame frame,
        String name, int page, int row, int col, LinkType type) {
        this(frame, name, page, row, col, type, null);
    }


    /**
     * Always uses the device renderer options and preselects the given device.
     */
    public LinkRendererDialog (AbstractFrame frame,
        String name, int page, int row, int col, Device selection) {
        this(frame, name, page, row, col, PanelLinkTile.deviceRendererOptions, selection);
    }


    private LinkRendererDialog (AbstractFrame frame,
        String name, int page, int row, int col, LinkType type, Device selection) {

        super(frame);

        dataName = name;
        pageNumber = page;
        this.row = row;
        this.column = col;
        this.type = type;

        // UI
        setModal(true);
        setResizable(false);
        setTitle(Toolbox.getString(type.titleKey));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setBackground(Palette.DISABLED_BACKGROUND);

        // UI components
        categoryBox = new JComboBox(PanelLinkTile.categoriesFor(type));
        categoryBox.addItemListener(this);

        rendererList = new JList();
        rendererList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rendererList.addListSelectionListener(this);

        JScrollPane rendererScroller = new JScrollPane(rendererList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        JLabel deviceLabel = new JLabel(Toolbox.getString(type.deviceLabelKey));
        deviceBox = new JComboBox();
        deviceBox.addItemListener(this);
        JLabel pageLabel = null;
        JLabel linkNameLabel = null;
        if (type.hasDestination) {
            pageLabel = new JLabel(Toolbox.getString("LABEL_DESTINATION"));
            linkNameLabel = new JLabel(Toolbox.getString("LABEL_DESTINATION_NAME"));

            // Defaults the destination to the next page and wraps past the spinner maximum: page 4
            // starts at 5, and page 255 starts at 0.
            int initPage = pageNumber + 1;
            if (initPage > 255) {
                initPage = 0;
            }
            destinationModel = new SpinnerNumberModel(initPage, 0, 255, 1);
            destinationSpinner = new JSpinner(destinationModel);
            destinationSpinner.addChangeListener(this);
            destinationName = new JTextField();
        }

        previewPanel = new ZoomPanel();
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        previewPanel.setPreferredSize(new Dimension(384, 480));

        descriptionPane = new JEditorPane();
        descriptionPane.setEditorKitForContentType(
                "text/html", new LinkHtmlEditorKit());
        descriptionPane.setEditable(false);
        descriptionPane.setPreferredSize(new Dimension(384, 120));
        JScrollPane descriptionScroller = new JScrollPane(descriptionPane,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        // buttons
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);

        // layout
        Container c = getContentPane();
        // The preview spans columns 0 to 1 and rows 0 to 1, with the description in row 2. The
        // category box and renderer list sit in column 2, the device chooser in row 4, the
        // destination fields in rows 4 and 5 of columns 2 and 3, and the buttons in row 6.
        GridBagConstraints gbc = new GridBagConstraints();
        c.setLayout(new GridBagLayout());

        // column 0:  preview
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 1;

        // preview area
        gbc.insets = new Insets(10, 10, 5, 5);
        gbc.gridy = 0;
        gbc.gridx = 0;
        gbc.gridheight = 2;
        gbc.gridwidth = 2;

        c.add(previewPanel, gbc);

        // preview text
        gbc.gridy = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(5, 10, 5, 5);
        c.add(descriptionScroller, gbc);

        // column 1: renderer selection

        // category chooser
        gbc.insets = new Insets(10, 5, 5, 10);
        gbc.gridy = 0;
        gbc.gridx = 2;
        c.add(categoryBox, gbc);

        // renderer selector
        gbc.insets = new Insets(10, 5, 5, 10);
        gbc.gridy = 1;
        gbc.gridx = 2;
        gbc.gridheight = 2;
        c.add(rendererScroller, gbc);

        // Resets the spans so the rows that follow use single cells.
        gbc.gridwidth = 1;
        gbc.gridheight = 1;

        // device chooser
        gbc.insets = new Insets(5, 10, 5, 5);
        gbc.gridy = 4;
        gbc.gridx = 0;
        c.add(deviceLabel, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(5, 5, 5, 10);
        c.add(deviceBox, gbc);

        // destination field
        if (type.hasDestination) {
            gbc.gridx = 2;
            gbc.insets = new Insets(5, 10, 5, 5);
            c.add(pageLabel, gbc);
            gbc.gridx = 3;
            gbc.insets = new Insets(5, 5, 5, 10);
            c.add(destinationSpinner, gbc);

            gbc.gridy = 5;
            gbc.gridx = 2;
            gbc.insets = new Insets(5, 10, 5, 5);
            c.add(linkNameLabel, gbc);
            gbc.gridx = 3;
            gbc.insets = new Insets(5, 5, 5, 10);
            c.add(destinationName, gbc);
        }

        // buttons
        gbc.gridy = 6;
        // The buttons keep their preferred size instead of filling their cells.
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 2;
        gbc.insets = new Insets(5, 5, 10, 10);
        c.add(cancelButton, gbc);
        gbc.gridx = 3;
        c.add(okButton, gbc);

        updateDestinationName();

        // The device box must be filled before refreshRenderers reads its selection to build the
        // list.
        populateDevices(selection);
        refreshRenderers();

        pack();

        Palette.centerBelow(this, frame);
        // The dialog is modal, so this call blocks until the dialog is disposed, and the
        // constructor returns only after the user closes it.
        setVisible(true);
    }

    /**
     * Releases the preview tile and the panel's model before the window closes; the null checks
     * cover a dispose that runs before either exists.
     */
    public void dispose() {
        if (preview != null) {
            preview.reset();
        }
        if (previewPanel != null) {
            previewPanel.clearModel();
        }
        super.dispose();
    }

    /**
     * Clears the preview and the description and disables OK, because any earlier renderer choice
     * may not fit the current category or device. The list is rebuilt from the selected device,
     * type and category, and is left unchanged when no device is selected. valueChanged enables OK
     * again once a renderer is chosen.
     */
    private void refreshRenderers() {
        MenuGroup group = (MenuGroup) categoryBox.getSelectedItem();
        previewPanel.setModel((RenderContext) null);
        descriptionPane.setText("");
        Device d = (Device) deviceBox.getSelectedItem();
        if (d != null) {
            rendererList.setModel(PanelLinkTile.buildListModel(d, type, group));
        }
        okButton.setEnabled(false);
    }

    /**
     * Lists, in directory sort order, each device flagged for dataName, or flagged for a null name
     * when no panel tiles are visible. Unless a selection is passed, the device with the lowest
     * load below 1 is preselected, and the strict comparison keeps the first device in sort order
     * on ties. For loads of 0.7, 0.3 and 1.2 the 0.3 device is chosen; if every load is 1 or more,
     * nothing is selected.
     */
    private void populateDevices(Device selection) {
        deviceBox.removeAllItems();
        boolean catchAll = PanelData.getVisibleTiles().isEmpty();
        double lowest = 1d;
        Device lowestDeviceOfType = null;
        List devices = Directory.getDeviceList();
        Collections.sort(devices, Directory.getSortComparator());
        for (Iterator i = devices.iterator(); i.hasNext();) {
            Device d = (Device) i.next();
            // without panel data, the device is checked against a null name
            if (d.isDeviceFlagged(catchAll ? null : dataName)) {
                deviceBox.addItem(d);
                // preselect the device with the lowest rank below 1
                double ver = d.getUserData().getLoad();
                if ( ver < lowest) {
                    lowest = ver;
                    lowestDeviceOfType = d;
                }
            }
        }
        deviceBox.setSelectedItem(selection == null ? lowestDeviceOfType : selection);
    }

    /**
     * Fired by both the category box and the device box, including the selection changes made
     * while populateDevices fills the device box; each event rebuilds the renderer list.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        refreshRenderers();
    }


    /**
     * Cancel simply closes the dialog. OK writes a tile record for the selected renderer into the
     * selected device's user data, commits it, fires an event and closes. A locked device only
     * shows a message and leaves the dialog open. Any exception is shown, the destination name is
     * reloaded, and the dialog stays open for another try.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        String command = actionEvent.getActionCommand();
        if( command.equals("cancel") ) {
            dispose();
        } else if (command.equals("ok")) {
            try {
                // OK is enabled only through valueChanged with a non-null option, so a renderer is
                // expected to be selected here.
                RendererOption option = (RendererOption) rendererList.getSelectedValue();

                Device d = (Device) deviceBox.getSelectedItem();
                if (d == null) {
                    throw new RuntimeException("Null device in LinkRendererDialog");
                }

                if (d.isLocked()) {
                    Toolbox.showMessage(Toolbox.getString("ERROR_DEV_LOCKED"));
                } else {
                    UserData data = d.getUserData();
                    if (data == null) {
                        throw new RuntimeException(d + " has null user data (LinkRendererDialog)");
                    }

                    // Update the right record, according to LinkType
                    if (type == PanelLinkTile.graphicRendererOptions) {
                        data.addTile(2,
                            pageNumber,
                            row,
                            column,
                            option.getType(),
                            0,
                            pageNumber, 0, 0, 0);

                    } else if (type == PanelLinkTile.linkRendererOptions) {

                        // A link must lead to a different page within 0 to 255. For example, on
                        // page 3, choosing 3 is rejected, while choosing 7 writes a link to page
                        // 7.
                        int page = getPage();
                        if (page == pageNumber) {
                            throw new Exception(Toolbox.getString("ERROR_PT_LINK_SAME_PAGE"));
                        } else if (page < 0 || page > 255) {
                            throw new Exception(Toolbox.getString("ERROR_PT_LINK_RANGE"));
                        }

                        data.addTile(2,
                            pageNumber,
                            row,
                            column,
                            option.getType(),
                            0,
                            page, 0, 0, 0);

                        // update the name of the current PanelDataEntry
                        PanelData.assignTileLink(
                                PanelData.findLink(getPage(), dataName),
                                d,
                                page,
                                destinationName.getText());

                    } else if (type == PanelLinkTile.deviceRendererOptions) {
                        // Device tiles pass 1 as the first argument, where the graphic and link
                        // cases pass 2.
                        data.addTile(1,
                            pageNumber,
                            row,
                            column,
                            option.getType(),
                            0,
                            pageNumber, 0, 0, 0);

                    } else {
                        throw new RuntimeException("Unknown type in LinkRendererDialog " + type);
                    }
                    // The event fires only after the commit, and the dialog closes only after both
                    // succeed.
                    data.commit();
                    data.fireEvent(new DeviceEvent(data, 33));

                    dispose();
                }
            } catch (Exception ex) {
                Toolbox.showError(ex);
                updateDestinationName();
            }
        } else {
            // Only the two commands set on the buttons are handled.
            throw new RuntimeException("unhandled Action command in LinkRendererDialog: " + command);
        }
    }

    /**
     * Ignores events that are still adjusting. On a final selection, it scrolls the item into view
     * and enables OK only when both a renderer and a device are chosen. It then shows the
     * renderer's HTML description and replaces the preview: the old tile is reset, and a new one
     * is created for getPage(). The new tile's symbol is built without a context and wrapped in an
     * identity-rule RenderContext, which becomes both the tile's viewer and the panel's model
     * before zoomToFit.
     */
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        if( !listSelectionEvent.getValueIsAdjusting() ) {
            if( listSelectionEvent.getSource() == rendererList ) {
                rendererList.ensureIndexIsVisible(rendererList.getSelectedIndex());
                RendererOption option = (RendererOption) rendererList.getSelectedValue();
                okButton.setEnabled(option != null && deviceBox.getSelectedItem() != null);

                if (option != null) {
                    descriptionPane.setContentType("text/html");
                    descriptionPane.setText(option.getDescription());

                    if (preview != null) {
                        preview.reset();
                    }
                    preview = option.createPreview(getPage());
                    if (preview != null) {
                        Symbol viewer = preview.buildSymbol((RenderContext) null);
                        RenderContext transform = new RenderContext(viewer, RenderRule.identityRule);
                        preview.viewer = transform;
                        previewPanel.setModel(transform);
                        previewPanel.zoomToFit();
                    }
                }
            }
        }
    }

    public void stateChanged(ChangeEvent evt) {
        updateDestinationName();
    }

    /**
     * Types with a destination use the spinner value; all others use the tile's own page.
     */
    private int getPage() {
        if (type.hasDestination) {
            return destinationModel.getNumber().intValue();
        } else {
            return pageNumber;
        }
    }

    /**
     * Shows the name stored on the link for the chosen destination page, or clears the field when
     * there is no such link; does nothing for types without a destination.
     */
    private void updateDestinationName() {
        if (type.hasDestination) {
            DeviceEntry entry = PanelData.findLink(getPage(), dataName);
            if (entry != null) {
                destinationName.setText(entry.getName());
            } else {
                destinationName.setText("");
            }
        }
    }

    /**
     * Do just the rendering part of this.
     * Does not require a dialog instance.
     */
    public static void applyLink(String deviceName, int page, int row, int col, int rendererType) {
        // Picks the device through findDevice, then writes the same kind of record as the graphic
        // option, with the tile's page as destination, commits it and fires the event. Any
        // failure, including having no matching device, reaches the caller unchanged through
        // rethrow, checked exceptions included.
        try {
            Device d = findDevice(deviceName, rendererType);
            if (d == null) {
                // no device is available to display this tile
                throw new Exception(Toolbox.getString("ERR_NO_DEV_FOR_TILE"));
            }
            UserData data = d.getUserData();
            if (data == null) {
                throw new RuntimeException(d + " has null user data (LinkRendererDialog)");
            }
            data.addTile(2,
                    page,
                    row,
                    col,
                    rendererType,
                    0,
                    page, 0, 0, 0);
            data.commit();
            data.fireEvent(new DeviceEvent(data, 33));
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * used for finding the PanelData's corresponding Device
     */
    private static Device findDevice(String deviceName, int rendererType) {
        // Considers a device only if it is flagged for deviceName and either the renderer type is
        // excluded or the device is group licensed. The lowest load below 1 wins, and null means
        // that no device qualified.
        Device d = null;
        double lowest = 1d;
        List devices = Directory.getDeviceList();
        Collections.sort(devices, Directory.getSortComparator());
        for (Iterator i = devices.iterator(); i.hasNext();) {
            Device dev = (Device) i.next();
            if (PanelLinkTile.isExcluded(rendererType) || dev.isGroupLicensed()) {
                if (dev.isDeviceFlagged(deviceName)) {
                    // pick the device with the lowest rank below 1
                    double ver = dev.getUserData().getLoad();
                    if ( ver < lowest) {
                        lowest = ver;
                        d = dev;
                    }
                }
            }
        }
        return d;
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates unchanged.
        // The RuntimeException return type lets callers write throw rethrow(x), so the compiler
        // treats that branch as ending there.
        throw (T) thrown;
    }

}
