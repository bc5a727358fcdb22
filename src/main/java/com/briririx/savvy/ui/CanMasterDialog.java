/*
 * Edits and summarizes a CAN master program stored as the raw byte value of a Parameter. The modal
 * dialog decodes the bytes into four tabs (configuration spinners, PDO rows, an SDO list and
 * set-up steps), handing each sub-panel the byte offset where its section starts. save()
 * re-encodes the same sections in the same order (header, TX PDOs, RX PDOs, SDOs, set-up steps,
 * 0x1F end code) and stores the result with setBytes. The static describe() and referencesObject()
 * walk the same layout without a dialog: the first builds a readable listing, the second tests
 * whether any parameter ID byte belongs to a given function block. Section offsets depend on the
 * counts in bytes 1 and 7, so a layout change has to be made in the constructor, save() and both
 * walkers together.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.DeviceFunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;

import lombok.SneakyThrows;

/**
 * Dialog for CAN Master programming.
 * 
 * <p>The program data has the following format:</p>
 * 
 * <p><b>byte 0:</b> Version (0xC3).  </p>
 * <p><b>byte 1:</b> Speed and PDO counts.</p>
 *   
 * <pre>
 *          7  6  5  4  3  2  1  0 
 *         [.  .  .  .  .  .  .  .] 
 *         '--'  '-----' '-----'
 *           |      |       |
 *   bit rate low  # rx    # tx
 *      bits       [0,4]   [0,4]
 * </pre>
 * <p><b>byte 2:</b> Speed and node ID.</p>
 * <pre>
 *          7  6  5  4  3  2  1  0 
 *         [.  .  .  .  .  .  .  .] 
 *         '-----------------'  |
 *                 |            |
 *              node ID     bit rate
 *              [1,127]     high bit
 * </pre>
 * 
 * <p>The bit rate index selects one of 8 bit rates.</p>
 * 
 * <p><b>byte 3:</b> Sync Divider.</p>
 * 
 * <p><b>byte 4:</b> RXPDO Divider.</p>
 * 
 * <p><b>byte 5:</b> Restart Delay (10 ms per step, stored as ms/10 - 1, up to 2560 ms).</p>
 * 
 * <p><b>byte 6:</b> Watchdog Time (10 ms per step, stored as ms/10 - 1, up to 2560 ms).</p>
 * 
 * <p><b>byte 7:</b> # of SDO's.</p>
 * 
 * <p><b>byte 8:</b> First TXPDO.</p>
 * 
 * <p>Each TXPDO is described by 5 bytes, 4 parameter ID's followed by
 *  a byte of scaling flags for same parameters (2 bits each, 00 = no
 *  scaling, 01 = scaler 1, etc.).</p>
 * 
 * <p>Following the tx PDO's are the rx PDO's (5 bytes each).</p>
 * 
 * <p>Following the rx PDO's are the SDO's.</p>
 * 
 * <p>Each SDO requires 4 bytes: a parameter ID, the object index
 * (low byte first) and a byte of subindex and flags:</p>
 * 
 * <pre>
 *          7  6  5  4  3  2  1  0 
 *         [.  .  .  .  .  .  .  .] 
 *         '-----'  |  '--------'
 *           |      |       |
 *         value    |    subindex
 *                  |
 *             read/write
 * </pre>
 * 
 * <p>The value field indicates how large the data item
 * is, and whether it needs to be scaled (on read/write).</p>
 *  
 * <pre> 
 *            value:     0:8-bit
 *                       1:16-bit
 *                       2:32-bit
 *                       3:16-bit, scaler 1
 *                       4:16-bit, scaler 2
 *                       5:16-bit, scaler 3
 *                       6:16-bit, scaler 4
 *                       7:16-bit, scaler 5
 * </pre>
 * 
 * <p>After the SDO's follows the set-up sequence, ended by 0x1F.</p>
 * 
 * <p>The low 5 bits of the first byte of each step in the set-up select
 * an action.  The high 3 bits usually refer to a PDO.</p>
 */
public class CanMasterDialog extends JDialog implements ActionListener {            
    /**
     * Indexed by the 3-bit speed index, whose low two bits sit in bits 6-7 of byte 1 and whose
     * high bit is bit 0 of byte 2. The combo box selection index is that same value, so the order
     * here must match the encoding.
     */
    private final static String[] BITRATE_NAMES = new String[] {    
        "10 kb/s",
        "20 kb/s",
        "50 kb/s",
        "125 kb/s",
        "250 kb/s",
        "500 kb/s",
        "800 kb/s",
        "1 Mb/s",
    };
    /**
     * Indexed by a 2-bit scaler field (values 0-3) taken from a PDO's scaling byte; 0 means
     * unscaled, and appendScaler prints nothing for it.
     */
    final static String[] SCALER_NAMES = new String[] {    
        "Unscaled",
        "Scaler 1",
        "Scaler 2",
        "Scaler 3",
    };
    /**
     * Receive PDOs take indexes 0-3 and transmit PDOs 4-7. The same index picks entries in the
     * parallel PDO tables, is the high 3 bits of a PDO set-up action code, and is the position of
     * the matching item in the Setup PDO submenu.
     */
    final static String[] PDO_NAMES = new String[] {    
        "RXPDO1",
        "RXPDO2",
        "RXPDO3",
        "RXPDO4",
        "TXPDO1",
        "TXPDO2",
        "TXPDO3",
        "TXPDO4",
    };
    /**
     * First parameter ID of each PDO's default mapping (it and the next three), corresponding to
     * the PDO names. No part gives them; 1 is the first valid ID.
     */
    final static int[] firstParameterIndexes = new int[] {1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Object indexes of PDO communication parameters.  These
     * correspond to the PDO names.
     */
    private final static int[] PDO_COMM_INDEXES = new int[] {    
        0x1400, 0x1401, 0x1402, 0x1403,
        0x1800, 0x1801, 0x1802, 0x1803,
    };
    /**
     * Object indexes of PDO mapping parameters.  These correspond
     * to the PDO names.
     */
    private final static int[] PDO_MAPPING_INDEXES = new int[] {
        0x1600, 0x1601, 0x1602, 0x1603,
        0x1A00, 0x1A01, 0x1A02, 0x1A03,
    };

    /**
     * Offset for COB-ID addresses for set up PDO actions 
     */    
    private final static int[] PDO_COB_BASES = new int[] {    
        0x200, 0x300, 0x400, 0x500,
        0x180, 0x280, 0x380, 0x480,
    };
    
    /**
     * Transmission type codes, corresponding to the PDO names.
     */
    final static int[] PDO_TRANSMISSION_CODES = new int[] {    
        0x01, 0x03, 0x31, 0x33,
        0x02, 0x04, 0x32, 0x34, 
    };
    
    /**
     * Used whenever the stored value is missing, shorter than the 8-byte header, or lacks the 0xC3
     * version byte. Its speed decodes as ((0x49 >> 6) & 3) = 1 plus ((0x03 << 2) & 4) = 4, giving
     * index 5, which is 500 kb/s; node ID is 0x03 >> 1 = 1, and restart byte 0x18 gives (24+1)*10
     * = 250 ms.
     */
    private final static byte[] DEFAULT_CONFIG = new byte[] {
        (byte) 0xC3,   // version
        (byte) 0x49,   // 1 txpdo, 1 rxpdo, bit rate low bits
        (byte) 0x03,   // bit rate high bit (500 kb/s), node ID 1
        (byte) 0x01,   // 1 (sync divider)
        (byte) 0x01,   // 1 (rxpdo divider)
        (byte) 0x18,   // 250 ms (restart delay)
        (byte) 0x09,   // 100 ms (watchdog)
        (byte) 0x00,   // no sdo's
        
        (byte) 0x79,   // txpdo1 parameter IDs
        (byte) 0x01,   // 
        (byte) 0x03,   // 
        (byte) 0x61,   // 
        (byte) 0x00,   // txpdo1 unscaled
        
        (byte) 0x7A,   // rxpdo1 parameter IDs
        (byte) 0x02,   // 
        (byte) 0x04,   // 
        (byte) 0x62,   // 
        (byte) 0x00,   // rxpdo1 unscaled

        (byte) 0x1F    // end of set-up actions
    };
    
    /**
     * Border for panels in the dialog.
     */
    private static LineBorder PANEL_BORDER = new LineBorder(Color.GRAY, 1);

    /**
     * Minimum dialog size in pixels.
     */
    private final static Dimension DIALOG_SIZE = new Dimension(900, 700);
    
    /**
     * The program parameter being edited; its raw value seeds the dialog, and save() overwrites it
     * with the newly encoded bytes.
     */
    Parameter parameter;
    
    private JButton cancelButton;
    private JButton okButton;
    
    /**
     * The selected index is the 3-bit speed index into BITRATE_NAMES, written back split across
     * bytes 1 and 2.
     */
    private JComboBox speedBox;
    private JSpinner nodeIdSpinner;
    private JSpinner syncDividerSpinner;
    private JSpinner rxDividerSpinner;
    private JSpinner restartDelaySpinner;
    private JSpinner watchdogSpinner;
    private JComboBox txCountBox;
    /**
     * All four TX rows are always created; txCountBox decides how many are enabled and how many
     * save() encodes, in index order.
     */
    private ParameterGroupPanel[] txRows = new ParameterGroupPanel[4];
    private JComboBox rxCountBox;
    /**
     * Same arrangement as txRows, for receive PDOs, which are encoded after all the transmit ones.
     */
    private ParameterGroupPanel[] rxRows = new ParameterGroupPanel[4];
    
    private JScrollPane sdoScroll;
    /**
     * Holds the SDO rows; save() writes the size of its entries list into byte 7 and encodes each
     * entry, in order, as 4 bytes.
     */
    private MappingListBox sdoList;
    private JButton addSdoButton;
    
    private JScrollPane setupScroll;
    /**
     * Holds the set-up steps; save() encodes its rows list in order after the SDOs and before the
     * 0x1F end code.
     */
    private SetupActionPanel setupList;
    private JButton addSetupButton;
    /**
     * Opened by addSetupButton; each item adds one kind of set-up step to setupList.
     */
    private JPopupMenu popupMenu;
    private JMenuItem downloadItem;
    private JMenuItem uploadItem;
    /**
     * One item per PDO_NAMES entry, at the same index, so actionPerformed can turn the clicked
     * item's position into the PDO number passed to PdoSetupAction.
     */
    private JMenuItem[] pdoMenuItems;
    private JMenuItem nodeguardItem;
    
     /**
     * Creates and shows the dialog for the given program parameter. 
     */
    public CanMasterDialog(AbstractFrame owner, Parameter p) {
       
        // Modal, so the setVisible(true) at the end of the constructor blocks until the dialog is
        // disposed.
        super(owner, true);    
        this.parameter = p;
        byte[] b = p.getRawValue();
                            
        // Anything that cannot hold the 8-byte header or lacks the 0xC3 version is replaced by
        // DEFAULT_CONFIG, so the dialog opens on a decodable program.
        if(b == null || b.length < 8 || (b[0] & 0xFF) != 0xC3) {
            b = DEFAULT_CONFIG;
        }
        
        // Bits 0-2 of byte 1 give the TX PDO count, bits 3-5 the RX count, and byte 7 the SDO
        // count; together they fix where every later section starts.
        int txCount = (b[1] & 0x07);
        int rxCount = ((b[1] >> 3) & 0x07);
        int sdoCount = b[7] & 0xFF;
        
        setTitle(Toolbox.getString("TITLE_CAN_MASTER_PROGAM"));
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);  
        setBackground(ViewUtils.DISABLED_BACKGROUND);      
        
        //
        // config tab
        //
        
        JPanel configPanel = new JPanel();    
        configPanel.setLayout(new GridBagLayout()); 
        GridBagConstraints gbc = new GridBagConstraints();          
        // The same constraints object is reused for every cell, so each add sets gridx, gridy and
        // anchor again before placing a component.
        gbc.insets = new Insets(2, 2, 2, 2); 
        
          JLabel config_lbl1 = new JLabel("Speed");
          speedBox = new JComboBox(BITRATE_NAMES);
          // Rebuilds the 3-bit speed index: bits 6-7 of byte 1 become bits 0-1, and bit 0 of byte
          // 2, shifted left by two, becomes bit 2. For bytes 0x49 and 0x03 that is 1 | 4 = 5.
          speedBox.setSelectedIndex( ((b[1] >> 6) & 0x03) |
                                            ((b[2] << 2) & 0x04));
          gbc.gridy = 0;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl1, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(speedBox, gbc);

          JLabel config_lbl2 = new JLabel("Node ID");
          // The node ID is the high 7 bits of byte 2; masking to 0..255 before the shift keeps a
          // set top bit from turning negative. The model limits entries to 1-127.
          nodeIdSpinner = new JSpinner(new SpinnerNumberModel((b[2]&0xFF)>>1, 1, 127, 1));
          gbc.gridy = 1;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl2, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(nodeIdSpinner, gbc);

          JLabel config_lbl3 = new JLabel("Sync Divider");
          // Divider bytes are shown as their unsigned value, with the spinner limited to 1-255.
          syncDividerSpinner = new JSpinner(new SpinnerNumberModel(b[3]&0xFF, 1, 255, 1));
          gbc.gridy = 2;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl3, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(syncDividerSpinner, gbc);
          
          JLabel config_lbl4 = new JLabel("RXPDO Divider");
          rxDividerSpinner = new JSpinner(new SpinnerNumberModel(b[4]&0xFF, 1, 255, 1));
          gbc.gridy = 3;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl4, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(rxDividerSpinner, gbc);
          
          JLabel config_lbl5 = new JLabel("Restart Delay (ms)");
          // Stored as 10 ms steps minus one, so byte 24 shows as 250 ms. The 10..2560 range covers
          // byte values 0..255 exactly.
          restartDelaySpinner = new JSpinner(new SpinnerNumberModel(((b[5]&0xFF)+1)*10, 10, 2560, 10));
          gbc.gridy = 4;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl5, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(restartDelaySpinner, gbc);
          
          JLabel config_lbl6 = new JLabel("Watchdog Time (ms)");
          // Same 10 ms encoding as the restart delay; byte 9 shows as 100 ms.
          watchdogSpinner = new JSpinner(new SpinnerNumberModel(((b[6]&0xFF)+1)*10, 10, 2560, 10));
          gbc.gridy = 5;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          configPanel.add(config_lbl6, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          configPanel.add(watchdogSpinner, gbc);
          
        //
        // pdo tab: transmit and receive pdo's
        //
        
        JPanel txPanel = new JPanel();
        txPanel.setLayout(new GridBagLayout());
        gbc.insets = new Insets(2, 2, 2, 2);

          // Byte offset of the first PDO, directly after the 8-byte header.
          int currentLocation = 8;
        
          JLabel tx_lbl1 = new JLabel("TXPDO count");
          for(int i=0; i<4; i++) {
              // TX PDO i starts at 8 + 5*i. Rows at or beyond the stored count get -1 in place of
              // an offset.
              txRows[i] = new ParameterGroupPanel(this, i, true, b, i<txCount ? currentLocation + (5*i) : -1);
          }
          txCountBox = new JComboBox(new String[] {"0", "1", "2", "3", "4"});
          // The listener is attached before the stored count is selected, so the selection fires
          // actionPerformed and enables just the first txCount rows.
          txCountBox.addActionListener(this);
          txCountBox.setSelectedIndex(txCount);
          gbc.gridy = 0;
          gbc.gridx = 0;
          gbc.anchor = GridBagConstraints.EAST;          
          txPanel.add(tx_lbl1, gbc);
          gbc.gridx = 1;
          gbc.anchor = GridBagConstraints.WEST;          
          txPanel.add(txCountBox, gbc);
          gbc.gridy = 1;
          gbc.gridx = 0;
          // The row panels span both the label column and the combo box column.
          gbc.gridwidth = 2;
          txPanel.add(txRows[0], gbc);
          gbc.gridy = 2;
          txPanel.add(txRows[1], gbc);
          gbc.gridy = 3;
          txPanel.add(txRows[2], gbc);
          gbc.gridy = 4;
          txPanel.add(txRows[3], gbc);
         
          JLabel rx_lbl1 = new JLabel("RXPDO count");
          for(int i=0; i<4; i++) {
              // RX PDOs follow all stored TX PDOs, so RX i starts at 8 + 5*txCount + 5*i; with two
              // TX PDOs, RX PDO 0 starts at byte 18.
              rxRows[i] = new ParameterGroupPanel(this, i, false, b, i<rxCount ? currentLocation + (5*txCount) + (5*i) : -1);
          }
          rxCountBox = new JComboBox(new String[] {"0", "1", "2", "3", "4"});
          rxCountBox.addActionListener(this);
          // As with the TX box, selecting after adding the listener sets which RX rows are
          // enabled.
          rxCountBox.setSelectedIndex(rxCount);
          gbc.gridy = 0;
          // RX controls go in columns 3-4 of the same panel, beside the TX columns 0-1.
          gbc.gridx = 3;
          gbc.gridwidth = 1;
          gbc.anchor = GridBagConstraints.EAST;          
          txPanel.add(rx_lbl1, gbc);
          gbc.gridx = 4;
          gbc.anchor = GridBagConstraints.WEST;          
          txPanel.add(rxCountBox, gbc);
          gbc.gridy = 1;
          gbc.gridx = 3;
          gbc.gridwidth = 2;
          txPanel.add(rxRows[0], gbc);
          gbc.gridy = 2;
          txPanel.add(rxRows[1], gbc);
          gbc.gridy = 3;
          txPanel.add(rxRows[2], gbc);
          gbc.gridy = 4;
          txPanel.add(rxRows[3], gbc);
        
        //
        // sdo tab
        //
        
        JPanel sdoPanel = new JPanel();
        sdoPanel.setLayout(new BorderLayout());
        
        // SDOs start after both PDO sections of 5 bytes per PDO; sdoCount tells the list how many
        // 4-byte entries to read from there.
        sdoList = new MappingListBox(this, 
                                   sdoCount, 
                                   b, 
                                   currentLocation + (5*txCount) + (5*rxCount));
        sdoScroll = new JScrollPane(sdoList, 
                                   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        sdoScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        addSdoButton = new JButton();
        addSdoButton.addActionListener(this);
        addSdoButton.setMargin(ViewUtils.NO_INSETS);
        addSdoButton.setIcon(Toolbox.getIcon("canMaster/Add.gif"));
        Box x = new Box(BoxLayout.X_AXIS);
        x.add(Box.createHorizontalGlue());
        x.add(Box.createRigidArea(new Dimension(100, 0)));
        x.add(addSdoButton);
        sdoPanel.add(sdoScroll, BorderLayout.CENTER);
        sdoPanel.add(x, BorderLayout.SOUTH);
        
        //
        // setup actions tab
        //
        
        JPanel setupPanel = new JPanel();
        setupPanel.setLayout(new BorderLayout());
        
        // Set-up steps start after the SDOs; with one TX PDO, one RX PDO and two SDOs that is 8 +
        // 5 + 5 + 8 = 26. They run up to the 0x1F end code, so no count is passed here.
        setupList = new SetupActionPanel(
            this, 
            b, 
            currentLocation + (5*txCount) + (5*rxCount) + (4*sdoCount));
        
        setupScroll = new JScrollPane(setupList, 
                                   JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                   JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setupScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        addSetupButton = new JButton();
        addSetupButton.addActionListener(this);
        addSetupButton.setMargin(ViewUtils.NO_INSETS);
        addSetupButton.setIcon(Toolbox.getIcon("canMaster/Add.gif"));
        
          // Opened from addSetupButton, it lists the kinds of step that can be added.
          popupMenu = new ScrollablePopupMenu();
          downloadItem = new JMenuItem("Set (download)");
          downloadItem.addActionListener(this);
          popupMenu.add(downloadItem);
          uploadItem = new JMenuItem("Get (upload)");
          uploadItem.addActionListener(this);
          popupMenu.add(uploadItem);
          JMenu submenu = new JMenu("Setup PDO");
          pdoMenuItems = new JMenuItem[PDO_NAMES.length];
          for(int i=0; i<pdoMenuItems.length; i++) {
              pdoMenuItems[i] = new JMenuItem(PDO_NAMES[i]);
              pdoMenuItems[i].addActionListener(this);
              submenu.add(pdoMenuItems[i]);
          }
          popupMenu.add(submenu);
          nodeguardItem = new JMenuItem("Setup Nodeguarding");
          nodeguardItem.addActionListener(this);
          popupMenu.add(nodeguardItem);
          
        x = new Box(BoxLayout.X_AXIS);
        x.add(Box.createHorizontalGlue());
        x.add(Box.createRigidArea(new Dimension(100, 0)));
        x.add(addSetupButton);        
        setupPanel.add(setupScroll, BorderLayout.CENTER);
        setupPanel.add(x, BorderLayout.SOUTH);
        
        //
        // tabs and ok/cancel buttons
        //
        
        JTabbedPane tabs = new JTabbedPane();
        // Tab order differs from construction order: set-up steps come second and PDOs third.
        tabs.addTab(Toolbox.getString("TITLE_TAB_CONFIG"), configPanel);
        tabs.addTab(Toolbox.getString("TITLE_TAB_SETUP"), setupPanel);
        tabs.addTab(Toolbox.getString("TITLE_TAB_PDO"), txPanel);
        tabs.addTab(Toolbox.getString("TITLE_TAB_SDO"), sdoPanel);
        
            cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
            cancelButton.addActionListener(this);
            okButton = new JButton(Toolbox.getString("BUTTON_OK"));
            okButton.addActionListener(this);
            Box box = new Box(BoxLayout.X_AXIS);
            box.add(Box.createHorizontalGlue());
            box.add(cancelButton);
            box.add(Box.createRigidArea(new Dimension(10, 0)));
            box.add(okButton);
            box.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5));

        //
        // add everything
        //

        Box vbox = new Box(BoxLayout.Y_AXIS);
        vbox.add(tabs);
        vbox.add(Box.createRigidArea(new Dimension(0, 10)));
        vbox.add(box);
        vbox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        add(vbox);
        
        // Keeps the window at least 900 by 700 pixels even when pack() computes a smaller
        // preferred size.
        setMinimumSize(DIALOG_SIZE);
        pack();
        
        // Centered after pack() so the final size is used for positioning.
        ViewUtils.centerOn(this, owner);
        // Because the dialog is modal, this call returns only after OK or Cancel, or closing the
        // window, disposes it.
        setVisible(true);         
        
    }  

    /**
     * Single listener for every button, combo box and menu item in the dialog; it dispatches by
     * comparing the event source with the stored components.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        
        Object source = e.getSource();
        if(source == cancelButton) {
            dispose();
        } else if (source == okButton) {
            // The dialog stays open when save() reports a failure, so the user can correct the
            // entries named in the error.
            if(save())  dispose();
        } else if (source == txCountBox) {
            // The index equals the count, so rows 0..count-1 are enabled; with 2 selected, rows 0
            // and 1 are on and rows 2 and 3 off.
            int count = txCountBox.getSelectedIndex();
            txRows[0].setEnabled(count>0);
            txRows[1].setEnabled(count>1);
            txRows[2].setEnabled(count>2);
            txRows[3].setEnabled(count>3);
        } else if (source == rxCountBox) {
            int count = rxCountBox.getSelectedIndex();
            rxRows[0].setEnabled(count>0);
            rxRows[1].setEnabled(count>1);
            rxRows[2].setEnabled(count>2);
            rxRows[3].setEnabled(count>3);        
        } else if (source == addSdoButton) {
            // Adds a new SDO row, which is counted into byte 7 on the next save.
            sdoList.addEntry(new ObjectDictionaryRow(this));
        } else if (source == addSetupButton) {
            // Shows the step menu instead of adding a step directly; the chosen menu item comes
            // back here as its own event.
            ViewUtils.showPopup(popupMenu, e);
        } else if (source == downloadItem) {
            // Download and node-guarding steps go through addAction; upload steps use
            // addUploadAction instead.
            setupList.addAction(new DownloadAction(this));
        } else if (source == uploadItem) {
            setupList.addUploadAction(new UploadAction(this));
        } else if (source == nodeguardItem) {
            setupList.addAction(new NodeGuardAction(this));
        } else {
            // Any remaining source is expected to be a Setup PDO item; its position i is the
            // PDO_NAMES index, 0-3 for RX and 4-7 for TX.
            for(int i=0; i<pdoMenuItems.length; i++) {            
                if(source == pdoMenuItems[i]) {
                    setupList.addAction(new PdoSetupAction(this, i));
                }
            }
        }
    }

    /**
     * Builds the program from the dialog entries and stores it
     * in the parameter.
     * @return true on success.
     */
    private boolean save() {
        
        // Any exception thrown while building the bytes, including the size check below, is caught
        // at the end and shown to the user, and save() then returns false.
        try {        
            //
            // commit pending spinner edits
            //
            ArrayList<JSpinner> spinners = 
                findSpinners(this);
            // getValue() ignores spinner text that was typed but not yet committed, so every
            // spinner in the dialog, including those in sub-panels, is committed first. A value
            // that fails to parse keeps its last valid value, and the exception is dropped.
            for(JSpinner spinner : spinners) {
                try {
                    spinner.commitEdit();
                } catch (ParseException e) {}
            }
            
            //
            // create the byte array
            //
            
            byte[] data = new byte[2*1024];
            
            // The combo box indexes are the counts 0-4 directly, matching the header fields. The 2
            // KB working buffer is larger than any accepted program, which is trimmed to its used
            // length at the end.
            int txCount = txCountBox.getSelectedIndex();
            assert txCount >= 0 && txCount <= 4;
            int rxCount = rxCountBox.getSelectedIndex();
            assert rxCount >= 0 && rxCount <= 4;
            // Spinner values are boxed Integers because every SpinnerNumberModel here was built
            // from int arguments.
            int speedIndex = speedBox.getSelectedIndex();
            assert speedIndex >= 0 && speedIndex <= 7;
            int nodeID = ((Integer) nodeIdSpinner.getValue()).intValue();
            assert nodeID >= 1 && nodeID <= 127;
            int syncDividerCount = ((Integer) syncDividerSpinner.getValue()).intValue();
            assert nodeID >= 0 && nodeID <= 255;
            int rxDividerCount = ((Integer) rxDividerSpinner.getValue()).intValue();
            assert rxDividerCount >= 0 && rxDividerCount <= 255;
            // Converts milliseconds back to the stored step count: 250 ms becomes 250/10 - 1 = 24.
            int restartDelay = ((Integer) restartDelaySpinner.getValue()).intValue() / 10 - 1;
            assert restartDelay >= 0 && restartDelay <= 255;
            int watchdogDelay = ((Integer) watchdogSpinner.getValue()).intValue() / 10 - 1;
            assert watchdogDelay >= 0 && watchdogDelay <= 255;
            // The SDO count goes into a single header byte and is taken from the list size.
            int sdoCount = sdoList.entries.size();
            assert sdoCount >= 0 && sdoCount <= 150;
            
            data[0] = (byte) 0xC3;
            // Packs the counts and the low speed bits into byte 1; for one TX PDO, one RX PDO and
            // speed 5 that is 1 | 8 | (320 & 0xC0 = 0x40) = 0x49.
            data[1] = (byte) (txCount | (rxCount << 3) | ((speedIndex << 6) & 0xC0));
            // The node ID fills bits 1-7 and speed bit 2 becomes bit 0; node 1 at speed 5 gives 2
            // | 1 = 0x03, the same header bytes as DEFAULT_CONFIG.
            data[2] = (byte) ((nodeID << 1) | (speedIndex >> 2));
            data[3] = (byte) syncDividerCount;
            data[4] = (byte) rxDividerCount;
            data[5] = (byte) restartDelay;
            data[6] = (byte) watchdogDelay;
            data[7] = (byte) sdoCount;
            
            // Each encoder writes its section at nextByte and returns the offset after it, so
            // sections must be encoded in the order the constructor reads them.
            int nextByte = 8;
            
            // txpdo's
            for(int i=0; i<txCount; i++) {
                // Only the enabled rows, 0 to txCount-1, are written, at 5 bytes each.
                nextByte = txRows[i].encode(data, nextByte);
            }
        
            // rxpdo's
            for(int i=0; i<rxCount; i++) {
                nextByte = rxRows[i].encode(data, nextByte);
            }
        
            // With assertions enabled, checks that each PDO row wrote exactly 5 bytes.
            assert nextByte == 8 + (5 * txCount) + (5 * rxCount);
        
            // sdo's
            ArrayList<ObjectDictionaryRow> rows = sdoList.entries;
            for(ObjectDictionaryRow row : rows) {
                // Each SDO row writes 4 bytes, which the following assertion checks.
                nextByte = row.encodeInto(data, nextByte);
            }
        
            assert nextByte == 8 +
                               (5 * txCount) + 
                               (5 * rxCount) + 
                               (4 * sdoCount);

            // setup actions
            ArrayList<AbstractRowPanel> setupRows = setupList.rows;
            // Set-up steps vary in length, so only the returned offset tracks where the next one
            // starts.
            for(AbstractRowPanel row : setupRows) {
                nextByte = row.encodeInto(data, nextByte);
            }

            // terminator
            data[nextByte++] = 0x1F;
            // The limit counts the 0x1F end code written just above, so a program may use at most
            // 511 bytes in total; the message reports the size as a multiple of 512 bytes.
            if(nextByte > 511) {
                throw new Exception("Program too big: " + 
                    BlockContainer.numberFormat.format(nextByte/512.0) + "  Try deleting some things.");
            }
                        
            // trim data
            byte[] resampled = new byte[nextByte];
            // Only the used bytes, up to and including the end code, are stored.
            System.arraycopy(data, 0, resampled, 0, resampled.length);
            parameter.setBytes(resampled);
        
            return true;
        } catch (Exception x) {
            // Shows the failure to the user; returning false keeps the dialog open.
            Toolbox.showError(x);
            return false;
        }
    }

    /**
     * Collects every JSpinner under root, searching nested containers depth first in component
     * order. The children of a spinner are not searched, so its editor parts are never returned. A
     * container with no spinners yields an empty list.
     */
    public static ArrayList findSpinners(Container root) {
        
        Component[] children = root.getComponents();
        ArrayList spinners = new ArrayList();
        for(int i=0; i<children.length; i++) {
            Component c = children[i];
            if(c instanceof JSpinner) {
                spinners.add(c);
            } else if (c instanceof Container) {
                spinners.addAll(findSpinners((Container) c));
            }
        }
        return spinners;
    }
    
    final static int[] DATA_OFFSETS = new int[] {    
        0, 1, 3, 4,
        8, 12, 16, 20,
    };
    final static int[] NODE_GUARD_TAG_OFFSETS = new int[] {
        0, 3,                                 
    };
    
    @SneakyThrows
    public static String describe(Parameter p) {

        StringBuffer set = new StringBuffer();                    
        byte[] b = p.getRawValue();
                            
        //
        // read configuration data
        //
        
        if(b.length != 0) {
            // A non-empty value must start with 0xC3 and hold at least the 8 header bytes.
            if( (b[0] & 0xFF) != 0xC3) {            
                throw new Exception("bad data");
            }
            if( b.length < 8) {            
                throw new Exception("runt data");
            }
            
            int txCount = (b[1] & 0x07);
            int rxCount = ((b[1] >> 3) & 0x07);
            // Same bit split as the constructor, giving an index of 0-7, so it always falls inside
            // BITRATE_NAMES.
            int speedIndex = ((b[1] >> 6) & 0x03) | ((b[2] << 2) & 0x04);
            int nodeID = ((b[2] & 0xFF) >> 1);
            int syncDividerCount =  (b[3] & 0xFF);
            int rxDividerCount = (b[4] & 0xFF);
            // Delays are turned back into milliseconds, so byte 9 becomes 100.
            int restartDelay = ((b[5] & 0xFF)+1) * 10;
            int watchdogDelay = ((b[6] & 0xFF)+1) * 10;
            int sdoCount = b[7] & 0xFF;
            
            set.append("Bitrate = ");
            set.append(BITRATE_NAMES[speedIndex]);        
            set.append("\n");
            set.append("Node ID = ");
            set.append(nodeID);
            set.append("\n");

            set.append("\n");
            set.append("Sync Divider =  ");
            set.append(syncDividerCount);
            set.append("\n");
            set.append("RXPDO Divider = ");
            set.append(rxDividerCount);
            set.append("\n");
            
            set.append("\n");
            set.append("Restart Delay = ");
            set.append(restartDelay);
            set.append("ms\n");
            set.append("Watchdog Time = ");
            set.append(watchdogDelay);
            set.append("ms\n");
            set.append("\n");
            
            // Walks the sections in stored order; nextByte moves past each byte as it is read, so
            // every section must be consumed completely for the next to be found.
            int nextByte = 8;                   
            
            for(int i=0; i<txCount; i++) {
            
                set.append("TXPDO");
                set.append(i + 1);
                set.append("\n");
                int[] ids = new int[4];
                for(int j=0; j<4; j++) {  
                    ids[j] = b[nextByte++] & 0xFF;
                }
                // The fifth byte holds four 2-bit scaler fields, field j at bits 2j and 2j+1; 0x24
                // means entry 1 uses scaler 1 and entry 2 uses scaler 2, counting from 0.
                int scalerFlags = b[nextByte++] & 0xFF;
                
                // TX lines read as mapping slot, optional scaler, then the parameter it carries,
                // for example "0 / Scaler 1 -> ...".
                for(int j=0; j<4; j++) {
                    set.append("\t");
                    set.append(j);
                    appendScaler(set, " / ", (scalerFlags >> (2 * j)) & 0x03);
                    set.append(" -> ");
                    set.append(p.device.describeParameter(ids[j]));
                    set.append("\n");                    
                }
            }
            
            for(int i=0; i<rxCount; i++) {
            
                set.append("RXPDO");
                set.append(i + 1);
                set.append("\n");
                int[] ids = new int[4];
                for(int j=0; j<4; j++) {
                    ids[j] = b[nextByte++] & 0xFF;
                }
                int scalerFlags = b[nextByte++] & 0xFF;
                // RX lines run the other way: the parameter with its optional scaler comes first,
                // and the slot number follows the arrow.
                for(int j=0; j<4; j++) {
                    set.append("\t");
                    set.append(p.device.describeParameter(ids[j]));
                    appendScaler(set, " * ", (scalerFlags >> (2 * j)) & 0x03);
                    set.append(" -> ");
                    set.append(j);
                    set.append("\n");
                    
                }
            }
                
            set.append("\n");
            set.append("SDO's\n");
            for(int i=0; i<sdoCount; i++) {
                set.append("\t");
                // The flags byte is the fourth of the SDO's 4 bytes, so it is read at nextByte + 3
                // before reading the ID byte advances nextByte.
                int flags = b[nextByte + 3] & 0xFF;
                int id = b[nextByte++] & 0xFF;
                set.append(p.device.describeParameter(id));
                set.append(" : ");
                // Reads the 2-byte index and the subindex byte, keeping only its low 4 bits;
                // afterwards nextByte is past all 4 SDO bytes.
                nextByte = appendObjectRef(b, nextByte, 0x0F, set);
                // The top 3 bits select size and scaling. For flags 0x35, 0x35 & 0xE0 = 0x20 gives
                // 16-bit, bit 4 is set so it is read/write, and the subindex is 5.
                switch(flags & 0xE0) {
                    case 0: 
                        set.append(" (8-bit, ");
                        break;
                    case 1<<5: 
                        set.append(" (16-bit, ");
                        break;
                    case 2<<5: 
                        set.append(" (32-bit, ");
                        break;
                    case 3<<5: 
                        set.append(" (16-bit, Scaler 1, ");
                        break;
                    case 4<<5: 
                        set.append(" (16-bit, Scaler 2, ");
                        break;
                    case 5<<5: 
                        set.append(" (16-bit, Scaler 3, ");
                        break;
                    case 6<<5: 
                        set.append(" (16-bit, Scaler 4, ");
                        break;
                    case 7<<5: 
                        set.append(" (16-bit, Scaler 5, ");
                        break;
                }
                set.append((flags & 0x10) == 0 ? "read-only)" : "read/write)");
                set.append("\n");
            }

            set.append("\n");
            set.append("Set Up Actions\n");
            boolean notDone = true;
            // Only a label counter: steps are numbered from 500 in the listing.
            int actionCount = 500;
            while(notDone) {
                int scalerFlags;
                int id;
                
                set.append("[");
                set.append(actionCount++);
                set.append("]\t");
                
                // The code byte is read signed, but both fields are masked: bits 0-4 choose the
                // action and bits 5-7 the PDO_NAMES index used by PDO steps. For 0x84 that is
                // action 4 with category 4, TXPDO1.
                int actionCode = b[nextByte++];
                int actionCategory = (actionCode >> 5) & 0x07;
                switch(actionCode & 0x1F) {
                case 0:
                    set.append("Set (8-bit): ");
                    // Set steps name a full object reference, with the subindex byte unmasked,
                    // followed by the value low byte first; the 16-bit value bytes 0x34, 0x12
                    // print as 0x1234.
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" <- ");
                    int value = b[nextByte++] & 0xFF;
                    set.append(String.format("0x%02X", value));
                    break;
                case 1:
                    set.append("Set (16-bit): ");
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" <- ");
                    value = (b[nextByte++] & 0xFF) | ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("0x%04X", value));
                    break;
                case 2:
                    set.append("Set (32-bit): ");
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" <- ");
                    value = (b[nextByte++] & 0xFF) | 
                            ((b[nextByte++] & 0xFF) << 8) |
                            ((b[nextByte++] & 0xFF) << 16) |
                            ((b[nextByte++] & 0xFF) << 24);
                    set.append(String.format("0x%08X", value));
                    break;
                case 4: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (1): ");
                    // Takes no operand bytes: the COB-ID is built from the PDO's base and the
                    // header node ID with bit 30 set. TXPDO1 on node 1 gives 0x40000000 | 0x180 |
                    // 1 = 0x40000181.
                    value = (1<<30) | PDO_COB_BASES[actionCategory] | nodeID;
                    set.append(String.format("0x%08X -> 0x%04X-01 (COB-ID)", 
                        value, PDO_COMM_INDEXES[actionCategory]));
                    break;
                case 5: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (2): ");
                    // One operand byte, shown as the transmission type for subindex 2 of the PDO's
                    // communication object.
                    value = b[nextByte++] & 0xFF;
                    set.append(String.format("%d -> 0x%04X-02 (transmission type)", 
                        value, PDO_COMM_INDEXES[actionCategory]));
                    break;
                case 6: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (3): ");
                    // Takes no operand bytes; it lists a zero entry count for the mapping object,
                    // and step (8) later lists a count of 4.
                    value = 0x00000000;
                    set.append(String.format("0x00000000 -> 0x%04X-00 (entry count = 0)", 
                        PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 7: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (4): ");
                    // Three operand bytes form a mapping entry in the CANopen layout: the first
                    // two land in bits 16-23 and 24-31, the third in bits 8-15, and 0x10 fills the
                    // low byte. Bytes 0x00, 0x20, 0x01 give 0x20000110.
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("0x%08X -> 0x%04X-01 (mapped object 1)", 
                        value, PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 8: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (5): ");
                    // Steps (5) to (7) decode their operands in the same way and differ only in
                    // the mapping subindex they name.
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("0x%08X -> 0x%04X-02 (mapped object 2)", 
                        value, PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 9: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (6): ");
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("0x%08X -> 0x%04X-03 (mapped object 3)", 
                        value, PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 10: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (7): ");
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("0x%08X -> 0x%04X-04 (mapped object 4)", 
                        value, PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 11: 
                    set.append("Set Up ");
                    set.append(PDO_NAMES[actionCategory]);
                    set.append(" (8): ");
                    value = 0x00000004;
                    set.append(String.format("0x00000004 -> 0x%04X-00 (entry count = 4)", 
                        PDO_MAPPING_INDEXES[actionCategory]));
                    break;
                case 12: 
                    set.append("Set Up Node Guarding (1): ");
                    // The guard time is a 16-bit operand, low byte first; the lifetime factor in
                    // the next step is a single byte.
                    value = (b[nextByte++] & 0xFF) | ((b[nextByte++] & 0xFF) << 8);
                    set.append(String.format("%d -> 0x100C-00 (guard time)", value));
                    break;
                case 13: 
                    set.append("Set Up Node Guarding (2): ");
                    value = b[nextByte++] & 0xFF;
                    set.append(String.format("%d -> 0x100D-00 (lifetime factor)", value));
                    break;
                case 16:
                    // Get steps read an object reference and then the ID of the parameter that
                    // receives the value, 4 operand bytes in all.
                    set.append("Get (8-bit): ");
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" -> ");
                    id = b[nextByte++] & 0xFF;
                    set.append(p.device.describeParameter(id));
                    break;
                case 17:
                    set.append("Get (16-bit): ");
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" -> ");
                    id = b[nextByte++] & 0xFF;
                    set.append(p.device.describeParameter(id));
                    break;
                case 18:
                    set.append("Get (32-bit): ");
                    nextByte = appendObjectRef(b, nextByte, 0xFF, set);
                    set.append(" -> ");
                    id = b[nextByte++] & 0xFF;
                    set.append(p.device.describeParameter(id));
                    break;
                // The 0x1F end code written by save() is the only case that ends the loop.
                case 31:
                    set.append("End");
                    notDone = false;
                    break;
                // Unrecognised codes are printed in hex and consume no operand bytes.
                default: 
                    set.append("Unknown 0x" + Integer.toHexString(actionCode));
                }
                
                set.append("\n");

            }
        }
        
        return set.toString();
    }    

    /**
     * Adds the separator and scaler name only for scaler values 1-3, so unscaled mappings print
     * with no suffix.
     */
    private static void appendScaler(StringBuffer set, String sep, int scaler) {
        if(scaler != 0) {
            set.append(sep);
            set.append(SCALER_NAMES[scaler]);
        }
    }

    /**
     * Appends an object referent to a buffer.
     * @return The next byte after the end of this reference.
     */
    private static int appendObjectRef(byte[] b, int nextByte, int subindexMask, StringBuffer set) {

        // The index is stored low byte first, so bytes 0x00, 0x18 give 0x1800. The mask lets SDO
        // entries drop their flag bits (0x0F), while set-up steps keep the full byte (0xFF).
        int index = (b[nextByte++] & 0xFF) | ((b[nextByte++] & 0xFF) << 8);
        int subindex = b[nextByte++] & subindexMask;
        set.append(String.format("0x%04X-%02X", index, subindex));
        return nextByte;
    }
    
    /**
     * Checks whether a set-up script references parameters of
     * an object.
     *
     * @param p A set-up script.
     * @param object An object to check.
     * @return true if the set-up script references the object.
     */
    @SneakyThrows
    public static boolean referencesObject(Parameter p, DeviceFunctionBlock object) {

        // Walks the same layout as describe(), but only tests bytes that hold parameter IDs: the
        // four IDs of every PDO, the ID byte of every SDO and the target ID of Get steps. It
        // returns true at the first ID the object owns, and false once the 0x1F end is reached
        // without a match.
        boolean result = false;
        byte[] b = p.getRawValue();
        // An empty value is not checked and references nothing.
        if(b.length != 0) {
                            
            if( (b[0] & 0xFF) != 0xC3) {            
                throw new Exception("bad data");
            }
            
            if( b.length < 8) {            
                throw new Exception("runt data");
            }
                        
            int txCount = (b[1] & 0x07);
            int rxCount = ((b[1] >> 3) & 0x07);
            int speedIndex = ((b[1] >> 6) & 0x03) | ((b[2] << 2) & 0x04);
            int nodeID = (b[2] >> 1);
            int syncDividerCount =  (b[3] & 0xFF);
            int rxDividerCount = (b[4] & 0xFF);
            int restartDelay = ((b[5] & 0xFF)+1) * 10;
            int watchdogDelay = ((b[6] & 0xFF)+1) * 10;
            int sdoCount = b[7] & 0xFF;
            
            // Each case below must skip exactly the bytes that describe() reads for the same code,
            // or the following steps would be misaligned.
            int nextByte = 8;                   
            
            for(int i=0; i<txCount; i++) {
            
                int[] ids = new int[4];
                for(int j=0; j<4; j++) {  
                    ids[j] = b[nextByte++] & 0xFF;
                }
                int scalerFlags = b[nextByte++] & 0xFF;
                
                for(int j=0; j<4; j++) {
                    if(object.ownsId(ids[j])) return true; 
                }
            }
            
            for(int i=0; i<rxCount; i++) {
            
                int[] ids = new int[4];
                for(int j=0; j<4; j++) {
                    ids[j] = b[nextByte++] & 0xFF;
                }
                int scalerFlags = b[nextByte++] & 0xFF;
                for(int j=0; j<4; j++) {
                    if(object.ownsId(ids[j])) return true;
                }
            }
                
            // Only the first of each SDO's 4 bytes is a parameter ID; the other 3, the index and
            // the subindex/flags byte, are skipped.
            for(int i=0; i<sdoCount; i++) {
                int flags = b[nextByte + 3] & 0xFF;
                if(object.ownsId(b[nextByte++] & 0xFF)) return true;
                nextByte += 3;
            }

            boolean notDone = true;
            int actionCount = 500;
            while(notDone) {
                int scalerFlags;
                int id;
                
                actionCount++;
                
                // Same split as in describe(): the low 5 bits pick the action and the high 3 bits
                // the PDO.
                int actionCode = b[nextByte++];
                int actionCategory = (actionCode >> 5) & 0x07;
                switch(actionCode & 0x1F) {
                case 0:
                    // Skips the 3-byte object reference, then reads the value byte to move past
                    // it.
                    nextByte += 3;
                    int value = b[nextByte++] & 0xFF;
                    break;
                case 1:
                    nextByte += 3;
                    value = (b[nextByte++] & 0xFF) | ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 2:
                    nextByte += 3;
                    value = (b[nextByte++] & 0xFF) | 
                            ((b[nextByte++] & 0xFF) << 8) |
                            ((b[nextByte++] & 0xFF) << 16) |
                            ((b[nextByte++] & 0xFF) << 24);
                    break;
                // Steps 4, 6 and 11 have no operand bytes, 5 and 13 one, 12 two, and 7-10 three,
                // matching describe(); none of them holds a parameter ID, so nothing is checked.
                case 4: 
                    value = (1<<30) | PDO_COB_BASES[actionCategory] | nodeID;
                    break;
                case 5: 
                    value = b[nextByte++] & 0xFF;
                    break;
                case 6: 
                    value = 0x00000000;
                    break;
                case 7: 
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 8: 
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 9: 
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 10: 
                    value = 0x00000010 |
                        ((b[nextByte++] & 0xFF) << 16) |
                        ((b[nextByte++] & 0xFF) << 24) |
                        ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 11: 
                    value = 0x00000004;
                    break;
                case 12: 
                    value = (b[nextByte++] & 0xFF) | ((b[nextByte++] & 0xFF) << 8);
                    break;
                case 13: 
                    value = b[nextByte++] & 0xFF;
                    break;
                // Get steps hold the receiving parameter's ID after a 3-byte object reference, so
                // that byte is the one tested.
                case 16:
                    nextByte += 3;
                    if(object.ownsId((b[nextByte++] & 0xFF))) return true;
                    break;
                case 17:
                    nextByte += 3;
                    if(object.ownsId((b[nextByte++] & 0xFF))) return true;
                    break;
                case 18:
                    nextByte += 3;
                    if(object.ownsId((b[nextByte++] & 0xFF))) return true;
                    break;
                // The end code stops the walk; no ID has matched by then, and result is returned
                // unchanged as false.
                case 31:
                    notDone = false;
                    break;
                }
            }
        }
        
        return result;
    }

}
