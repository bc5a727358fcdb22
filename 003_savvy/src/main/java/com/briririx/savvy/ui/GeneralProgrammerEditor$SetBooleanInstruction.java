/*
 * Builds an instruction that sets a boolean parameter to a fixed value chosen with two radio
 * buttons. The target address and the value share the first byte, and the rest of the address
 * fills the second. consumeBytes and format read the selected button at call time, so the encoding
 * and the text agree.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

//60
class GeneralProgrammerEditor$SetBooleanInstruction extends GeneralProgrammerEditor$GeneralInstruction {

	private NumberField2 target;
    private JRadioButton trueButton;
    private JRadioButton falseButton;

	GeneralProgrammerEditor$SetBooleanInstruction(final GeneralProgrammerEditor self) {
		this(self, 27, false);
	}

	GeneralProgrammerEditor$SetBooleanInstruction(final GeneralProgrammerEditor self, int address, boolean value) {
		super(Objects.requireNonNull(self));
		// The last argument is 5, the same value BoolInstruction uses for its field. true marks
		// this as the written field.
		target = new NumberField2(self.p.model, address & 0xfff, true, 5);
        trueButton = new JRadioButton("true", value);
        falseButton = new JRadioButton("false", !value);
        // The ButtonGroup makes the buttons exclusive, so trueButton.isSelected() alone decides
        // the value.
        ButtonGroup grp = new ButtonGroup();
        grp.add(trueButton);
        grp.add(falseButton);
		children = new ArrayList();
		children.add(new SetLabel());
		children.add(target);
        children.add(trueButton);
        children.add(falseButton);
	}

	@Override
	public int getLineCount() {
		return 2;
	}

	@Override
	public int consumeBytes(byte[] buf, int offset) {
		int dst = target.getAddress() & 0xfff;
		// Bit 4 carries the value and the low nibble carries the top four address bits. For
		// example, true with address 0x2A7 gives 0x72, 0xA7, which is two bytes and matches
		// getLineCount.
		buf[offset++] = (byte) (0x60 | (trueButton.isSelected() ? 0x10 : 0) | dst >>> 8);
		buf[offset++] = (byte) dst;
		return offset;
	}

	@Override
	public void format(StringBuffer buf, boolean linked) {
		buf.append("Set ");
        buf.append(target.getParameter());
		buf.append(" = ");
        buf.append(trueButton.isSelected() ? "true" : "false");
	}

	@Override
	public String describe() {
		return "Set Boolean Parameter ...";
	}

    @Override
    public void collectRefs(Set refs) {
		// A null parameter is not added to refs.
		Parameter p = target.getParameter();
		if (p != null) refs.add(p);
    }

	@Override
	public void collectLabelMap(Map labels) {
		target.collectLabelMap(labels);
	}
}
