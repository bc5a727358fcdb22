package com.briririx.savvy.ui;

import java.util.HashMap;

import javax.swing.JLabel;

class GotoLabel extends JLabel implements MapApplicable
{
	GotoLabel(GotoInstruction inst, LabelRegistry registry)
	{
		// Text is taken from the instruction's toString and refreshed whenever the registry calls
		// applyMap.
		super(inst.toString());
		instruction = inst;
		this.registry = registry;
		// Registers itself from inside the constructor, so the registry receives a fully
		// initialised label.
		registry.register(this);
	}
	
	@Override
	public void applyMap(HashMap map)
	{
		// The map is ignored; the text is recomputed from the instruction.
		setText(instruction.toString());
	}
	
	private GotoInstruction instruction;
	private LabelRegistry registry;

}
