/*
 * Describes one transition between Node2 states, guarded by lists of positive and negative
 * Condition terms, and renders it as text or as labels. A null target stands for a disabled
 * transition shown as state 0. The sort key, equals and hashCode use only the endpoint indices
 * and, for the last two, the positive terms; negative terms are never compared.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

/** The description of a single arc in the state diagram. */
public class StateTransition {
	public StateTransition(Node2 from, ArrayList trueTerms, ArrayList falseTerms, Node2 to)
	{
		this.from = from;
		this.positiveTerms = trueTerms;
		this.negativeTerms = falseTerms;
		this.to = to;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(from).append(" -> ").append((to == null)? "[0] Disabled": to);
		// Negative terms come first: one negative N and one positive P give "; IF NOT {N } AND {P
		// }", where each space is the one Condition.appendTo adds after every term.
		boolean ifFound = true;
		for (Iterator i =  negativeTerms.iterator(); i.hasNext(); )
		{
			sb.append((ifFound)? "; IF NOT {": "} AND NOT {");
			((Condition)i.next()).appendTo(sb);
			ifFound = false;
		}
		for (Iterator i = positiveTerms.iterator(); i.hasNext(); )
		{
			sb.append((ifFound)? "; IF {": "} AND {");
			((Condition)i.next()).appendTo(sb);
			ifFound = false;
		}
		if (!ifFound) sb.append("}");
		return sb.toString();
	}
	
	public void addLabels(ArrayList array)
	{
		// With no terms at all, the label list is the single word "always".
		if ((positiveTerms.isEmpty()) && (negativeTerms.isEmpty())) 
			array.add(new StyledLabel("always"));
		else
		{
			boolean ifFound = true;
			for (Iterator i = negativeTerms.iterator(); i.hasNext(); )
			{
				array.add(new StyledLabel((ifFound)? "if not (": ") and not ("));
				((Condition)i.next()).addLabels(array);
				ifFound = false;
			}
			for (Iterator i = positiveTerms.iterator(); i.hasNext(); )
			{
				array.add(new StyledLabel((ifFound)? "if (": ") and ("));
				((Condition)i.next()).addLabels(array);
				ifFound = false;
			}
			if (!ifFound) array.add(new StyledLabel(")"));
		}
	}
		
	/**
	 * A null node counts as index 0, the same index a disabled target shows.
	 */
	public int getFromIndex() { return (from == null)? 0: from.index; }
	public int getToIndex() { return (to == null)? 0: to.index; }
	
	/**
	 * Returns an integer key that can be used to sort StateTransition objects naively
	 * (ignoring condition terms) into groups that lead from or into the same two states.
	 */
	public int getSortKey()
	{
		int a = getFromIndex();
		int b = getToIndex();
		// The smaller index goes into the high byte so that both directions share a key: 2->5 and
		// 5->2 both give (2<<8)|5 = 517. Indices up to 255 keep keys distinct.
		if (a < b)
			return (a << 8) | b;
		else
			return (b << 8) | a;
	}
	
	@Override
	public int hashCode() { return getSortKey() + 37*(629 + positiveTerms.hashCode()); }
	
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof StateTransition)) return false;
		StateTransition rhs = (StateTransition)other;
		// negativeTerms aren't checked, so transitions differing only there count as equal.
		if (getFromIndex() != rhs.getFromIndex()) return false;
		if (getToIndex() != rhs.getToIndex()) return false;
		if (!positiveTerms.equals(rhs.positiveTerms)) return false;
		return true;
	}
		
	public final Node2 from;
	public final ArrayList positiveTerms;
	public final ArrayList negativeTerms;
	public final Node2 to;
}
