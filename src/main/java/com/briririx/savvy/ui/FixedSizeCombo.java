package com.briririx.savvy.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

/**
 * A combo box that is locked to a fixed size.
 */
abstract class FixedSizeCombo extends JComboBox
{
	/**
	 * The options become the combo's items; the size stays fixed whatever their text length.
	 */
	FixedSizeCombo(String[] options)
	{
		super(options);
	}

	/**
	 * Default relational operator is equality; subclasses may override.
	 */
	RelOp getRelOp()
	{
		return GeneralProgrammerEditor.REL_OP_EQ;
	}

	/**
	 * Not negated by default.
	 */
	boolean isNegated()
	{
		return false;
	}

	/**
	 * All three size hints return the same 80x22 dimension, so layout managers cannot stretch or
	 * shrink the combo.
	 */
	@Override
	public Dimension getMinimumSize() { return fixedSize; }
	@Override
	public Dimension getPreferredSize() { return fixedSize; }
	@Override
	public Dimension getMaximumSize() { return fixedSize; }
	
	/**
	 * Shared by every instance; callers must not mutate it, or all combos would resize.
	 */
	private static final Dimension fixedSize = new Dimension(80, 22);
	

}
