/*
 * Comparator for ParameterPair objects that orders them by the toString of their first parameter,
 * using the Collator for the default locale; a null first parameter compares as an empty string.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Parameter;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders ParameterPairs by the name of their first parameter.
 */
final class ByFirstComparator implements Comparator {
	
    public int compare(Object o1, Object o2) {
        Parameter p1 = ((ParameterPair) o1).first;
        Parameter p2 = ((ParameterPair) o2).first;
        String s1 = (p1 == null)? "" : p1.toString();
        String s2 = (p2 == null)? "" : p2.toString();
        return Collator.getInstance().compare(s1, s2);
    }
    
}
