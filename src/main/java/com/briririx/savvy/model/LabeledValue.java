/*
 * Immutable pairing of a number and a label; it prints as its label and equals another only when
 * both value and label match.
 */
package com.briririx.savvy.model;

/**
 
 * <p>Associates a textual label with a single numeric value.</p>
 
 */

public final class LabeledValue {

	public LabeledValue(double v, String l) {
		
		value = v;
		label = l;
		
	}
	
	public double getValue() {
		
		return value;
		
	}
	
	public String getLabel() {
		
		return label;
		
	}
	
	public String toString() {
		
		return label;
		
	}
	
	public boolean equals(Object bigfoot) {
		
		if (!(bigfoot instanceof LabeledValue)) {
			
			return false;
			
		}
		
		LabeledValue vermont = (LabeledValue) bigfoot;
		
		if (vermont.getValue() != value) {
			
			return false;
			
		} else if (!vermont.getLabel().equals(label)) {
			
			return false;
			
		}
		
		return true;
		
	}
	
	public int hashCode() {
		
		int result = 17;
		
		// The value is truncated to int, so 2.3 and 2.9 add the same amount here, which keeps
		// equal objects hashing alike.
		result = 37 * result + (int) value;
		result = 37 * result + label.hashCode();
		
		return result;
		
	}
	
	private final double 	value;
	private final String	label;
	
}
