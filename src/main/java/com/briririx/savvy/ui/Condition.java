/*
 * Holds a snapshot of a conditional block's terms and renders them as text or as display labels,
 * delegating each term to its Instruction.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Representation of the terms of an if conditional.
 */
public class Condition {
		
	public Condition(ConditionalBlock block)
	{
		// Copies the references, so later additions to or removals from block.conditions do not
		// change this Condition.
		terms.addAll(block.conditions);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		appendTo(sb);
		return sb.toString();
	}
	
	public void appendTo(StringBuffer sb)
	{
		// The first term gets false as appendText's second argument and each later term gets true;
		// a space follows every term, the last included.
		boolean preAnd = false;
		for (Iterator i = terms.iterator(); i.hasNext(); )
		{
			Instruction ix = (Instruction)i.next();
			ix.appendText(sb, preAnd);
			sb.append(" ");
			preAnd = true;
		}
	}
	
	public void addLabels(ArrayList array)
	{
		for (Iterator i = terms.iterator(); i.hasNext(); )
		{
			Instruction ix = (Instruction)i.next();
			ix.addLabels(array);
		}
	}
	
	private ArrayList terms = new ArrayList();

}
