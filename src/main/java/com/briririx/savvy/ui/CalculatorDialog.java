/*
 * Runs a modal editor for a parameter's calculator function block, a byte sequence in which each
 * byte is one stack operation. The constructor reads the bytes from the device into a
 * ByteListModel, shown in a single-selection reorderable list beside a PresetTabs panel and
 * toggle, delete, cancel and OK buttons. Toggle and delete act on the selected row, addOperation
 * inserts after it, and OK writes the model's bytes back with writeRaw. Decoding matches a byte's
 * low 7 bits against OPERATIONS and treats any higher bit as a star flag. describeOp names push
 * and pop operations after device parameters found at offsets from the block's own id, and
 * disassemble applies the same decoding to produce text without opening the dialog.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog for editing a calculator function block.
 * 
 * <p/><code>parameter</code> is the parameter used to show and edit the 
 *     function
 * <p/><code>OPERATIONS</code> are the ops and their value
 * <p/>Value consists of op code in low-order 7 bits. Any higher bit marks
 *     the op as starred.
 */
public class CalculatorDialog
	extends JDialog
	implements ActionListener, ListSelectionListener {
  
  
  /**
   * One shared gray border, drawn around the column that holds the list and toolbar.
   */
  private static LineBorder frameBorder = new LineBorder(Color.GRAY,1);

	
	/**
	 * The parameter whose calculatorFB script is being edited.
	 */
	Parameter parameter;
	
	/**
	 * The model for the list control, holding the ops.
	 */
	private ByteListModel model;
	
	private JList opList;
	private PresetTabs sidePanel;
	/**
	 * Toggle and delete act only on the selected row and are disabled whenever no row is selected.
	 */
	private JButton toggleButton;
	private JButton deleteButton;
	private JButton cancelButton;
	private JButton okButton;
	
	/**
	 * This is the order in which decodeOpCode searches. The values skip ranges such as 8 to 15, 20
	 * to 31 and 55 to 63, so a byte whose low 7 bits fall in a gap fails to decode. The largest
	 * value, 123, fits in 7 bits, so the star bit never overlaps an op code.
	 */
	static final PresetEntry[] OPERATIONS = {
		new PresetEntry(0,"Push Input 0","pushes Input 0 onto the stack"),
		new PresetEntry(1,"Push Input 1","pushes Input 1 onto the stack"),
		new PresetEntry(2,"Push Input 2","pushes Input 2 onto the stack"),
		new PresetEntry(3,"Push Input 3","pushes Input 3 onto the stack"),
		new PresetEntry(4,"Push Input 4","pushes Input 4 onto the stack"),
		new PresetEntry(5,"Push Input 5","pushes Input 5 onto the stack"),
		new PresetEntry(6,"Push Input 6","pushes Input 6 onto the stack"),
		new PresetEntry(7,"Push Input 7","pushes Input 7 onto the stack"),
		new PresetEntry(16,"Push Output 0","pushes Output 0 onto the stack"),
		new PresetEntry(17,"Push Output 1","pushes Output 1 onto the stack"),
		new PresetEntry(18,"Push Output 2","pushes Output 2 onto the stack"),
		new PresetEntry(19,"Push Output 3","pushes Output 3 onto the stack"),
		new PresetEntry(32,"Pop to Output 0","pops stack to Output 0"),
		new PresetEntry(33,"Pop to Output 1","pops stack to Output 1"),
		new PresetEntry(34,"Pop to Output 2","pops stack to Output 2"),
		new PresetEntry(35,"Pop to Output 3","pops stack to Output 3"),
		new PresetEntry(36,"Push Inputs 0 & 1 as Float",
				"combines input 0 and 1 as a float and pushes it onto the stack"),
		new PresetEntry(37,"Push Inputs 2 & 3 as Float",
				"combines input 2 and 3 as a float and pushes it onto the stack"),
		new PresetEntry(38,"Push Inputs 4 & 5 as Float",
		"combines input 4 and 5 as a float and pushes it onto the stack"),
		new PresetEntry(39,"Push Inputs 6 & 7 as Float",
		"combines input 6 and 7 as a float and pushes it onto the stack"),
		new PresetEntry(40,"Pop as Float to Outputs 0 & 1","pops stack and splits the float to outputs 0 and 1"),
		new PresetEntry(41,"Pop as Float to Outputs 2 & 3","pops stack and splits the float to outputs 2 and 3"),
		new PresetEntry(42,"Push Inputs 0 & 1 as INT32",
				"combines input 0 and 1 as an INT32 and pushes it onto the stack"),
		new PresetEntry(43,"Push Inputs 2 & 3 as INT32",
				"combines input 2 and 3 as an INT32 and pushes it onto the stack"),
		new PresetEntry(44,"Push Inputs 4 & 5 as INT32",
		"combines input 4 and 5 as an INT32 and pushes it onto the stack"),
		new PresetEntry(45,"Push Inputs 6 & 7 as INT32",
		"combines input 6 and 7 as an INT32 and pushes it onto the stack"),
		new PresetEntry(46,"Pop as INT32 to Outputs 0 & 1","pops stack and splits the INT32 to outputs 0 and 1"),
		new PresetEntry(47,"Pop as INT32 to Outputs 2 & 3","pops stack and splits the INT32 to outputs 2 and 3"),
		new PresetEntry(48,"Drop","pop stack and discard"),
		new PresetEntry(49,"Swap","swap top two stack entries"),
		new PresetEntry(50,"Drop 2nd","pop next-on-stack and discard"),
		new PresetEntry(51,"Duplicate","push a copy of the top-of-stack"),
		new PresetEntry(52,"Dup Down","push a copy of the top-of-stack below next-on-stack"),
		new PresetEntry(53,"Rotate Down","rotate the top three items in the stack down"),
		new PresetEntry(54,"Rotate Up","rotate the top three items in the stack up"),
		new PresetEntry(64,"Add","adds the top-of-stack to the next-on-stack"),
		new PresetEntry(65,"Subtract","subtracts the top-of-stack from the next-on-stack"),
		new PresetEntry(66,"Multiply","multiplies the top-of-stack with the next-on-stack"),
		new PresetEntry(67,"Divide","divides the next-on-stack by the top-of-stack"),
		new PresetEntry(68,"Remainder","remainder from dividing the next-on-stack by the top-of-stack"),
		new PresetEntry(69,"Negate","negates the top-of-stack"),
		new PresetEntry(70,"Absolute","absolute value of the top-of-stack"),
		new PresetEntry(71,"Reciprocal","one divided by the top-of-stack"),
		new PresetEntry(72,"sign","pushes the sign of the top-of-stack"),
		new PresetEntry(73,"round","rounds the top-of-stack to the nearest integer"),
		new PresetEntry(74,"floor","rounds the top-of-stack to the nearest integer less than or equal"),
		new PresetEntry(75,"ceiling","rounds the top-of-stack to the nearest integer greater than or equal"),
		new PresetEntry(76,"e","pushes the constant e (2.718...)"),
		new PresetEntry(77,"log","natural logarithm of the top-of-stack"),
		new PresetEntry(78,"exp","natural exponential of the top-of-stack"),
		new PresetEntry(79,"log10","base 10 logarithm of the top-of-stack"),
		new PresetEntry(80,"10x","10 raised to the power of the top-of-stack"),
		new PresetEntry(81,"pi","pushes the constant pi (3.142...)"),
		new PresetEntry(82,"sin","sine of the top-of-stack"),
		new PresetEntry(83,"cos","cosine of the top-of-stack"),
		new PresetEntry(84,"tan","tangent of the top-of-stack"),
		new PresetEntry(85,"asin","arc sine of the top-of-stack"),
		new PresetEntry(86,"acos","arc cosine of the top-of-stack"),
		new PresetEntry(87,"atan","arc tangent of the top-of-stack"),
		new PresetEntry(88,"to rads","convert top-of-stack from degrees to radians"),
		new PresetEntry(89,"to degs","convert top-of-stack from radians to degrees"),
		new PresetEntry(90,"sinh","hyperbolic sine of the top-of-stack"),
		new PresetEntry(91,"cosh","hyperbolic cosine of the top-of-stack"),
		new PresetEntry(92,"tanh","hyperbolic tangent of the top-of-stack"),
		new PresetEntry(93,"asinh","hyperbolic arc sine of the top-of-stack"),
		new PresetEntry(94,"acosh","hyperbolic arc cosine of the top-of-stack"),
		new PresetEntry(95,"atanh","hyperbolic arc tangent of the top-of-stack"),
		new PresetEntry(96,"Square","squares the top-of-stack"),
		new PresetEntry(97,"Cube","cubes the top-of-stack"),
		new PresetEntry(98,"Square Root","square root of the top-of-stack"),
		new PresetEntry(99,"Cube Root","cube root of the top-of-stack"),
		new PresetEntry(100,"Power","raises the next-on-stack to the top-of-stack power"),
		new PresetEntry(101,"Root","finds the top-of-stack root of the next-on-stack"),
		new PresetEntry(102,"Push 0.0","push the constant 0.0"),
		new PresetEntry(103,"Push 1.0","push the constant 1.0"),
		new PresetEntry(104,"Push 2.0","push the constant 2.0"),
		new PresetEntry(105,"Push 3.0","push the constant 3.0"),
		new PresetEntry(106,"Push 10.0","push the constant 10.0"),
		new PresetEntry(107,"Push 100.0","push the constant 100.0"),
		new PresetEntry(108,"Push 1000.0","push the constant 1000.0"),
		new PresetEntry(112,"Positive?","predicate: top-of-stack >= 0 ?"),
		new PresetEntry(113,"Negative?","predicate: top-of-stack < 0 ?"),
		new PresetEntry(114,"Zero?","predicate: top-of-stack equal to 0 ?"),
		new PresetEntry(115,"NaN?","predicate: top-of-stack is Not-a-Number ?"),
		new PresetEntry(116,"Infinite?","predicate: top-of-stack is infinite ?"),
		new PresetEntry(117,"Finite?","predicate: top-of-stack is finite ?"),
		new PresetEntry(118,"Equal?","predicate: top-of-stack equal to next-on-stack ?"),
		new PresetEntry(119,"Greater?","predicate: top-of-stack > next-on-stack ?"),
		new PresetEntry(120,"Less?","predicate: top-of-stack < next-on-stack ?"),
		new PresetEntry(121,"Greater Or Equal?","predicate: top-of-stack >= next-on-stack ?"),
		new PresetEntry(122,"Less or Equal?","predicate: top-of-stack <= next-on-stack ?"),
		new PresetEntry(123,"Invert Predicate","invert predicate value")

	};

	/**
	 * Size of regular buttons.
	 */
  static final Dimension SMALL_BUTTON_SIZE = new Dimension(140,30);
  
	/**
	 * Size of less-frequently used buttons.
	 */
  static final Dimension LARGE_BUTTON_SIZE = new Dimension(220,30);
  
  /**
   * Units used in dimensioning.
   */
  static int labelWidth = 16;
  static int labelGap = 12;
  static int columnGap = 19;
  static int rowGap = 14;
  static int padding = 12;
  static int borderWidth = 2;
  static int spacing = 5;
  static int indent = 12;
  
  /**
   * Background for odd-numbered rows; see rowColor.
   */
  private static final Color ALTERNATE_COLOR = new Color(14741728);
  
  /**
   * Constructor, using the owner to position our dialog and the
   * parameter whose calculator-ops we're editing.
   */
	public CalculatorDialog(AbstractFrame owner, Parameter param) throws IOException {
		// Because the dialog is modal, the setVisible call at the end of this constructor blocks
		// until the dialog is disposed.
		super(owner,true);
		parameter = param;
		// An IOException from the device read leaves the constructor before any component is built
		// or shown.
		model = new ByteListModel(this, param.readFromDevice());
    this.setTitle(Toolbox.getString("TITLE_CALCULATOR_FB"));
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    this.setBackground(ViewUtils.BG_DEFAULT_5);
    
    opList = new ReorderableList(new ListItemRenderer(this));
    opList.setModel(model);
    // Single selection keeps toggle, delete and insertion tied to one index.
    opList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    opList.addListSelectionListener(this);
    JScrollPane listScroll = new JScrollPane(opList,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    listScroll.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
    
		toggleButton = new JButton();
    toggleButton.addActionListener(this);
    toggleButton.setMargin(ViewUtils.NO_INSETS);
    toggleButton.setIcon(Toolbox.getIcon("calculatorFB/Toggle.gif"));
    toggleButton.setToolTipText(Toolbox.getString("TTT_TOGGLE_COND"));

		deleteButton = new JButton();
    deleteButton.addActionListener(this);
    deleteButton.setMargin(ViewUtils.NO_INSETS);
    deleteButton.setIcon(Toolbox.getIcon("calculatorFB/Delete.gif"));
    deleteButton.setToolTipText(Toolbox.getString("TTT_DELETE_OP"));
		
		sidePanel = new PresetTabs(this);
		
		cancelButton = new JButton(Toolbox.getString("BUTTON_CANCEL"));
		cancelButton.addActionListener(this);
		okButton = new JButton(Toolbox.getString("BUTTON_OK"));
		okButton.addActionListener(this);
		// Pressing Enter triggers OK and so saves.
		this.getRootPane().setDefaultButton(okButton);
 
    // start laying out the dialog
		Box toolbar = new Box(BoxLayout.X_AXIS);
		toolbar.add(toggleButton);
		toolbar.add(deleteButton);
		// Leaves a fixed 100-pixel gap after the two icon buttons; the glue after it takes any
		// extra width.
		toolbar.add(Box.createRigidArea(new Dimension(100,0)));
		toolbar.add(Box.createHorizontalGlue());
		
		Box okButtons = new Box(BoxLayout.X_AXIS);
		okButtons.add(Box.createHorizontalGlue());
		okButtons.add(cancelButton);
		okButtons.add(Box.createRigidArea(new Dimension(10,0)));
		okButtons.add(okButton);
		okButtons.setBorder(BorderFactory.createEmptyBorder(10,10,5,5));
		
		Box rightSide = new Box(BoxLayout.Y_AXIS);
		rightSide.add(sidePanel);
		rightSide.add(Box.createRigidArea(new Dimension(0,10)));
		rightSide.add(okButtons);

    Box left = new Box(BoxLayout.Y_AXIS);
    left.add(listScroll);
    left.add(toolbar);
    left.setBorder(frameBorder);
		
		Box top = new Box(BoxLayout.X_AXIS);
		top.add(left);
		top.add(Box.createRigidArea(new Dimension(10,0)));
		top.add(rightSide);
    top.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
    this.add(top);
    
    // at this point, there's no op selected, so disable the delete and cond buttons
    this.valueChanged(new ListSelectionEvent(opList, 0, 0, false));

		// start user interaction
    this.pack();

    ViewUtils.centerOn(this,owner);
    this.setVisible(true);
	}

  /**
   * Event processing when main buttons are pressed.
   */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Cancel disposes without writing. OK disposes only when saving succeeds, so after a
		// failed write the dialog stays open with the edits kept.
		Object source = e.getSource();
		if (source == toggleButton) {
			toggleSelected();
		} else if (source == deleteButton) {
			deleteOperation();
		} else if (source == cancelButton) {
			this.dispose();
		} else if (source == okButton) {
			if (saveOperations())
				this.dispose();
		}
	}

	/**
	 * User has hit the toggle button to enable/disable a condition
	 */
	private void toggleSelected() {
		PresetEntry op = (PresetEntry) opList.getSelectedValue();
		// With nothing selected there is nothing to toggle; the button is disabled in that state
		// anyway.
		if (op != null) {
			model.toggleStarred(op);
		}
	}

	/**
	 * User has selected a new function to add to the block. It is inserted
	 * after the selected row, or at the top if no row is selected. Upon insert,
	 * the new row becomes the selected row.
	 * 
	 * @param op
	 */
	void addOperation(PresetEntry op) {
		// For example, with row 2 selected the op goes in at index 3; with no selection it goes in
		// at index 0.
		int ndx = 0;
		PresetEntry active = (PresetEntry) opList.getSelectedValue();
		if (active != null) {
			ndx = opList.getSelectedIndex() + 1;
		}
		model.insertItem(op, ndx);
		// Selects the inserted op and scrolls the list so that it is visible.
		opList.setSelectedValue(op, true);
	}

	/**
	 * User has pressed the delete button. Remove the
	 * selected function-operation and reselect the element above it.
	 */
	private void deleteOperation() {
		// The index is read before removal, while it still points at the deleted row.
		int ndx = opList.getSelectedIndex();
		PresetEntry active = (PresetEntry) opList.getSelectedValue();
		if (active != null) {
			model.removeItem(active);
			// Deleting row 3 selects row 2; deleting row 0 gives -1, and then no new selection is
			// made.
			ndx--;
			if (ndx >= 0) {
				opList.setSelectedIndex(ndx);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Skips events that are still adjusting and events whose source is any other list.
		if (e.getValueIsAdjusting() || e.getSource() != opList) {
			return;
		}
		this.opList.ensureIndexIsVisible(opList.getSelectedIndex());
    {
      PresetEntry op = (PresetEntry) opList.getSelectedValue();
      this.toggleButton.setEnabled(op != null);
      this.deleteButton.setEnabled(op != null);
    }
	}

  /**
   * Write the edited ops back to the parameter.
   */
  private boolean saveOperations() {
    // Any failure from encoding or writing is shown to the user and reported as false, which keeps
    // the dialog open.
    try {
      this.parameter.writeRaw(this.model.toBytes());
      return true;
    } catch (Exception e) {
    	Toolbox.showException(e);
    	return false;
    }
  }
  
	/**
	 * Turn a function block byte into a pre-set entry.
	 *
	 * @param code
	 * @return preset entry, with name and value set
	 */
	static PresetEntry decodeOpCode(byte code) {
		for (int i = 0; i < OPERATIONS.length; i++) {
			// Masking with 0x7f drops the star bit. For example, the byte -125 (0x83) masks to 3,
			// Push Input 3, and because code & ~0x7f is nonzero the copy is starred.
			if (OPERATIONS[i].value == (code & 0x7f)) {
				// Don't just return the found entry! It's shared and can be starred!
				PresetEntry entry = new PresetEntry(OPERATIONS[i]);
				if ((code & ~0x7f) != 0) {
					entry.starred = true;
				}
				return entry;
			}
		}
		// Reached when no table value matches, for example byte 8; the message shows the signed
		// byte value.
		throw new RuntimeException("Unexpected op code " + code);
	}

	/**
	 * Looks up the parameter at the block's id plus the input number minus 14, so id 30 with input
	 * 2 looks up id 18. With a match the label is that parameter's full name followed by (Input
	 * 2), otherwise it is plain Input 2.
	 */
	private static String inputName(Parameter param, int input) {
	  String label = "Input "+input;
	  Parameter p = param.device.getParameter(param.id+input-14);
	  if (p != null) 
	    return p.getFullName()+" ("+label+")";
	  return label;
	}
	
	/**
	 * Works like inputName but with an offset of 6: id 30 with output 1 looks up id 25.
	 */
	private static String outputName(Parameter param, int output) {
	  String label = "Output "+output;
	  Parameter p = param.device.getParameter(param.id+output-6);
	  if (p != null) 
	    return p.getFullName()+" ("+label+")";
	  return label;
	}
	
	/**
	 * Get a string describing the stack action this op code represents.
	 * The trick is to make sure the label on this operation
	 * reflects the right parameter names.
	 * @param param to describe stack interaction with
	 * @param entry a calculator operation
	 * @return describing operation, "Push <param n>" or "Pop to <param n>"
	 *    if it's a push or a pop, otherwise the operation name.
	 */
	static String describeOp(Parameter param, PresetEntry entry) {
	  String desc = entry.label;
		// Values 0-7 are input pushes, 16-19 are output pushes and 32-35 are pops to outputs;
		// subtracting 16 or 32 gives the output number. For example, a starred 33 with no matching
		// parameter becomes Pop to Output 1 *.
		if (entry.value <= 7) {
		  desc = "Push "+inputName(param, entry.value);
		} else if (entry.value >= 16 && entry.value <= 19) {
			desc = "Push "+outputName(param, entry.value-16);
		} else if (entry.value >= 32 && entry.value <= 35) {
			desc = "Pop to "+outputName(param, entry.value-32);
		}
		if (entry.starred) {
		  desc += " *";
		}
		return desc;
	}
	
	/**
	 * De-assemble (decode) the function ops in a function block parameter.
	 * 
	 * @param param
	 * @return readable function block ops, one on each line
	 */
	public static String disassemble(Parameter param) throws IOException {
		// Reads the bytes from the device on every call. An empty block yields an empty string,
		// and an undecodable byte throws and aborts the whole listing.
		StringBuffer text = new StringBuffer();
		byte[] code = param.readFromDevice();
		for (int i = 0; i < code.length; i++) {
			PresetEntry entry = decodeOpCode(code[i]);
			text.append(describeOp(param, entry));
			text.append("\n");
		}
		return text.toString();
	}
	
	static Color rowColor(int row) {
	  // Row 0 and every other even row are white, and odd rows use ALTERNATE_COLOR. For a negative
	  // row the remainder is 0 or -1, both below 1, so it is white.
	  return (row % 2) < 1 ?
	      Color.WHITE : ALTERNATE_COLOR;
	}

}
