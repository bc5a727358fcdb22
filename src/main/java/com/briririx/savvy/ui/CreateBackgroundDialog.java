/*
 * A modal dialog that lets the user size, style and color a background block at a given tile, and
 * previews it live as the hover symbol on the owning OperatorPanel. On OK it stores the block in
 * the chosen device's user data. Changes to the spinners, the color and the style buttons all lead
 * to updatePreview, which swaps the hover symbol; dispose clears the hover target and releases the
 * last preview. The device combo lists available devices in the dialog's group, or in the null
 * group when no tiles are visible, and preselects the one with the lowest user-data usage.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.Directory;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.panel.TimerTile;
import com.briririx.savvy.connections.DShape;
import com.briririx.savvy.connections.OperatorPanel;
import com.briririx.savvy.connections.Symbol;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CreateBackgroundDialog extends JDialog implements ActionListener, ChangeListener {

    /** Builds and shows a dialog where the user picks size, style and color
     * of a background block and stores it in a device's user data.  */
    public CreateBackgroundDialog(OperatorPanel owner, String group, int page, int tileX, int tileY) {
        super(owner.getFrame(), true);
        this.owner = owner;
        this.groupName = group;
        this.page = page;
        x = tileX;
        y = tileY;

        setTitle(Toolbox.getString("TITLE_CREATE_BACKGROUND"));
        setBackground(Palette.WHITE);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setAlwaysOnTop(true);
        
        final JLabel widthLabel = new JLabel(Toolbox.getString("WIDTH"));
        // The spinner tops out at 16-x so the block cannot run past the 16th column, and at 15 so
        // the width fits its 4-bit field; at x=10 the widest is 6.
        widthSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Math.min(15, 16-x), 1));
        widthSpinner.addChangeListener(this);
        
        final JLabel heightLabel = new JLabel(Toolbox.getString("HEIGHT"));
        // Height has the same limits as width but is measured from the row: at y=12 the tallest
        // block is 4.
        heightSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Math.min(15, 16-y), 1));
        heightSpinner.addChangeListener(this);

        // The chooser's own preview is replaced by an empty panel, and the color border adds
        // padding. The live preview is the hover symbol that updatePreview puts on the owner
        // panel.
        colorChooser = new JColorChooser(Color.BLUE);
        colorChooser.getSelectionModel().addChangeListener(this);
        colorChooser.setPreviewPanel(new JPanel());
        colorChooser.setBorder(BorderFactory.createEmptyBorder(30,30,30,30));
        
        // The group keeps Solid and Outline exclusive; Solid starts selected, so getFillMode
        // starts at 0.
        final ButtonGroup bg = new ButtonGroup();
        solidButton = new JRadioButton("Solid");
        solidButton.addActionListener(this);
        solidButton.setSelected(true);
        bg.add(solidButton);
        outlineButton = new JRadioButton("Outline");
        outlineButton.addActionListener(this);
        bg.add(outlineButton);

        final JLabel deviceLabel = new JLabel(Toolbox.getString("LABEL_DEVICE"));
        // Left empty here and filled by populateDevices once the layout is built.
        deviceCombo = new JComboBox();
        
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        cancelButton.addActionListener(this);

        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);

        // Pressing Enter triggers OK.
        getRootPane().setDefaultButton(okButton);

        final GridBagConstraints c = new GridBagConstraints();

        final Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

        // Row 0 holds the two style buttons and the width and height controls across six columns.
        // Row 1 is the color chooser spanning all six, row 2 the device label and combo, and row 3
        // Cancel and OK in the last two columns.
        c.insets = new Insets(10,10,5,10);
        
        c.gridy = 0; 
        c.gridx = 0;
        c.anchor = GridBagConstraints.EAST;
        contentPane.add(solidButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contentPane.add(outlineButton, c);
        c.gridx++;
        c.anchor = GridBagConstraints.EAST;
        contentPane.add(widthLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contentPane.add(widthSpinner, c);
        c.gridx++;
        c.anchor = GridBagConstraints.EAST;
        contentPane.add(heightLabel, c);
        c.gridx++;
        c.anchor = GridBagConstraints.WEST;
        contentPane.add(heightSpinner, c);
        c.gridy++;
        c.gridx=0;
        c.gridwidth = 6;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0,0,0,0);
        contentPane.add(colorChooser, c);
        
        c.gridy++;
        c.gridx=0;
        // The span must go back to 1 here, or every later cell would also span six columns.
        c.gridwidth = 1;
        c.insets = new Insets(5, 10, 5, 5);
        contentPane.add(deviceLabel, c);
        c.gridx = 1;
        c.insets = new Insets(5, 5, 5, 10);
        contentPane.add(deviceCombo, c);
        
        c.gridy++;
        c.gridx = 4;
        c.insets = new Insets(5, 10, 10, 10);
        contentPane.add(cancelButton, c);
        c.gridx = 5;
        contentPane.add(okButton, c);

        // Both calls need the controls built above: updatePreview reads the spinners, chooser and
        // radio buttons. Both run before pack, so the combo contents and the first preview are in
        // place when the dialog is sized.
        populateDevices();
        updatePreview();
        pack();
        // The dialog is modal, so this call does not return until the dialog closes.
        setVisible(true);
    }

    public void dispose() {
        // The hover target is cleared before the preview is released. The preview is not null
        // here, because the constructor already called updatePreview.
        owner.setHoverTarget(-1, -1, (Symbol) null);
        preview.release();
        super.dispose();
    }

    
    private int getFillMode() {
        // Solid gives mode 0 and Outline mode 1; with neither selected the mode falls back to 0.
        if (solidButton.isSelected()) return 0;
        else if (outlineButton.isSelected()) return 1;
        else return 0; // shouldn't happen
    }
    private int getBlockWidth() {return ((Integer)(widthSpinner.getValue())).intValue();}
    private int getBlockHeight() {return ((Integer)(heightSpinner.getValue())).intValue();}
    /**
     * Packs width into the high nibble and height into the low nibble; width 3, height 2 gives
     * 0x32 = 50. The spinners keep both at most 15.
     */
    private int getPackedSize() {
        return (getBlockWidth()<<4) | getBlockHeight();
    }
    private Color getColor() {return colorChooser.getColor();}
    private int getColorCode() {return ColorUtil.toInt(getColor());}
    
    /**
     * Cancel closes the dialog and OK stores the block. Any other source is one of the two style
     * buttons, which only refresh the preview.
     */
    public void actionPerformed(ActionEvent e) {
        final Object target = e.getSource();
        if (target == cancelButton) {
            this.dispose();
        } else if (target == okButton) {
            try {
                // the device that will store the background block
                final Device d1 = (Device)(deviceCombo.getSelectedItem());
                // With nothing selected, the exception is shown by the catch below and the dialog
                // stays open.
                if (d1 == null) {
                    throw new RuntimeException("Null device in CreateBackgroundDialog");
                }
                // A locked device only gets a message, and the dialog stays open so another device
                // can be picked.
                if (d1.isLocked() == false) {
                    final UserData ud = d1.getUserData();
                    if (ud == null) throw new RuntimeException(d1 + " has null user data (LinkRendererDialog)");
                    // Stores the block at this page and tile with its fill mode, packed size and
                    // color code.
                    ud.addObject(11, page, x, y,
                            getFillMode(), 0, getPackedSize(), getColorCode(), 0, 0);
                    // The data is committed and the event fired before the dialog closes. If
                    // anything throws, the catch shows the error and the dialog remains open.
                    ud.commit();
                    ud.fireEvent(new DeviceEvent(ud, 33));
                    this.dispose();
                } else {
                    Toolbox.showMessage((Object)Toolbox.getString("ERROR_DEV_LOCKED"));
                }
            } catch (Exception ex) {Toolbox.showError(ex);}
        } else {
            // it was one of the border style switches
            updatePreview();
        }
    }

    public void stateChanged(ChangeEvent ev) {
        // show a preview of the current settings
        updatePreview();
    }

    /**
     * Each call replaces the preview with a new symbol and releases the old one; the last one is
     * released in dispose.
     */
    private void updatePreview() {
        // The shape is rebuilt from the current width, height, color and fill mode on every call.
        DShape shape = TimerTile.createShape(getBlockWidth(),getBlockHeight(),getColor(),getFillMode());
        final Symbol old = preview;
        preview = new Symbol(shape);
        owner.setHoverTarget(x, y, preview);
        // The old symbol is released only after the owner has been given its replacement.
        if (old != null) old.release();
    }
    
    private void populateDevices() {
        deviceCombo.removeAllItems();
        // Starting at 1.0 means a device is preselected only if its usage is below 1.0. Ties keep
        // the first device in sorted order: usages 0.4, 0.2, 0.2 select the second device.
        double lowestUsage = 1.0;
        // With no visible tiles, rootLevel is true and devices are matched against a null group
        // instead of groupName.
        boolean rootLevel = PanelData.getVisibleTiles().isEmpty();
        Device lowest = null;
        final List deviceList = Directory.getDeviceList();
        // This sorts, in place, the list that Directory.getDeviceList returned.
        Collections.sort(deviceList, Directory.getSortComparator());
        for (final Iterator iter = deviceList.iterator(); iter.hasNext();) {
            Device d = (Device)iter.next();
            if (d.isInGroup(rootLevel? null : groupName) &&
                d.isAvailable()) {
                deviceCombo.addItem(d);
                double usage = d.getUserData().getUsage();
                if (usage < lowestUsage) {
                    lowestUsage = usage;
                    lowest = d;
                }
            }
        }
        // If no listed device had usage below 1.0, this sets the selection to null, and OK then
        // reports an error.
        deviceCombo.setSelectedItem(lowest);
    }
    

    private OperatorPanel owner;
    private String groupName;
    /**
     * The page and tile (x column, y row) the block goes to; these are set once in the
     * constructor.
     */
    private int page, x, y;
    private Symbol preview;        
    private JSpinner widthSpinner;
    private JSpinner heightSpinner;
    private JComboBox deviceCombo;
    private JButton cancelButton, okButton;

    private JColorChooser colorChooser;
    private JRadioButton solidButton, outlineButton;

}
