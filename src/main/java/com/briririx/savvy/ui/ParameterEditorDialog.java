/*
 * Edits, checks and summarizes a packed byte program held in one device parameter. The program has
 * a 12-byte header (flags, two 16-bit timeslice ratios, three 12-bit list start offsets and a
 * 12-bit gap value), then four lists of variable-length function entries, each ended by a byte
 * whose high nibble is 0xF. The dialog decodes the header and lists into a timeslice panel,
 * word-order buttons, a gap spinner and four BlockList tabs. On OK it re-encodes them in the order
 * setup, high, medium, low, writing each list's end offset into the header as the next list's
 * start. Static helpers walk the same layout without a dialog to list target register IDs, test
 * whether a parameter is targeted, and render the program as text.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FbeParameters;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.ParameterInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.border.LineBorder;

public class ParameterEditorDialog extends JDialog implements ActionListener {
	
	/**
	 * Maps each Parameter to its open dialog, shared by all instances. showFor reuses an entry
	 * instead of opening a second editor, and dispose removes it so the next request builds a
	 * fresh one. Lookup goes through Parameter's equals and hashCode.
	 */
	private static final HashMap windowsByParameter = new HashMap();
	
	/**
	 * Fallback the constructor uses when the stored value is null, shorter than 13 bytes or lacks
	 * the 0x31 marker in byte 1.
	 */
	private static final byte [] defaultProgram = new byte [] {0, 0x31, 0x00, (byte)0x80, 0x00, (byte)0x80, 12, 0, 12, 0, 12, 80, (byte)0xF0, (byte)0xFF};

    
    private static LineBorder frameBorder = new LineBorder(Color.GRAY, 1);

	
	Parameter parameter;
	
	/**
	 * Opens the editor for parameter, or brings an already open one to the front. The host frame
	 * is found from the mouse event, and the cast works because MouseEvent is a ComponentEvent
	 * subclass. The map entry is added only after the constructor returns, and by then the
	 * constructor has already shown the window. Any exception from building the panels is reported
	 * through Toolbox rather than thrown to the caller.
	 */
	public static void showFor(MouseEvent me, Parameter parameter) {
		try {
			ParameterEditorDialog window = (ParameterEditorDialog) windowsByParameter.get(parameter);
			if (window == null) {
				AbstractFrame hostWindow = Palette.getHostWindow((ComponentEvent) me);
				window = new ParameterEditorDialog(hostWindow, parameter);
				windowsByParameter.put(parameter, window);
			} else {
				window.toFront();
			}
		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}
	}
	
	private static final Dimension windowSize = new Dimension(900, 700);
	
	/**
	 * Builds the whole UI from the parameter's current bytes and shows it non-modally. Header
	 * decoding mirrors saveProgram: bit 0x02 of byte 0 selects big-endian, the high nibbles of
	 * bytes 7, 9 and 11 carry the gap value, and their low nibbles with bytes 6, 8 and 10 give the
	 * start of the high, medium and low lists.
	 */
	public ParameterEditorDialog(AbstractFrame parent, Parameter parameter) {
		super(parent, false);
		this.parameter = parameter;
		
		byte [] program = parameter.getRawValue();
		// The null and length tests come before program[1] is read, so an absent or short value
		// falls back to the default instead of failing.
		if (program == null || program.length < 13 || (program[1] & 0xFF) != 0x31) {
			program = defaultProgram;
		}
		
		if (Capabilities.isDebugEnabled()) System.out.println("DEBUG: Read  ModbusTCP Master program: " + Device.hexDump(program));
		
		setTitle(Toolbox.getString("TITLE_MB_TCP_MASTER_PROGAM"));
		
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		setBackground(ViewUtils.LIGHT_GRAY_ALT);

		// Time slice panel
        timeslicePanel = new TimeSlicePanel(program);
        
        // Word Order Panel        
        ButtonGroup orderGroup = new ButtonGroup();
        
        littleEndianButton = new JRadioButton(Toolbox.getString("TITLE_MB_TCP_MASTER_LITTLE_ENDIAN"));
        orderGroup.add(littleEndianButton);
        
        bigEndianButton = new JRadioButton(Toolbox.getString("TITLE_MB_TCP_MASTER_BIG_ENDIAN"));
        orderGroup.add(bigEndianButton);
        
        // Bit 0x02 of byte 0 is the word-order flag; saveProgram sets the same bit when the
        // big-endian button is selected.
        if ((program[0] & 2) != 0) {
        	bigEndianButton.setSelected(true);
        } else {
        	littleEndianButton.setSelected(true);
        }
        
        Box orderPanel = new Box(BoxLayout.X_AXIS);
        orderPanel.add(littleEndianButton);
        orderPanel.add(bigEndianButton);
        orderPanel.add(Box.createHorizontalGlue());
        
        orderPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("TITLE_MB_TCP_MASTER_WORD_ORDER")), BorderFactory.createEmptyBorder(5,5,5,5)));
        
        // Rebuilds the 12-bit gap value from three high nibbles: byte 7 gives bits 8–11, byte 9
        // bits 4–7 and byte 11 bits 0–3. For example, nibbles 1, 2 and 0xC give 0x12C, which is
        // 300.
        int maxLogicScan = ((program[7] & 0xF0) << 4) | (program[9] & 0xF0) | ((program[11] & 0xF0) >> 4);
        commsGapSpinner = new PositionSpinner(maxLogicScan);
        
        Box gapPanel = new Box(BoxLayout.X_AXIS);
        gapPanel.add(commsGapSpinner);
        gapPanel.add(Box.createHorizontalGlue());
        gapPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(Toolbox.getString("TITLE_MB_TCP_MASTER_GAP")), BorderFactory.createEmptyBorder(5,5,5,5)));
        
        
        Box topRow = new Box(BoxLayout.X_AXIS);
        
		topRow.add(gapPanel);
		topRow.add(Box.createHorizontalStrut(30));
		topRow.add(orderPanel);
		topRow.add(Box.createHorizontalGlue());
        
        Box mainParmBox = new Box(BoxLayout.Y_AXIS);
        mainParmBox.add(Box.createVerticalStrut(10));
        mainParmBox.add(timeslicePanel);
        mainParmBox.add(Box.createVerticalStrut(10));
        mainParmBox.add(topRow);
        mainParmBox.add(Box.createVerticalGlue());
        mainParmBox.add(Box.createVerticalStrut(300));
        
		// Setup block list button panel
		
		JPanel setupFBPanel = new JPanel(new BorderLayout());
        
        // The setup list always starts at offset 12, right after the header. Only its
        // AddMenuButton gets true, which sets it apart from the three priority lists.
        setupGrid = new BlockList(this, program, 12);
        JScrollPane setupScrollPane = new JScrollPane(setupGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setupScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        setupFBPanel.add(setupScrollPane, BorderLayout.CENTER);
        
        AddMenuButton setupAddMenuButton = new AddMenuButton(this, setupGrid, true);
        Box setupButtonRow = new Box(BoxLayout.X_AXIS);
        setupButtonRow.add(Box.createHorizontalGlue());
		setupButtonRow.add(Box.createRigidArea(new Dimension(100, 0)));
        setupButtonRow.add(setupAddMenuButton);
        
        setupFBPanel.add(setupButtonRow, BorderLayout.SOUTH);
        
        // P1 block list button panel
        
		JPanel p1FBPanel = new JPanel(new BorderLayout());
        
        // The high list begins where the setup list ended. Its 12-bit offset is the low nibble of
        // byte 7 over all of byte 6. For example, byte 7 = 0x10 and byte 6 = 0x20 give 32, because
        // the gap nibble is masked off.
        int p1Addr = ((program[7] & 0x0F) << 8) | program[6] & 0xFF;
        
        highPriorityGrid = new BlockList(this, program, p1Addr);
        JScrollPane p1ScrollPane = new JScrollPane(highPriorityGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		p1ScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        p1FBPanel.add(p1ScrollPane, BorderLayout.CENTER);
        
        AddMenuButton p1AddMenuButton = new AddMenuButton(this, highPriorityGrid, false);
        Box p1ButtonRow = new Box(BoxLayout.X_AXIS);
        p1ButtonRow.add(Box.createHorizontalGlue());
		p1ButtonRow.add(Box.createRigidArea(new Dimension(100, 0)));
        p1ButtonRow.add(p1AddMenuButton);
        
         p1FBPanel.add(p1ButtonRow, BorderLayout.SOUTH);
        
        // P2 block list button panel
        
		JPanel p2FBPanel = new JPanel(new BorderLayout());
        
        // Same 12-bit split for the medium list: the low nibble of byte 9 over byte 8.
        int p2Addr = ((program[9] & 0x0F) << 8) | program[8] & 0xFF;
        
        mediumPriorityGrid = new BlockList(this, program, p2Addr);
        JScrollPane p2ScrollPane = new JScrollPane(mediumPriorityGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		p2ScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        p2FBPanel.add(p2ScrollPane, BorderLayout.CENTER);
        
        AddMenuButton p2AddMenuButton = new AddMenuButton(this, mediumPriorityGrid, false);
        Box p2ButtonRow = new Box(BoxLayout.X_AXIS);
        p2ButtonRow.add(Box.createHorizontalGlue());
		p2ButtonRow.add(Box.createRigidArea(new Dimension(100, 0)));
        p2ButtonRow.add(p2AddMenuButton);
        
        p2FBPanel.add(p2ButtonRow, BorderLayout.SOUTH);
        
        // P3 block list button panel
        
		JPanel p3FBPanel = new JPanel(new BorderLayout());
        
        // Start of the low list, from byte 11's low nibble over byte 10. No header field records
        // where this list ends; its terminator marks that.
        int p3Addr = ((program[11] & 0x0F) << 8) | program[10] & 0xFF;
        
        lowPriorityGrid = new BlockList(this, program, p3Addr);
        JScrollPane p3ScrollPane = new JScrollPane(lowPriorityGrid, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		p3ScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        
        p3FBPanel.add(p3ScrollPane, BorderLayout.CENTER);
        
        AddMenuButton p3AddMenuButton = new AddMenuButton(this, lowPriorityGrid, false);
        Box p3ButtonRow = new Box(BoxLayout.X_AXIS);
        p3ButtonRow.add(Box.createHorizontalGlue());
		p3ButtonRow.add(Box.createRigidArea(new Dimension(100, 0)));
        p3ButtonRow.add(p3AddMenuButton);
        
        p3FBPanel.add(p3ButtonRow, BorderLayout.SOUTH);
        
        // Assemble the tabbed pane
        
		JTabbedPane tabs = new JTabbedPane();
		// Tab order affects only the display; saveProgram always encodes setup first, then high,
		// medium and low.
		tabs.addTab(Toolbox.getString("TITLE_TAB_MBTM_P1"), p1FBPanel);
		tabs.addTab(Toolbox.getString("TITLE_TAB_MBTM_P2"), p2FBPanel);
		tabs.addTab(Toolbox.getString("TITLE_TAB_MBTM_P3"), p3FBPanel);
		tabs.addTab(Toolbox.getString("TITLE_TAB_MBTM_SETUP"), setupFBPanel);
		tabs.addTab(Toolbox.getString("TITLE_TAB_CONFIG"), mainParmBox);
        
        // Button row
        cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
        // Both buttons share this dialog as listener, and actionPerformed tells them apart by
        // identity.
        cancelButton.addActionListener(this);
        okButton = new JButton(Toolbox.getString("BUTTON_OK"));
        okButton.addActionListener(this);
        
        Box buttons = new Box(BoxLayout.X_AXIS);
        buttons.add(Box.createHorizontalGlue());
        buttons.add(cancelButton);
        buttons.add(Box.createRigidArea(new Dimension(10, 0)));
        buttons.add(okButton);
        buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 5)); 
        
        // Put it all together
        Box mainBox = new Box(BoxLayout.Y_AXIS);
        mainBox.add(tabs);
        mainBox.add(Box.createRigidArea(new Dimension(0, 10)));
        
		mainBox.add(buttons);
        
        mainBox.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		
		add(mainBox);
		
		setMinimumSize(windowSize);
        pack();
        ViewUtils.centerOn(this, parent);
		// Shown last, after layout and centering, so the window appears at its final size and
		// position.
		setVisible(true);
	}
	
	/**
	 * Removing the map entry before the superclass dispose lets showFor open a new editor for this
	 * parameter later. The window close box also ends up here through DISPOSE_ON_CLOSE.
	 */
	public void dispose() {
		windowsByParameter.remove(parameter);
		super.dispose();
	}
	
	public void actionPerformed(ActionEvent ev) {
		Object source = ev.getSource();
		if (source == cancelButton) {
			dispose();
		} else if (source == okButton) {
			// A failed save has already been reported, so the dialog stays open with the user's
			// edits intact for correction.
			if (saveProgram()) dispose();
		}
		
	}
	
	/**
	 * Encodes every control into a new byte array and stores it on the parameter. On any error it
	 * reports the problem, returns false and leaves the parameter untouched. Each list is encoded
	 * right after the previous one, so each returned end offset becomes the next list's start in
	 * the header.
	 */
	private boolean saveProgram() {
		try {
			// Pushes text still being typed into any spinner to its model first, so values read
			// from spinner models below match what is on screen.
			for (Iterator iter = findSpinners(this).iterator(); iter.hasNext();) {
				JSpinner spinner = (JSpinner) iter.next();
				try {
					spinner.commitEdit();
				} catch (ParseException ex) {
					// an unparsable entry keeps the spinner's last valid value
				}
			}
			
			// Scratch buffer larger than the 1023-byte limit checked after encoding, so the lists
			// can be written before the total size is known. Only the used prefix is copied out.
			byte [] maxProgram = new byte[2048];
			// Byte 1 marker that the constructor, listRegisters, usesParameter and describe all
			// check.
			maxProgram[1] = 0x31;
			
			if (bigEndianButton.isSelected()) {
				maxProgram[0] = (byte) (maxProgram[0] | 2);
			}
			
			// gather timeslices
			int p2Raw = timeslicePanel.getRatioA();
			int p3Raw = timeslicePanel.getRatioB();
			
			// Builds a 3-bit mask of which priority lists hold blocks: 4 for high, 2 for medium, 1
			// for low. For example, high and low filled with medium empty gives 5.
			int numPriorities = 0;
			if (!highPriorityGrid.isEmpty()) numPriorities += 4;
			if (!mediumPriorityGrid.isEmpty()) numPriorities += 2;
			if (!lowPriorityGrid.isEmpty()) numPriorities += 1;
			
			// Forces the two ratios to agree with the mask. Bytes 2–3 split time between the high
			// list and the rest: 0 gives everything to high and 0xFFFF gives it nothing. Bytes 4–5
			// split the rest between medium and low, with 0 giving everything to medium. A split
			// with an empty side gets an extreme value. When both sides have blocks, an extreme
			// value from the panel is pulled in to 0x0300 or 0xFD00 so neither side gets zero
			// time.
			switch (numPriorities) {
			case 0: 
				// Bit 0x80 of byte 0 marks a program with no priority blocks. For such a program,
				// describe skips all four lists, setup included.
				maxProgram[0] |= 0x80;
				break;
			case 1:
				p2Raw = 0xFFFF;
				p3Raw = 0xFFFF;
			    break;
			case 2:
				p2Raw = 0xFFFF;
				p3Raw = 0;
				break;
			case 3:
				p2Raw = 0xFFFF;
				if (p3Raw == 0xFFFF) {
					// By describe's formula, 0xFD00 (64768) leaves the first side of a split 1 −
					// 64768/65535 ≈ 1.2%, and 0x0300 (768) leaves it about 98.8%.
					p3Raw = 0xFD00;
				} else if (p3Raw == 0) {
					p3Raw = 0x0300;
				}
				break;
			case 4: 
				p2Raw = 0;
				break;
			case 5:
				p3Raw = 0xFFFF;
				if (p2Raw == 0xFFFF) {
					p2Raw = 0xFD00;
				} else if (p2Raw == 0) {
					p2Raw = 0x0300;
				}
				break;
			case 6:
				p3Raw = 0;
				if (p2Raw == 0xFFFF) {
					p2Raw = 0xFD00;
				} else if (p2Raw == 0) {
					p2Raw = 0x0300;
				}
				break;
			case 7:
				if (p2Raw == 0xFFFF) {
					p2Raw = 0xFD00;
				} else if (p2Raw == 0) {
					p2Raw = 0x0300;
				}
				if (p3Raw == 0xFFFF) {
					p3Raw = 0xFD00;
				} else if (p3Raw == 0) {
					p3Raw = 0x0300;
				}
				break;
			}
			
			// Ratios are stored low byte first, so 0xFD00 becomes byte 2 = 0x00 and byte 3 = 0xFD.
			maxProgram[2]  = (byte) (p2Raw & 0xFF);
			maxProgram[3]  = (byte) ((p2Raw >> 8) & 0xFF);
			maxProgram[4]  = (byte) (p3Raw & 0xFF);
			maxProgram[5]  = (byte) ((p3Raw >> 8) & 0xFF);
			
			// collect the comms gap time
			int maxLogicScan = commsGapSpinner.getIntValue();
			
			// Encode each block grid, starting with setup, and populate the index bytes
			int startAddr = 12;
			
			// encode writes the setup list from offset 12, and its returned offset is used as the
			// high list's start.
			int endAddr = setupGrid.encode(maxProgram, startAddr);
			
			maxProgram[6]  = (byte) (endAddr & 0xFF);
			// Each of bytes 7, 9 and 11 packs a 12-bit list offset nibble with one gap nibble.
			// Here bits 8–11 of the gap go into the high nibble, so gap 300 = 0x12C puts 1 there.
			maxProgram[7]  = (byte) (((endAddr >> 8) & 0xF) | ((maxLogicScan >> 4) & 0xF0));
			
			startAddr = endAddr;
			endAddr = highPriorityGrid.encode(maxProgram, startAddr);
			
			maxProgram[8]  = (byte) (endAddr & 0xFF);
			// Bits 4–7 of the gap stay in place; for 300 this high nibble is 2.
			maxProgram[9]  = (byte) (((endAddr >> 8) & 0xF) | (maxLogicScan & 0xF0));
			
			startAddr = endAddr;
			endAddr = mediumPriorityGrid.encode(maxProgram, startAddr);
			
			maxProgram[10] = (byte) (endAddr & 0xFF);
			// Bits 0–3 of the gap shift up into the high nibble (0xC for 300). Gap bits above 11
			// are masked off, so the value must fit in 12 bits.
			maxProgram[11] = (byte) (((endAddr >> 8) & 0xF) | ((maxLogicScan << 4) & 0xF0));
			
			startAddr = endAddr;
			endAddr = lowPriorityGrid.encode(maxProgram, startAddr);
			
			// The low list's end is the total length. Anything past 1023 bytes is rejected before
			// the parameter is touched, and the size appears as endAddr/1024.0, about 1.07 for
			// 1100 bytes.
			if (endAddr > 1023) {
				throw new Exception("Program too big: " + BlockContainer.numberFormat.format(endAddr/1024.0) + "  Try deleting some things.");
			}
			
			// The stored value is trimmed to exactly endAddr bytes.
			byte [] program = new byte [endAddr];
			System.arraycopy(maxProgram, 0, program, 0, program.length);
	
			if (Capabilities.isDebugEnabled()) System.out.println("DEBUG: Wrote ModbusTCP Master program: " + Device.hexDump(program));

			// Reached only when every step above succeeded, so any failure leaves the old value in
			// place.
			parameter.setData(program);
			return true;
		} catch (Exception ex) {
			Toolbox.reportException(ex);
		}
		return false;

	}
	
	/**
	 * Controls are kept as fields so saveProgram and actionPerformed can read them after the
	 * constructor returns.
	 */
	private TimeSlicePanel timeslicePanel;
	private JRadioButton littleEndianButton;
	private JRadioButton bigEndianButton;
	private PositionSpinner commsGapSpinner;
    /**
     * One BlockList per program section, each built from the offset the header gives for it.
     */
    private BlockList setupGrid;
    private BlockList highPriorityGrid;
    private BlockList mediumPriorityGrid;
    private BlockList lowPriorityGrid;
	private JButton cancelButton;
	private JButton okButton;

	/**
	 * Depth-first search of a component tree that returns spinners in the order their containers
	 * list them. A JSpinner is not searched inside, so its own parts are never returned. A
	 * container with no children gives an empty list.
	 */
	public static ArrayList findSpinners(Container container) {
		Component [] components = container.getComponents();
		ArrayList result = new ArrayList();
		for (int i = 0; i < components.length; i++) {
			Component component = components[i];
			if (component instanceof JSpinner) {
				result.add((JSpinner) component);
			} else if (component instanceof Container) {
				result.addAll(findSpinners((Container) component));
			}
		}
		
		return result;
	}

	/**
	 * Creates the row editor for a function chosen by its localized display name, comparing with
	 * equals against the names loaded below. A name that matches none returns null, which callers
	 * must handle.
	 */
	InstructionBlock createFunction(String fName) {
	
		if (writeCoilName.equals(fName)) {
			return new RegisterPanel(this);
		} else if (writeHregName.equals(fName)) {
			return new ModbusShortReadRowPanel(this);
		} else if (readHregsName.equals(fName)){
			return new Function32Row(this);
		} else if (writeHregsName.equals(fName)){
			return new ModbusRegisterRowPanel(this);
		} else if (readIregsName.equals(fName)){
			return new Function48Row(this);
		} else if (setupHregName.equals(fName)){
			return new ModeWordPanel(this);
		} else if (setupCoilName.equals(fName)){
			return new BoolWordPanel(this);
		} else if (readCoilsName.equals(fName)) {
			return new Function96Row(this);
		} else if (writeCoilsName.equals(fName)) {
			return new TimerPanel(this);
		} else if (readDiscreteName.equals(fName)){
			return new Function98Row(this);
		} else if (readFloatName.equals(fName)){
			return new Function112Row(this);
		} else if (readS32AsFloatName.equals(fName)){
			return new Function114Row(this);
		} else if (readU32AsFloatName.equals(fName)){
			return new Function116Row(this);
		} else if (writeFloatName.equals(fName)){
			return new ModbusReadRowPanel(this);				
		} else if (writeFloatAsS32Name.equals(fName)){
			return new ModbusWriteRowPanel(this);
		} else if (writeFloatAsU32Name.equals(fName)){
			return new ModbusWriteCountRowPanel(this);
		} else if (setupFloatName.equals(fName)){
			return new FloatWordPanel(this);
		}
			
		return null;
	}

	 
    /**
     * True when the device's second firmware record reports a version of at least 8490. It reads
     * through parameter.device, so the edited parameter must belong to a device.
     */
    public boolean isSupported(){
		return parameter.device.getFirmware2().getVersion() >= 8490;
    }
    
	/**
	 * Lists every device register that the program stored at offset 12 of the function block
	 * refers to, as 4096 plus the 12-bit address. Empty data, or a program not read yet, gives an
	 * empty list. Bad data is rethrown unchecked, even though the method declares no exceptions.
	 */
	public static ArrayList listRegisters(Parameter mbParameter){
		try {
			// The program is fetched as the parameter at the block's base ID plus 12, obtained
			// through addParameter with the block type's info for slot 12, not from mbParameter's
			// own raw value.
			FunctionBlock fb = mbParameter.group;
			BlockContainer container = mbParameter.getDevice().getProgram();
			ParameterInfo info = FbeParameters.getParameterInfo(fb.blockType.id, 12, container);
			byte[] program = container.getDevice().getParameterMap().addParameter(fb.getBaseId()+12, fb, info).getRawValue();
			ArrayList registers = new ArrayList();
			if(program != null && program.length != 0){
				if((program[1] & 0xFF) != 0x31)
					throw new Exception("bad data");
				if(program.length < 13)
					throw new Exception("runt data");
					
	            // Scans the setup list from offset 12, then each priority list from its header
	            // start. Results are appended without removing duplicates, so an ID targeted twice
	            // appears twice.
	            collectRegisters(program, 12, registers);
	            
				int p1Start = ((program[7]  & 0x0F) << 8) | program[6] & 0xFF;
				int p2Start = ((program[9]  & 0x0F) << 8) | program[8] & 0xFF;
	 			int p3Start = ((program[11] & 0x0F) << 8) | program[10] & 0xFF;
	            
	            collectRegisters(program, p1Start, registers);
	            collectRegisters(program, p2Start, registers);
	            collectRegisters(program, p3Start, registers);
			}
			
			return registers;
		} catch (Throwable caught) {
			// sneakyThrow never returns; the throw keyword only tells the compiler the method
			// cannot fall through.
			throw sneakyThrow(caught);
		}
	}

    /**
     * Walks one list from startAddr to its 0xF terminator, stepping by each function's fixed
     * length, and appends 4096 plus each read target's 12-bit address. Only these forms give
     * targets: 0x20 with bit 0x08 clear, 0x30 always, and 0x60 and 0x70 with bit 0x01 clear. The
     * other forms only advance i. An unknown high nibble throws, and only the terminator stops the
     * walk.
     */
    private static void collectRegisters(byte[] program, int startAddr, ArrayList aggregator) {
        boolean p = true;
        int i = startAddr;
        while (p){
            int regQty = 1;
            int firstRegister = -1;
            // the high nibble of the first byte selects the function; each case skips the function's length
            switch (program[i]&0xF0){
                case 0x00:
                    i+=4;
                break;    
                case 0x10:
                    i+=4;
                break;
                case 0x20:
		            if((program[i] & 0x08) == 0){
		                // Count is 7 bits: the low three bits of the opcode byte over the high
		                // nibble of byte 1. For example, bytes 0x21 0x35 0x10 give (1<<4)|3 = 19
		                // registers from 0x510 = 1296, listed as IDs 5392 through 5410.
		                regQty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		                firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    }
                    i+=5;
                break;
                case 0x30:
		            regQty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		            firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    i+=5;
                break;    
                case 0x40:
                    i+=5;
                break;    
                case 0x50:
                    i+=3;
                break;    
                case 0x60:
		            if((program[i] & 0x01) == 0){
		                // Coil and discrete forms carry a 12-bit count, all of byte 1 over the
		                // high nibble of byte 2. The 12-bit address is byte 2's low nibble over
		                // byte 3.
		                regQty = ((program[i+1]& 0xFF) << 4) | ((program[i+2]&0xF0) >> 4);
		                firstRegister = ((program[i+2] & 0x0F ) << 8) | program[i+3] &0xFF;
                    }
                    i+=6;
                break;    
                case 0x70:
		            if((program[i] & 0x01) == 0){
		                // Each float takes two consecutive IDs, so count field n covers 2×(n+1)
		                // IDs; n = 3 gives 8.
		                regQty = 2*(1 + ((program[i+1]&0xF0) >> 4));
		                firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    }
                    i+=5;
                break;    
                case 0x80:
                    i+=7;
                break;
                case 0xF0:
                    p = false;
                break; 
                default:
                    throw new IllegalArgumentException("function invalid: " + Integer.toHexString(program[i]&0xFF));
            }

			// -1 marks an entry with no targets. A target at address 0 is also left out, because
			// only positive addresses pass this test.
			if (firstRegister > 0) {
				for (int ii = 0; ii < regQty; ii++) {
					aggregator.add(Integer.valueOf(firstRegister + 4096 + ii));
				}
			}
			
		}
			
	}
	
	
	/**
	 * Tells whether any read function in the program stored for fb targets parameter's ID. It
	 * checks the setup list, then the three priority lists, and stops at the first hit. A null or
	 * empty program gives false.
	 */
	public static boolean usesParameter(Parameter parameter, BlockContainer container, FunctionBlock fb) {
		try {
			ParameterInfo info = FbeParameters.getParameterInfo(fb.blockType.id, 12, container);
			byte[] program = container.getDevice().getParameterMap().addParameter(fb.getBaseId()+12, fb, info).getRawValue();
			if(program != null && program.length != 0){
				if((program[1] & 0xFF) != 0x31)
					throw new Exception("bad data");
				if(program.length < 13)
					throw new Exception("runt data");
					
	            if (coversRegister(program, 12, parameter.id)) return true;
	            
				int p1Start = ((program[7]  & 0x0F) << 8) | program[6] & 0xFF;
				int p2Start = ((program[9]  & 0x0F) << 8) | program[8] & 0xFF;
	 			int p3Start = ((program[11] & 0x0F) << 8) | program[10] & 0xFF;
	            
	            if (coversRegister(program, p1Start, parameter.id)) return true;

	            if (coversRegister(program, p2Start, parameter.id)) return true;
	            
	            if (coversRegister(program, p3Start, parameter.id)) return true;
			}
			
			return false;
		} catch (Throwable caught) {
			throw sneakyThrow(caught);
		}
	}
	
    /**
     * Same walk as collectRegisters, but it tests register against each entry's range instead of
     * collecting. The device ID is first turned back into a 12-bit address. For example, ID 5400
     * becomes 1304, which an entry at 1296 with count 19 covers, since 1296 ≤ 1304 < 1315.
     */
    private static boolean coversRegister(byte[] program, int startAddr, int register) {
        register -= 4096;
    	boolean p = true;
        int i = startAddr;
        while (p){
            int qty = 1;
            int firstRegister = -1;
            // the high nibble of the first byte selects the function; each case skips the function's length
            switch (program[i]&0xF0){
                case 0x00:
                    i+=4;
                break;    
                case 0x10:
                    i+=4;
                break;
                case 0x20:
		            if((program[i] & 0x08) == 0){
		                qty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		                firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    }
                    i+=5;
                break;
                case 0x30:
		            qty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		            firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    i+=5;
                break;    
                case 0x40:
                    i+=5;
                break;    
                case 0x50:
                    i+=3;
                break;    
                case 0x60:
		            if((program[i] & 0x01) == 0){
		                qty = ((program[i+1]& 0xFF) << 4) | ((program[i+2]&0xF0) >> 4);
		                firstRegister = ((program[i+2] & 0x0F ) << 8) | program[i+3] &0xFF;
                    }
                    i+=6;
                break;    
                case 0x70:
		            if((program[i] & 0x01) == 0){
		                qty = 2*(1 + ((program[i+1]&0xF0) >> 4));
		                firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
                    }
                    i+=5;
                break;    
                case 0x80:
                    i+=7;
                break;
                case 0xF0:
                    p = false;
                break; 
                default:
                    throw new IllegalArgumentException("function invalid: " + Integer.toHexString(program[i]&0xFF));
            }
            
			if (register >= firstRegister && register < firstRegister + qty) return true;
			
		}
		
		return false;
	}


	
	/**
	 * Renders the header and every list as indented text; a null or empty value gives an empty
	 * string. Shares are derived: with bytes 2–3 and 4–5 both 0x8000, high gets 1 − 32768/65535 ≈
	 * 50%, medium about 0.5 × 0.5 ≈ 25% and low the remaining ≈ 25%.
	 */
	public static String describe(Parameter parameter) {
		try {
			StringBuffer desc = new StringBuffer();
			byte [] program = parameter.getRawValue();
			if(program != null && program.length != 0){
				if((program[1] & 0xFF) != 0x31)
					throw new Exception("bad data");
				if(program.length < 13)
					throw new Exception("runt data");
					
				boolean isBigEndian = (program[0] & 0x02) != 0;
				boolean isEmpty = (program[0] & 0x80) != 0;
				double p3ts = 1.0 - (((program[3] & 0xFF) << 8 | program[2] & 0xFF) / 65535.0);
				double p2ts = 1.0 - (((program[5] & 0xFF) << 8 | program[4] & 0xFF) / 65535.0);
				int p1Start = ((program[7] & 0x0F) << 8) | program[6] & 0xFF;
				int p2Start = ((program[9] & 0x0F) << 8) | program[8] & 0xFF;
				int p3Start = ((program[11] & 0x0F) << 8) | program[10] & 0xFF;
				// Same 12-bit gap rebuild as the constructor; the value is printed with an ms
				// suffix.
				int gapTime = ((program[7]  & 0xF0) << 4) | (program[9]  & 0xF0) | ((program[11] & 0xF0) >> 4);
				
				desc.append("High priority timeslice   : ");
				desc.append(TimeSlicePanel.percentFormat.format(p3ts));
				desc.append("\n");
				
				desc.append("Medium priority timeslice : ");
				desc.append(TimeSlicePanel.percentFormat.format((1-p3ts) * p2ts));
				desc.append("\n");
				
				desc.append("Low priority timeslice    : ");
				desc.append(TimeSlicePanel.percentFormat.format((1-p3ts) * (1 - p2ts)));
				desc.append("\n");
				
				desc.append("Comms Gap Time : ");
				desc.append(gapTime);
				desc.append(" ms\n");
								
				desc.append("Word Order : ");
				desc.append(isBigEndian ? "Big Endian\n" : "Little Endian\n");
				
				if (isEmpty) {
					desc.append("[No Functions]\n");
				} else {
					desc.append("\nSetup Functions\n");
					describeFunctions(parameter, 12, program, desc);
					
					desc.append("\nHigh Priority Functions\n");
					describeFunctions(parameter, p1Start, program, desc);
					
					desc.append("\nMedium Priority Functions\n");
					describeFunctions(parameter, p2Start, program, desc);
					
					desc.append("\nLow Priority Functions\n");
					describeFunctions(parameter, p3Start, program, desc);
					
				}
			}
			
			return desc.toString();
		} catch (Throwable caught) {
			throw sneakyThrow(caught);
		}
	}
	
    /**
     * Appends one heading per function and one line per mapped value, in program order, until the
     * terminator, which adds a blank line. Device IDs are shown as 4096 plus the 12-bit address
     * and checked through appendParameterRef. Modbus addresses are printed plus one. An unknown
     * high nibble, or an unknown subtype under 0x40 or 0x60, throws.
     */
    private static void describeFunctions(Parameter parameter, int startAddr, byte[] program, StringBuffer desc) {
        
    	boolean p = true;
        int i = startAddr;
        while (p){
            switch (program[i]&0xF0){
                case 0x00: {
		            // Single-value forms hold a 12-bit device address (opcode low nibble over byte
		            // 1), then a big-endian 16-bit Modbus address in bytes 2–3.
		            int addr = ((program[i] & 0x0F ) << 8) | (program[i+1]&0xFF);
		            int param = ((program[i+2] & 0xFF) << 8) | (program[i+3]&0xFF);
		            desc.append("\tWrite Coil\n");
		            desc.append("\t\t");
		            appendParameterRef(parameter.device, addr + 4096, false, desc);
		            desc.append(" -> ");
		            desc.append(" Modbus ");
		            desc.append(param + 1);
		            desc.append("\n");
                    i+=4;
                }
                break;    
                case 0x10: {
		            int addr = ((program[i] & 0x0F ) << 8) | (program[i+1]&0xFF);
		            int param = ((program[i+2] & 0xFF) << 8) | (program[i+3]&0xFF);
		            desc.append("\tWrite Holding Register\n");
		            desc.append("\t\t");
		            appendParameterRef(parameter.device, addr + 4096, false, desc);
		            desc.append(" -> ");
		            desc.append(" Modbus ");
		            desc.append(param + 1);
		            desc.append("\n");
                    i+=4;
                }
                break;
                case 0x20: {
		            int qty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		            int firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
		            int start = ((program[i+3] & 0xFF) << 8) | program[i+4] &0xFF;
		            // Bit 0x08 of the opcode sets the direction. Clear reads Modbus into device
		            // IDs, which must then be writable; set writes device IDs out.
		            if((program[i] & 0x08) == 0){
		                desc.append("\tRead Holding Registers\n");
			            for (int ii = 0; ii < qty; ii++) {
				            desc.append("\t\tModbus ");
				            desc.append(start + ii + 1);
				            desc.append(" -> ");
				            appendParameterRef(parameter.device, firstRegister + ii + 4096, true, desc);
				            desc.append("\n");
			            }
                    } else {
            		    desc.append("\tWrite Holding Registers\n");
			            for (int ii = 0; ii < qty; ii++) {
				            desc.append("\t\t");
				            appendParameterRef(parameter.device, firstRegister + ii + 4096, false, desc);
				            desc.append(" -> ");
				            desc.append(" Modbus ");
				            desc.append(start + ii + 1);
				            desc.append("\n");
			            }
            		}
                    i+=5;
                }
                break;
                case 0x30: {
		            int qty = ((program[i]& 0x07) << 4) | ((program[i+1]&0xF0) >> 4);
		            int firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
		            int start = ((program[i+3] & 0xFF) << 8) | program[i+4] &0xFF;
		            desc.append("\tRead Input Registers\n");
			        for (int ii = 0; ii < qty; ii++) {
				        desc.append("\t\tModbus ");
				        desc.append(start + ii + 1);
				        desc.append(" -> ");
				        appendParameterRef(parameter.device, firstRegister + ii + 4096, true, desc);
				        desc.append("\n");
			        }
                    i+=5;
                }
                break;    
                case 0x40: {
		            int type = program[i] & 0x0F;
		            int val = ((program[i+1] & 0xFF) << 8) | program[i+2] & 0xFF;
		            int start = ((program[i+3] & 0xFF) << 8) | program[i+4] &0xFF;
		            desc.append("\tSetup Holding Register\n");
		            desc.append("\t\t");
		            switch(type){
		            	case 0:
		            	    // Type 0 treats the 16-bit value as signed, so 0xFFFF (65535) prints
		            	    // as -1. Type 1 prints it unsigned and type 2 as upper-case hex.
		            	    if (val > 32767) val = val - 65536;
		            	    desc.append(val);
		            	break;
		            	case 1:
		            	    desc.append(val);
		            	break;
		            	case 2:
		            	    desc.append("0x");
		            	    desc.append(Integer.toHexString(val).toUpperCase());
		            	break;
		            	default:
		            	    throw new IllegalArgumentException("type invalid: " + type);
		            }
		            desc.append(" -> ");
		            desc.append("Modbus ");
		            desc.append(start + 1);
		            desc.append("\n");
                    i+=5;
                }
                break;    
                case 0x50: {
		            // The coil state is bit 0 of the opcode byte itself, which is why this form
		            // takes only 3 bytes.
		            int val = program[i] & 0x01;
		            int start =((program[i+1] & 0xFF) << 8) | program[i+2] & 0xFF;
                    desc.append("\tSetup Coil\n");
                    desc.append("\t\t");
                    desc.append(val==0 ? "OFF" : "ON");
                    desc.append(" -> ");
                    desc.append("Modbus ");
                    desc.append(start + 1);
                    desc.append("\n");
                    i+=3;
                }
                break;    
                case 0x60: {
		            int qty = ((program[i+1] & 0xFF)<< 4) | ((program[i+2]&0xF0) >> 4);
		            int firstRegister = ((program[i+2] & 0x0F ) << 8) | program[i+3] &0xFF;
		            int start = ((program[i+4] & 0xFF) << 8) | program[i+5] &0xFF;
		            // The low nibble selects coil read, coil write or discrete read. Only the
		            // write case passes false and so skips the writability check.
		            switch(program[i]&0x0F){
		            	case 0:
        		            //read coil
    		                desc.append("\tRead Coils\n");
		            	    for (int ii = 0; ii < qty; ii++) {
		            		    desc.append("\t\tModbus ");
		            		    desc.append(start + ii + 1);
		            		    desc.append(" -> ");
		            		    appendParameterRef(parameter.device, firstRegister + ii + 4096, true, desc);
		            		    desc.append("\n");
		            	    }
		            	break;
		            	case 1:
		            	    //write coils
    		                desc.append("\tWrite Coils\n");
		            	    for (int ii = 0; ii < qty; ii++) {
		            		    desc.append("\t\t");
		            		    appendParameterRef(parameter.device, firstRegister + ii + 4096, false, desc);
		            		    desc.append(" -> ");
		            		    desc.append(" Modbus ");
		            		    desc.append(start + ii + 1);
		            		    desc.append("\n");
		            	    }
		            	break;
		            	case 2:
		            	    //read discrete inputs
    		                desc.append("\tRead Discrete Inputs\n");
		            	    for (int ii = 0; ii < qty; ii++) {
		            		    desc.append("\t\tModbus ");
		            		    desc.append(start + ii + 1);
		            		    desc.append(" -> ");
		            		    appendParameterRef(parameter.device, firstRegister + ii + 4096, true, desc);
		            		    desc.append("\n");
		            	    }
		            	break;
		            	default:
		            	    throw new IllegalArgumentException("function invalid: " + Integer.toHexString(program[i]&0xFF));
		            }
                    i+=6;
                }
                break;    
                case 0x70: {
		            // Count field n gives n+1 floats, at most 16. Device IDs step by 2 per float,
		            // while the printed Modbus number steps by 1.
		            int qty = 1 +((program[i+1]&0xF0) >> 4);
		            int firstRegister = ((program[i+1] & 0x0F ) << 8) | program[i+2] &0xFF;
		            int start = ((program[i+3] & 0xFF) << 8) | program[i+4] &0xFF;
		            if((program[i] & 0x01) == 0){
		                // Bits 0x06 select the conversion: 0x02 means SINT32, 0x04 means UINT32,
		                // anything else a plain float.
		                if((program[i] & 0x06) == 0x02) desc.append("\tRead SINT32 as Float\n");
		                else if((program[i] & 0x06) == 0x04) desc.append("\tRead UINT32 as Float\n");
		                else desc.append("\tRead Float\n");
			            for (int ii = 0; ii < qty; ii++) {
				            desc.append("\t\tModbus ");
				            desc.append(start + ii + 1);
				            desc.append(" -> ");
				            appendParameterRef(parameter.device, firstRegister + 2*ii + 4096, true, desc);
				            desc.append("\n");
			            }
                    } else {
		                if((program[i] & 0x06) == 0x02) desc.append("\tWrite Float as SINT32\n");
		                else if((program[i] & 0x06) == 0x04) desc.append("\tWrite Float as UINT32\n");
		                else desc.append("\tWrite Float\n");
			            for (int ii = 0; ii < qty; ii++) {
				            desc.append("\t\t");
				            appendParameterRef(parameter.device, firstRegister + 2*ii + 4096, false, desc);
				            desc.append(" -> ");
				            desc.append(" Modbus ");
				            desc.append(start + ii + 1);
				            desc.append("\n");
			            }            		    
            		}
                    i+=5;
                }
                break;    
                case 0x80: {
		            // Bytes 1–4 form a big-endian IEEE 754 float, so 3F 80 00 00 gives 1.0; bytes
		            // 5–6 hold the Modbus address.
		            float val = Float.intBitsToFloat(((program[i+1] & 0xFF) << 24) | ((program[i+2] & 0xFF) << 16) | ((program[i+3] & 0xFF) << 8) | (program[i+4] & 0xFF));
		            int start = ((program[i+5] & 0xFF) << 8) | program[i+6] & 0xFF;
		            desc.append("\tSetup Floating Point\n");
		            desc.append("\t\t");
		            desc.append(val);
		            desc.append(" -> ");
				    desc.append("Modbus ");
				    desc.append(start + 1);
				    desc.append("\n");
                    i+=7;
                }
                break;
                case 0xF0:
                    desc.append("\n");
                    p = false;
                break; 
                default:
                    throw new IllegalArgumentException("function invalid: " + Integer.toHexString(program[i]&0xFF));
            }
			
		}
			
	}
	
	/**
	 * Appends the referenced parameter, or its ID with a warning. Tests run in order: missing,
	 * then unreadable, then not writable, the last only when check is set. Callers pass true for
	 * read directions, where the device parameter is the destination.
	 */
	private static void appendParameterRef(Device device, int parameterID, boolean check, StringBuffer desc) {
		Parameter refParm = device.getParameter(parameterID);
		if (refParm == null) {
			desc.append(parameterID);
			desc.append("\u26A0 <Parameter does not exist>");
		} else if ( !(refParm.info.access.canRead(refParm))) {
			desc.append(parameterID);
			desc.append("\u26A0 <Parameter is not accessible>");
		} else if (check && !refParm.isWritable()) {
			desc.append(parameterID);
			desc.append("\u26A0 <Parameter is not writable>");
		} else {
			desc.append(refParm);
		}
	}

	public static void apply(Parameter parm, HashMap nameMap) {
		
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates unchanged.
		// Callers infer T as RuntimeException, which needs no throws clause.
		throw (T) thrown;
	}
	
	/**
	 * Localized names resolved once at class load. createFunction matches these exact strings, so
	 * callers must pass the same text.
	 */
	static final String
		writeCoilName = Toolbox.getString("FUNC_NAME_WRITE_COIL"),
		writeHregName = Toolbox.getString("FUNC_NAME_WRITE_HREG"),
		readHregsName = Toolbox.getString("FUNC_NAME_READ_HREGS"),
		writeHregsName = Toolbox.getString("FUNC_NAME_WRITE_HREGS"),
		
		readIregsName = Toolbox.getString("FUNC_NAME_READ_IREGS"),

		setupHregName = Toolbox.getString("FUNC_NAME_SETUP_HREG"),
		setupCoilName = Toolbox.getString("FUNC_NAME_SETUP_COIL"),
		
		readCoilsName = Toolbox.getString("FUNC_NAME_READ_COILS"),
		writeCoilsName = Toolbox.getString("FUNC_NAME_WRITE_COILS"),
		readDiscreteName = Toolbox.getString("FUNC_NAME_READ_DIS"),
		
		writeFloatName = Toolbox.getString("FUNC_NAME_WRITE_FLOAT"),
		writeFloatAsS32Name = Toolbox.getString("FUNC_NAME_WRITE_FLOAT_AS_S32"),
		writeFloatAsU32Name = Toolbox.getString("FUNC_NAME_WRITE_FLOAT_AS_U32"),
		readFloatName = Toolbox.getString("FUNC_NAME_READ_FLOAT"),
		readS32AsFloatName = Toolbox.getString("FUNC_NAME_READ_S32_AS_FLOAT"),
		readU32AsFloatName = Toolbox.getString("FUNC_NAME_READ_U32_AS_FLOAT"),
		
		setupFloatName = Toolbox.getString("FUNC_NAME_SETUP_FLOAT");
	
	/**
	 * Loaded once at class initialization and shared by all dialogs.
	 */
	static Icon infoIcon = Toolbox.getIcon("MbTm/info.png");
	static Icon warnIcon = Toolbox.getIcon("MbTm/warn.png");
	
}
