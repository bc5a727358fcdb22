/*
 * Holds, in final fields, a source state, a target state and two lists of ConditionalExpressions,
 * one required false and one required true. A null target means disabled and counts as index 0.
 * toString and addRuleLines render the same structure, negated conditions first, as text or as
 * rule rows. The index helpers feed the sort key and the hash.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

public class Transition {
	
	public final State fromState;
	public final ArrayList conditions;
	public final ArrayList negatedConditions;
	public final State toState;
	
	public Transition(State fromState, ArrayList conditions, ArrayList negatedConditions, State toState){
		this.fromState = fromState;
		this.conditions = conditions;
		this.negatedConditions = negatedConditions;
		this.toState = toState;
	}
	
	@Override
	public String toString(){
		StringBuffer b = new StringBuffer();
		b.append(fromState);
		b.append(" -> ");
		// A null target renders as "[0] Disabled", matching getToIndex returning 0 for it.
		b.append((toState == null) ? "[0] Disabled" : toState.toString());
		// firstTerm picks the opener for the first clause and the joiner for each later one. For
		// example, one negated condition x and one plain condition y give "A -> B; IF NOT {x } AND
		// {y }".
		boolean firstTerm = true;
		for (Iterator it = negatedConditions.iterator(); it.hasNext(); ){
			ConditionalExpression c = (ConditionalExpression)it.next();
			b.append( (firstTerm ? "; IF NOT {" : "} AND NOT {") );
			firstTerm = false;
			c.appendTo(b);
		}
		for (Iterator it = conditions.iterator(); it.hasNext(); ){
			ConditionalExpression c = (ConditionalExpression)it.next();
			b.append( (firstTerm ? "; IF {" : "} AND {") );
			firstTerm = false;
			c.appendTo(b);
		}
		if (!firstTerm)
			b.append("}");
		
		return b.toString();
	}
	
	public void addRuleLines(ArrayList rows) {
	  // When both lists are empty, the result is a single "always" rule line.
	  if (conditions.isEmpty() && negatedConditions.isEmpty())
	    rows.add(new RuleLine("always"));
	  else {
	    boolean firstTerm = true;
	    for (Iterator it = negatedConditions.iterator(); it.hasNext(); ){
	      ConditionalExpression c = (ConditionalExpression)it.next();
	      rows.add(new RuleLine(firstTerm ? "if not (" : ") and not ("));
	      c.addRows(rows);
	      firstTerm = false;
	    }
	    for (Iterator it = conditions.iterator(); it.hasNext(); ){
	      ConditionalExpression c = (ConditionalExpression)it.next();
	      rows.add(new RuleLine(firstTerm ? "if (" : ") and ("));
	      c.addRows(rows);
	      firstTerm = false;
	    }
	    if (!firstTerm) rows.add(new RuleLine(")"));
	  }
	}
	
	public int getFromIndex(){
		return (fromState == null) ? 0 : fromState.index;
	}
	
	public int getToIndex(){
		return (toState == null) ? 0 : toState.index;
	}
	
	/**
	 * Puts the smaller index in the high byte, so the key is the same in both directions. For
	 * example, 3 to 5 and 5 to 3 both give (3<<8)|5 = 773.
	 */
	public int getSortKey(){
		int f = getFromIndex();
		int t = getToIndex();
		if(f < t)
			return (f << 8) | t;
		else
			return (t << 8) | f;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof Transition))
			return false;
		Transition that = (Transition)obj;
		if(this.getFromIndex() != that.getFromIndex())
			return false;
		if(this.getToIndex() != that.getToIndex())
			return false;
		// Equality compares the two indexes and the conditions list only; negatedConditions is not
		// compared.
		if(!this.conditions.equals(that.conditions))
			return false;
		return true;
	}
	
	@Override
	public int hashCode(){
		int result=17;
		// Built from conditions and the direction-independent sort key, so transitions that are
		// equal under equals get the same hash.
		result = 37*result + conditions.hashCode();
		result = 37*result + getSortKey();
		return result;
	}
	
}
