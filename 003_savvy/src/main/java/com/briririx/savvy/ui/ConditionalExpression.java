/*
 * Keeps its own copy of a conditional block's condition list and renders it either as text or as
 * display rows, delegating each term to Instruction.format or Instruction.addRows.
 */
package com.briririx.savvy.ui;

import java.util.ArrayList;
import java.util.Iterator;

public class ConditionalExpression {

	private ArrayList terms = new ArrayList();
	
	public ConditionalExpression(GeneralProgrammerEditor$ConditionalBlock cb){
		// addAll copies the references into this object's own list, so later additions to or
		// removals from cb.conditions are not seen here.
		terms.addAll(cb.conditions);
	}
	
	@Override
	public String toString(){
		StringBuffer b = new StringBuffer();
		appendTo(b);
		return b.toString();
	}
	
	public void appendTo(StringBuffer b){
		boolean firstTerm = false;
		for (Iterator it=terms.iterator(); it.hasNext(); ){
			Instruction i = (Instruction)it.next();
			// The flag is false for the first term and true for every later one; a space follows
			// each term, including the last.
			i.format(b, firstTerm);
			b.append(" ");
			firstTerm = true;
		}
	}
	
	public void addRows(ArrayList rows) {
	  for (Iterator it=terms.iterator(); it.hasNext(); )
	    ((Instruction)it.next()).addRows(rows);
	}

	
	
}
