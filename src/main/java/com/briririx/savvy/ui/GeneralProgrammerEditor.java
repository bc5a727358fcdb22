package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.FontStyle;
import com.briririx.savvy.connections.PaintStyle;
import com.briririx.savvy.model.BlockContainer;
import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.GeneralProgProgramType;
import com.briririx.savvy.model.Parameter;

import java.awt.BasicStroke;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.geom.Point2D;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;

/**
 * Editor of a general (state machine) program: a list of states, each with its instructions.
 * The program is the states' instruction lists one after the other, each ended by an End
 * instruction (0xFF); state n is the n-th list. The static members decode the same bytes for the
 * program listing and for finding the parameters that a program uses.
 */
public class GeneralProgrammerEditor extends JDialog
{
	// Predicate ops: the lowest bit of the code is the inversion.
	static final LogicOp PRED_OP_SET = new LogicOp(0, "set"),
		PRED_OP_SETI = new LogicOp(1, "set not"),
		PRED_OP_AND = new LogicOp(2, "and"),
		PRED_OP_ANDI = new LogicOp(3, "and not"),
		PRED_OP_OR = new LogicOp(4, "or"),
		PRED_OP_ORI = new LogicOp(5, "or not"),
		PRED_OP_XOR = new LogicOp(6, "xor"),
		PRED_OP_XORI = new LogicOp(7, "xor not");
	static final LogicOp[] PRED_OPS = { PRED_OP_SET, PRED_OP_SETI, PRED_OP_AND, PRED_OP_ANDI,
		PRED_OP_OR, PRED_OP_ORI, PRED_OP_XOR, PRED_OP_XORI };

	// Relations, in the order of the operator menus; the inverted symbol is the negation.
	static final RelOp REL_OP_EQ = new RelOp(0, "==", "!="),
		REL_OP_GT = new RelOp(1, ">", "<="),
		REL_OP_LT = new RelOp(2, "<", ">=");
	static final RelOp[] REL_OPS = { REL_OP_EQ, REL_OP_GT, REL_OP_LT };

	/** Bytes of a conditional jump (0x20 plus a 12-bit target). */
	static final int CJI_BYTE_SIZE = 2;

	// Styles of the state diagram.
	static final BasicStroke STD_OUTLINE_STROKE = new BasicStroke(6.0f);
	static final PaintStyle STD_HOVER = PaintStyle.TRANSLUCENT_BLACK_FILL;
	static final PaintStyle STD_EDGE_STYLE = PaintStyle.BLACK_SOLID2;
	static final PaintStyle STD_STATE_STYLE = PaintStyle.BLACK_THIN_WHITE;
	static final PaintStyle STD_SEL_STATE_STYLE = PaintStyle.SELECT_SOLID2;
	static final FontStyle STD_STATE_FONT = FontStyle.italicBlack12;

	static final Insets ENTRY_INSETS = new Insets(2, 4, 2, 4);

	/** Flavor of an instruction dragged or copied within the editor. */
	static final DataFlavor instructionFlavor = new DataFlavor(Instruction.class, "Savvy Instruction");
	static final DataFlavor[] instructionSupportedFlavors = { instructionFlavor, DataFlavor.stringFlavor };

	/** The entry being dragged, and the selected entry, of the open editor. */
	static InstructionEntry dragSource = null;
	static InstructionEntry selectedEntry = null;

	/** Parameter addresses are offsets from this id. */
	private static final int ADDRESS_BASE = 4096;

	/** The program parameter that is edited. */
	final Parameter program;
	final Parameter p;
	/** The states of the program. */
	final LabelRegistry data = new LabelRegistry();
	/** Status line under the state diagram (the hovered transition's terms). */
	final Box stBox = new Box(BoxLayout.X_AXIS);

	/** Where state i is drawn until it is moved: a row of states 200 apart. */
	Point2D getDefaultStateLocation(int i)
	{
		return new Point2D.Float(100.0f + 200.0f * i, 100.0f);
	}

	GeneralProgrammerEditor(Frame owner, Parameter program)
	{
		super(owner, program.getName(), true);
		this.program = program;
		this.p = program;
		byte[] code = program.getRawValue();
		int offset = 0;
		// One state per End-terminated list.
		while (code != null && offset < code.length) {
			Node2 state = new Node2(this, data.size() + 1, "State " + (data.size() + 1));
			offset = scan(code, offset, null, null, program.device, true);
			data.addState(state);
		}
	}

	/** The jump that skips the given actions when the predicate is false. */
	ConditionalJumpInstruction getConditionalJumpInstruction(ArrayList actions)
	{
		int size = 0;
		for (Iterator i = actions.iterator(); i.hasNext();)
			size += ((Instruction) i.next()).getByteSize();
		return new ConditionalJumpInstruction(this, size);
	}

	/** The name of a state of the program: its label, or its number. */
	static String lookupStateName(Parameter program, int state)
	{
		if (state == 0)
			return "Disabled";
		return "State " + state;
	}

	/** The popup menu of an instruction entry. */
	static JPopupMenu getInstructionMenu(EditorHost host, InstructionEntry entry)
	{
		JPopupMenu menu = new JPopupMenu();
		Instruction instruction = entry.instruction;
		if (instruction != null) {
			menu.add(new CopyMenuItem(instruction, host));
			menu.add(new CutMenuItem2(instruction, host));
		}
		menu.add(new PasteMenuItem2(host));
		menu.add(new DeleteMenuItem(host));
		menu.addSeparator();
		for (int i = 0; i < INSTRUCTION_TYPES.length; i++) {
			try {
				menu.add(new AddInstructionMenuItem(INSTRUCTION_TYPES[i], host));
			} catch (Exception e) {
				Toolbox.logException(e);
			}
		}
		return menu;
	}

	/** The instructions that the editor's menu offers. */
	static final Class[] INSTRUCTION_TYPES = {
		BoolInstruction.class, TestInstruction.class, CompareInstruction.class,
		TestFpInstruction.class, CompareFpInstruction.class, TimeLiteralInstruction.class,
		TimeParameterInstruction.class, SetInstruction.class, SetFpInstruction.class,
		SetBooleanInstruction.class, CopyInstruction.class, CopyFpInstruction.class,
		PredicateSetInstruction.class, PredicateClearInstruction.class,
		PredicateToggleInstruction.class, TimerClearInstruction.class, GotoInstruction.class,
		EndInstruction.class };

	/** The text listing of a general program parameter: one line per instruction, by state. */
	public static String getProgramListing(Parameter parameter)
	{
		byte[] code = parameter.getRawValue();
		StringBuffer out = new StringBuffer();
		int offset = 0;
		int state = 1;
		while (code != null && offset < code.length) {
			out.append(lookupStateName(parameter, state++)).append(":\n");
			offset = scan(code, offset, out, null, parameter.device, true);
		}
		return out.toString();
	}

	/** Whether a general program of the block reads or writes the parameter. */
	public static boolean isParameterInGenProg(Parameter parameter, BlockContainer container, FunctionBlock block)
	{
		if (block == null)
			return false;
		for (Iterator i = block.getParameters().iterator(); i.hasNext();) {
			Parameter program = (Parameter) i.next();
			if (!(program.info.kind instanceof GeneralProgProgramType))
				continue;
			byte[] code = program.getRawValue();
			ArrayList used = new ArrayList();
			int offset = 0;
			while (code != null && offset < code.length)
				offset = scan(code, offset, null, used, container.getDevice(), false);
			if (used.contains(Integer.valueOf(parameter.id - ADDRESS_BASE)))
				return true;
		}
		return false;
	}

	/**
	 * Decodes the instructions from the offset up to and including the next End (or the end of the
	 * code, or a byte that starts no instruction), the inverse of the instructions' writeBytes.
	 * Appends one line per instruction to out and the parameter addresses to used (either may be
	 * null); returns the offset after the last instruction.
	 */
	static int scan(byte[] code, int offset, StringBuffer out, List used, Device device, boolean stopAtEnd)
	{
		while (offset < code.length) {
			int op = code[offset] & 0xFF;
			int b1 = byteAt(code, offset + 1), b2 = byteAt(code, offset + 2), b3 = byteAt(code, offset + 3);
			String text;
			int size;
			int[] addresses;
			if (op == 0xFF) {
				size = 1; addresses = new int[0]; text = "end";
			} else if (op >= 0x80) {
				size = 1; addresses = new int[0]; text = "goto state " + (op & 127);
			} else if (op >= 0x60) {
				int a = ((op & 0x0F) << 8) | b1;
				size = 2; addresses = new int[] { a };
				text = "set " + name(device, a) + " = " + ((op & 0x10) != 0);
			} else if (op >= 0x40) {
				int left = (b1 << 4) | (b2 >>> 4), right = ((b2 & 0x0F) << 8) | b3;
				LogicOp lop = LogicOp.forCode(op & 7);
				RelOp rel = RelOp.forCode((op >>> 3) & 3);
				size = 4; addresses = new int[] { left, right };
				text = lop + " " + name(device, left) + " " + relSymbol(rel, lop) + " " + name(device, right);
			} else if (op >= 0x30) {
				int a = ((op & 0x0F) << 8) | b1;
				size = 4; addresses = new int[] { a };
				text = "set " + name(device, a) + " = " + (short) ((b2 << 8) | b3);
			} else if (op >= 0x20) {
				size = CJI_BYTE_SIZE; addresses = new int[0];
				text = "jump +" + (((op & 0x0F) << 8) | b1);
			} else if (op >= 0x18) {
				LogicOp lop = LogicOp.forCode(op & 7);
				size = 5; addresses = new int[0];
				text = lop + " time > " + hex(code, offset + 1, 4);
			} else if (op == 0x16 || op == 0x17) {
				int a = ((b1 & 0x0F) << 8) | b2;
				LogicOp lop = LogicOp.forCode((b1 >>> 4) & 7);
				RelOp rel = RelOp.forCode(((op & 1) << 1) | (b1 >>> 7));
				size = 5; addresses = new int[] { a };
				text = lop + " " + name(device, a) + " " + relSymbol(rel, lop) + " " + hex(code, offset + 3, 2);
			} else if (op == 0x14 || op == 0x15) {
				int a = ((b1 & 0x0F) << 8) | b2;
				size = 3; addresses = new int[] { a };
				text = LogicOp.forCode((b1 >>> 4) & 7) + (op == 0x14 ? " timer " : " ") + name(device, a);
			} else if (op == 0x13 || op == 0x0C) {
				int source = (b1 << 4) | (b2 >>> 4), target = ((b2 & 0x0F) << 8) | b3;
				size = 4; addresses = new int[] { source, target };
				text = "copy " + name(device, source) + " to " + name(device, target);
			} else if (op >= 0x0F && op <= 0x12) {
				size = 1; addresses = new int[0];
				text = new String[] { "clear timer", "clear predicate", "set predicate", "toggle predicate" }[op - 0x0F];
			} else if (op == 0x0E) {
				int a = ((b1 & 0x0F) << 8) | b2;
				size = 7; addresses = new int[] { a };
				text = LogicOp.forCode((b1 >>> 4) & 7) + " " + name(device, a) + " == " + hex(code, offset + 3, 4);
			} else if (op == 0x0D) {
				int left = (b2 << 4) | (b3 >>> 4), right = ((b3 & 0x0F) << 8) | byteAt(code, offset + 4);
				size = 5; addresses = new int[] { left, right };
				text = LogicOp.forCode(b1 & 7) + " " + name(device, left) + " == " + name(device, right);
			} else if (op == 0x0B) {
				int a = ((b1 & 0x0F) << 8) | b2;
				size = 7; addresses = new int[] { a };
				text = "set " + name(device, a) + " = " + hex(code, offset + 3, 4);
			} else {
				// Not an instruction: the rest is not program.
				if (out != null)
					out.append("   ? ").append(hex(code, offset, code.length - offset)).append('\n');
				return code.length;
			}
			if (out != null)
				out.append("   ").append(text).append('\n');
			if (used != null)
				for (int i = 0; i < addresses.length; i++)
					used.add(Integer.valueOf(addresses[i]));
			offset += size;
			if (op == 0xFF && stopAtEnd)
				break;
		}
		return offset;
	}

	private static int byteAt(byte[] code, int i)
	{
		return i < code.length ? code[i] & 0xFF : 0;
	}

	private static String relSymbol(RelOp rel, LogicOp op)
	{
		if (rel == null)
			return "?";
		return op != null && op.inverted ? rel.invertedSymbol : rel.symbol;
	}

	private static String hex(byte[] code, int start, int length)
	{
		StringBuffer sb = new StringBuffer("0x");
		for (int i = start; i < start + length && i < code.length; i++)
			sb.append(Integer.toHexString((code[i] & 0xFF) | 0x100).substring(1).toUpperCase());
		return sb.toString();
	}

	/** The name of the parameter at a program address, or its id where the device has none. */
	private static String name(Device device, int address)
	{
		Parameter parameter = device == null ? null : device.getParameter(ADDRESS_BASE + address);
		return parameter != null ? parameter.getName() : "#" + (ADDRESS_BASE + address);
	}
}
