/*
 * A modal dialog where the user picks a device record from a category list, previews its shapes
 * and HTML description, and adds a new function block built from that record to the container
 * model. The constructor builds and lays out the widgets, then shows the dialog, so the
 * constructor call itself blocks until the dialog is disposed. Commands from the combo box,
 * checkboxes and buttons all go through actionPerformed, keyed by action command, while list
 * selection goes through valueChanged. Dialog size and divider position are written to preferences
 * in dispose and read back on the next construction, the divider through a SplitLocationRestorer
 * queued on the event thread.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.ManualBuilder;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.RenderRule;
import com.briririx.savvy.connections.RenderContext;
import com.briririx.savvy.connections.Symbol;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Category;
import com.briririx.savvy.model.CategoryList;
import com.briririx.savvy.model.DeviceRecord;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.UserData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FbDialog
    extends JDialog
    implements ActionListener, ListSelectionListener {


    private BlockContainer model;
    /**
     * Optional target for filing: when non-null and the document has user data, each block added
     * through OK is also placed in this folder.
     */
    private UserGraphicPoint folder;
    private JComboBox categoryBox;
    private JList fileList;
    private PreviewPanel previewPanel;
    private JEditorPane descriptionPane;
    private JTextField addressField;
    private JCheckBox autoAddressBox;
    private JCheckBox showLegacyBox;
    /**
     * Package-private so that SplitLocationRestorer can read and set the divider after layout.
     */
    JSplitPane splitPane;
    private JButton cancelButton;
    private JButton okButton;
    private JButton infoButton;


/**
 *  Constructs and pops up the dialog.
 */

    public FbDialog(BlockContainer model,int x,int y,Frame parent) {
        // Delegates with a null folder, so blocks created from this form are never filed.
        this(model,null,x,y,parent);
    }

    public FbDialog(BlockContainer model,UserGraphicPoint folder,int x,int y,Frame parent) {
        super(parent);

        this.model = model;
        this.folder = folder;

        setTitle(Toolbox.getString("FB_DIALOG_TITLE"));
        setModal(true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        setBackground(ViewUtils.BG_DEFAULT_5);

        // The same call is made again when the legacy-filter checkbox changes, after the
        // preference it reads has been updated.
        CategoryList categories = model.getCategories(true);

	JLabel categoryLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_CATEGORY"),
                                          SwingConstants.RIGHT);

        // The first category seeds the list, so the category list must contain at least one entry
        // here.
        fileList = new JList(((Category) categories.get(0)).devices);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.addListSelectionListener(this);

        JScrollPane fileScrollPane = new JScrollPane(fileList,
                                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        categoryBox = new JComboBox(categories);
        categoryBox.setActionCommand("popup");
        categoryBox.addActionListener(this);
        categoryBox.setMaximumRowCount(30);
        categoryBox.setSelectedIndex(0);

	previewPanel = new PreviewPanel();
        previewPanel.setBorder(BorderFactory.createEtchedBorder());
        previewPanel.setPreferredSize(new Dimension(400,300));

        descriptionPane = new JEditorPane();
        descriptionPane.setEditorKitForContentType("text/html",new HtmlEditorKit());
        descriptionPane.setFont(new Font("monospaced",Font.PLAIN,12));
        descriptionPane.setEditable(false);

        JScrollPane descriptionScrollPane =
            new JScrollPane(descriptionPane,
                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

	JLabel addressLabel = new JLabel(Toolbox.getString("DIALOG_LABEL_ADDRESS"), SwingConstants.RIGHT);
        addressField = new JTextField();
        addressField.setPreferredSize(new Dimension(80,28));
        addressField.setMaximumSize(new Dimension(80,28));
        // Starts disabled because the auto-address checkbox starts checked; the "auto" command
        // toggles it.
        addressField.setEnabled(false);

        autoAddressBox = new JCheckBox(Toolbox.getString("DIALOG_LABEL_AUTO_ADDRESS"),true);
        autoAddressBox.setActionCommand("auto");
        autoAddressBox.addActionListener(this);

        // The checkbox shows the inverse of the stored "filter-legacy-fbs" flag, which defaults to
        // true, so legacy blocks start hidden and the box starts unchecked.
        showLegacyBox = new JCheckBox(Toolbox.getString("DIALOG_LABEL_SHOW_LEGACY_FBS"),
                                      !Toolbox.prefs.getBoolean("filter-legacy-fbs",true));
        showLegacyBox.setActionCommand("filter-legacy");
        showLegacyBox.addActionListener(this);

        infoButton = new JButton(Toolbox.getIcon("info.png"));
        infoButton.setPressedIcon(Toolbox.getIcon("infoPressed.png"));
        infoButton.setToolTipText(Toolbox.getString("TOOLTIP_INFO_PAGE"));
        infoButton.setBorderPainted(false);
        infoButton.setContentAreaFilled(false);
        infoButton.setActionCommand("info");
        infoButton.addActionListener(this);
        // Hidden until valueChanged sees a selected record that has an info page.
        infoButton.setVisible(false);

        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(this);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        // Pressing Enter anywhere in the dialog triggers the OK handling.
        getRootPane().setDefaultButton(okButton);

        Box buttonBox = new Box(BoxLayout.X_AXIS);
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalStrut(5));
        buttonBox.add(okButton);
        buttonBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        Box addressBox = new Box(BoxLayout.X_AXIS);
        addressBox.add(showLegacyBox);
        addressBox.add(Box.createHorizontalStrut(20));
        addressBox.add(Box.createHorizontalGlue());
        addressBox.add(infoButton);
        addressBox.add(Box.createHorizontalStrut(10));
        addressBox.add(addressLabel);
        addressBox.add(Box.createHorizontalStrut(5));
        addressBox.add(addressField);
        addressBox.add(Box.createHorizontalStrut(5));
        addressBox.add(autoAddressBox);
        addressBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        Box popupBox = new Box(BoxLayout.X_AXIS);
        popupBox.add(categoryLabel);
        popupBox.add(Box.createHorizontalStrut(5));
        popupBox.add(categoryBox);
        popupBox.add(Box.createHorizontalGlue());
        popupBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        JPanel fileListBox = new JPanel(new BorderLayout());
        fileListBox.add(popupBox,BorderLayout.NORTH);
        fileListBox.add(fileScrollPane,BorderLayout.CENTER);
        fileListBox.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // Preview on top and description below, with continuous layout while the divider is
        // dragged.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                                   previewPanel, descriptionScrollPane);
        splitPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));

        // restore the saved divider location later on the event thread
        SwingUtilities.invokeLater(new SplitLocationRestorer(this));

        JPanel mainBox = new JPanel(new BorderLayout());
        mainBox.add(splitPane,BorderLayout.CENTER);
        // The category chooser and device list sit to the right of the preview/description split.
        mainBox.add(fileListBox,BorderLayout.EAST);

        Box panel = new Box(BoxLayout.Y_AXIS);
        panel.add(mainBox);
        panel.add(addressBox);
        panel.add(buttonBox);

        getContentPane().add(panel);

        // setLocation runs before setSize, so the overridden clamp works with the dialog's size at
        // this moment rather than the stored width and height.
        setLocation(x,y);
        setSize(Toolbox.prefs.getInt("fb-dialog-width",
                                 800),
                Toolbox.prefs.getInt("fb-dialog-height",
                                 700));
        // Because the dialog is modal, this call returns only after dispose.
        setVisible(true);
    }


    /**
     * Dispatches on the action command string; any command not listed here throws a
     * RuntimeException.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();

        if (command.equals("popup")) {
            // The list model is swapped to the chosen category's device list, which also discards
            // the current selection.
            Category cat = (Category) categoryBox.getSelectedItem();
            if (cat != null) {
                fileList.setModel(cat.devices);
            } else {
                fileList.setModel(null);
            }
        } else if (command.equals("auto")) {
            if (autoAddressBox.isSelected()) {
                addressField.setText("");
                addressField.setEnabled(false);
            } else {
                addressField.setEnabled(true);
            }
        } else if (command.equals("filter-legacy")) {
            // The stored flag is the inverse of the checkbox, so checking "show legacy" stores
            // false.
            Toolbox.prefs.putBoolean("filter-legacy-fbs",!showLegacyBox.isSelected());
            int index = categoryBox.getSelectedIndex();
            CategoryList categories = model.getCategories(true);
            // Keeps the current index if the refreshed list is still long enough, otherwise falls
            // back to the first category; for example, index 7 with a new list of 5 categories
            // gives 7 > 4, so index 0 is used.
            if (index > categories.getSize() - 1) {
                index = 0;
            }
            categoryBox.setModel(categories);
            categoryBox.setSelectedIndex(index);
            fileList.setModel(((Category) categories.get(index)).devices);
        } else if (command.equals("info")) {
            // Failures while opening the selected record's info page are shown to the user, and
            // the dialog stays open.
            DeviceRecord dr = (DeviceRecord) fileList.getSelectedValue();
            if (dr != null && dr.infoPage != null) {
                try {
                    ManualBuilder.openPage(dr.infoPage);
                } catch(Exception ex) {
                    Toolbox.showException(ex,this);
                }
            }
        } else if (command.equals("cancel")) {
            dispose();
        } else if (command.equals("ok")) {
            try {
                // With no selection the dialog simply closes without adding anything.
                DeviceRecord dr = (DeviceRecord) fileList.getSelectedValue();
                if (dr != null) {
                    int address;
                    if (autoAddressBox.isSelected()) {
                        // Auto mode lets the model pick a free index for the record's type id.
                        address = model.allocateIndex(dr.typeId);
                    } else {
                        // Integer.decode accepts decimal, 0x/# hex and leading-zero octal, so
                        // "0x10" gives 16 and "010" gives 8; non-numeric text throws
                        // NumberFormatException, which the catch below reports.
                        address = Integer.decode(addressField.getText()).intValue();
                        model.assignIndex(address,dr.typeId);
                    }
                    // The block is built with the address chosen above and then added to the
                    // model.
                    FunctionBlock device = new FunctionBlock(model,dr,address);
                    model.addBlock(device);
                    if (folder != null) {
                        // UserGraphicPoint filing only happens when the document has user data; otherwise
                        // the block is added without being filed.
                        UserData userData = model.getDocument().getUserData();
                        if (userData != null) {
                            userData.addToFolder(device,folder,UserData.MODE_0);
                            userData.save();
                        }
                    }
                }
                // Reached only when every step above succeeded; any exception skips it, so the
                // dialog stays open after the error is shown.
                dispose();
            } catch (Exception ex) {
                Toolbox.showException(ex,this);
            }

        } else {
            throw new RuntimeException("unhandled Action command in FBDialog: " + command);
        }
    }

    /**
     * Intermediate events fired while a selection is still being dragged are ignored; only the
     * final selection updates the panes.
     */
    public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting())
            return;

        if (e.getSource() == fileList) {
            fileList.ensureIndexIsVisible(fileList.getSelectedIndex());
            DeviceRecord dr = (DeviceRecord) fileList.getSelectedValue();
            if (dr != null) {
                // The preview renders the record's shapes with the default rule, and OK is enabled
                // only when the model allows this record.
                previewPanel.setContext(new RenderContext(dr.getShapes(),RenderRule.DEFAULT));
                previewPanel.refresh();
                descriptionPane.setContentType("text/html");
                descriptionPane.setText(dr.description);
                infoButton.setVisible(dr.infoPage != null);
                okButton.setEnabled(model.isAllowed(dr));
            } else {
                // With no selection the preview falls back to the empty symbol, and the
                // description, info button and OK are all cleared or disabled.
                previewPanel.setContext(new RenderContext(Symbol.EMPTY,RenderRule.DEFAULT));
                previewPanel.repaint();
                descriptionPane.setText("");
                infoButton.setVisible(false);
                okButton.setEnabled(false);
            }
        }
    }

    /**
     * Only the right and bottom edges are clamped to the usable screen area; for example, with
     * width 800 on bounds 1280 wide, x = 700 becomes 480. A dialog wider than the bounds ends up
     * with a negative x.
     */
    public void setLocation(int x,int y) {
        Rectangle windowBounds =
            GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        if (x + getWidth() > windowBounds.width) {
            x = windowBounds.width - getWidth();
        }
        if (y + getHeight() > windowBounds.height) {
            y = windowBounds.height - getHeight();
        }
        super.setLocation(x,y);
    }

    /**
     * Runs for OK, Cancel and the window close box alike, so the size and divider position are
     * saved whichever way the dialog ends.
     */
    public void dispose() {
        Toolbox.prefs.putInt("fb-dialog-width",getWidth());
        Toolbox.prefs.putInt("fb-dialog-height",getHeight());
        if (splitPane != null) {
            Toolbox.prefs.putInt("fb-dialog-split",splitPane.getDividerLocation());
        }
        super.dispose();
    }
}
