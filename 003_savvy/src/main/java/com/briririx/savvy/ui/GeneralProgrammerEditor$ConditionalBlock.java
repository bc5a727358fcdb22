/*
 * Groups predicate tests with the instructions that run after them, and flattens both lists for
 * encoding, display, reference collection and validation. consumeBytes writes every condition
 * first. It then writes a conditional jump that the editor builds from the then-list, and then
 * writes the then-list itself. getLineCount adds up the same three parts in the same order. The
 * row, text, reference and label walks all visit the conditions before the then-instructions. Both
 * lists are package-visible and are filled by callers, for example PredicateInstruction.toBlock.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class GeneralProgrammerEditor$ConditionalBlock extends Instruction {

	/**
	 * Ordered predicate instructions. They are encoded and displayed before the jump, in list
	 * order.
	 */
	ArrayList conditions = new ArrayList();
	/**
	 * Instructions that follow the jump. isBlock and validate look only at this list.
	 */
	ArrayList thenInstructions = new ArrayList();

    /**
     * Read only by isRemovable. toBlock creates blocks with this set to false.
     */
    private boolean enabled;

    final GeneralProgrammerEditor self;

	GeneralProgrammerEditor$ConditionalBlock(final GeneralProgrammerEditor self) {
		this(self, true);
    }

    GeneralProgrammerEditor$ConditionalBlock(final GeneralProgrammerEditor self, boolean enabled) {
        super(Objects.requireNonNull(self));
        this.self = self;
        this.enabled = enabled;
    }

	@Override
	public int getLineCount() {
		int n = 0;
		for (Iterator i = conditions.iterator(); i.hasNext();)
            n += ((Instruction)i.next()).getLineCount();
		// Counts the jump between the two lists, matching the position where consumeBytes writes
		// it.
		n += GeneralProgrammerEditor.CJI_BYTE_SIZE;
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            n += ((Instruction)i.next()).getLineCount();
		return n;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
        // Conditions are written before the conditional jump, the then-part after it.
		for (Iterator i = conditions.iterator(); i.hasNext();)
            offset = ((Instruction)i.next()).consumeBytes(buf, offset);
		// The jump is requested from the editor at encode time using the current then-list, so
		// edits made to the list before encoding are taken into account.
		offset = self.getConditionalJumpInstruction(thenInstructions).consumeBytes(buf, offset);
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            offset = ((Instruction)i.next()).consumeBytes(buf, offset);
		return offset;
	}

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public void addRows(ArrayList rows) {
        rows.add(new RuleLine("If"));
		for (Iterator i = conditions.iterator(); i.hasNext();)
            ((Instruction)i.next()).addRows(rows);
		rows.add(new RuleLine("then"));
		Iterator i = thenInstructions.iterator();
		while (i.hasNext()) {
            ((Instruction)i.next()).addRows(rows);
			// A comma row goes between consecutive then-instructions, never after the last one.
			if (i.hasNext()) rows.add(new RuleLine(","));
		}
    }

	@Override
	public boolean isBlock() {
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            if (((Instruction)i.next()).isBlock()) return true;
		return false;
	}

	public boolean isRemovable() {
		// The block is removable when it has no conditions, or when it is enabled and has nothing
		// to run. A disabled block that has conditions and an empty then-list, as toBlock
		// produces, is kept.
		return conditions.isEmpty() || (isEnabled() && thenInstructions.isEmpty());
    }

	public boolean isThenEmpty() {
		return thenInstructions.isEmpty();
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("IF\n");
		for (Iterator i = conditions.iterator(); i.hasNext();)
            buf.append(((Instruction)i.next())+"\n");
		buf.append("THEN\n");
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            buf.append(((Instruction)i.next())+"\n");
		buf.append("ENDIF\n");
	}

	@Override
	public String toIndentedString(int indent) {
		StringBuffer buf = new StringBuffer();
		// Each indent level adds three spaces. Nested instructions are printed one level deeper
		// than the braces.
		for (int i = 0; i < indent; ++i) buf.append("   ");
		buf.append("if {\n");
		for (Iterator i = conditions.iterator(); i.hasNext();) {
            buf.append(((Instruction)i.next()).toIndentedString(indent+1)+"\n");
        }
		for (int i = 0; i < indent; ++i) buf.append("   ");
		buf.append("} then {\n");
		for (Iterator i = thenInstructions.iterator(); i.hasNext();) {
            buf.append(((Instruction)i.next()).toIndentedString(indent+1)+"\n");
        }
        for (int i = 0; i < indent; ++i) buf.append("   ");
		buf.append("}");
		return buf.toString();
    }

	@Override
	public String describe() {
		return "Conditional Block";
	}

    @Override
    public void collectRefs(Set refs) {
		for (Iterator i = conditions.iterator(); i.hasNext();)
            ((Instruction)i.next()).collectRefs(refs);
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            ((Instruction)i.next()).collectRefs(refs);
    }

    @Override
    public void collectLabelMap(Map labels) {
		for (Iterator i = conditions.iterator(); i.hasNext();)
            ((Instruction)i.next()).collectLabelMap(labels);
		for (Iterator i = thenInstructions.iterator(); i.hasNext();)
            ((Instruction)i.next()).collectLabelMap(labels);
	}

	@Override
	public boolean validate(State s, HashMap states, StringBuffer error) {
		boolean stateValid = false;
		for (Iterator i = thenInstructions.iterator(); i.hasNext();) {
            Instruction inst = (Instruction)i.next();
			// Every then-instruction is checked, not just the first. Each one that returns true
			// appends the state and this block's dump at indent 1 to error. The result is true if
			// any of them returned true, and false for an empty then-list.
			if (inst.validate(s, states, error)) {
                error.append(s);
                error.append("\n");
                error.append(this.toIndentedString(1));
                error.append("\n\n");
				stateValid = true;
			}
		}
		return stateValid;
	}
}
