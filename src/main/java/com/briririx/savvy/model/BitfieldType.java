/*
 * Parameter kind that treats a value as a fixed-width set of bits. format2 writes the bits most
 * significant first in groups of four, and parse2 reverses that. edit shows one checkbox per value
 * entry, where each entry's value is a bit position, and writes the combined mask back only when
 * it differs from the current value.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class BitfieldType extends ParamType {
		
	private int bitCount;	/* Number of bits in this bitfield representation;
	 						 * at most 32.
	 						 */
		
	BitfieldType(int bits) {
        super("TYPE_BITFIELD");
        assert bits <= 32;
        bitCount = bits;
    }

    public DObject getValueType() {
        return DObject.BINARY;
    }

	public String format2(Parameter param, double value, boolean unused1, boolean unused2) {
		StringBuffer buf = new StringBuffer(bitCount);
		for (int i = 0; i < bitCount; i++) {
			// Bits are read from position bitCount-1 down to 0 and groups count from the left, so
			// with 5 bits the value 19 prints as "1001.1".
			if ((((int)value) & (1 << (bitCount - 1 - i))) != 0)
				buf.append('1');
			else
				buf.append('0');
			if ((i % 4 == 3 && i != bitCount - 1))
				buf.append('.');
		}
		return buf.toString();
	}
	
	public double parse2(Parameter unused, String value) {
		String oneTwo = removeChar(value, '.');
		int result = 0;
		char c;
		int l = oneTwo.length();
		// Text longer than the field is rejected; shorter text fills the low bits, so with 8 bits
		// "1010.0101" gives 165 and "11" gives 3.
		if (l > bitCount) return Double.NaN;
		for (int i = 0; i < l; i++) {
			c = oneTwo.charAt(i);
			if (c == '1')
				result |= 1 << (l - 1 - i);
			else if (c != '0')
				return Double.NaN;
		}
		return result;
	}

	public boolean isEditable() {
		return true;
	}
	
	public void edit(MouseEvent e, Parameter param) {
		ValueEntry[] items = param.getValueEntries();
		// Each entry's value is a bit number: an entry valued 3 starts checked when bit 3 (worth
		// 8) of the current value is set.
		int original = (int) param.getValue();
		final JPanel optionsPanel = new JPanel(new GridLayout(items.length, 1));
		JCheckBox[] checks = new JCheckBox[items.length];
		for (int i = 0; i < checks.length; i++) {
			checks[i] = new JCheckBox(items[i].toString(), isBitSet(original, (int) items[i].getValue()));
			optionsPanel.add(checks[i]);
		}
		
		// Prompt for and obtain new bitfield selection:
		final Object source = e.getComponent();
		final int result =
            JOptionPane.showConfirmDialog((Component) source,
                                           optionsPanel,
                                           Toolbox.getString("TITLE_SETTER"), 
                                           JOptionPane.OK_CANCEL_OPTION,
                                           JOptionPane.QUESTION_MESSAGE,
                                           Toolbox.getIcon("wrenchQuery.jpg"));
                                           			
        if (result == JOptionPane.OK_OPTION) {
			int replacement = 0;
			for (int i = 0; i < checks.length; i++) {
				if (checks[i].isSelected())
					replacement += 1 << (int) items[i].getValue();
			}			
        	// An unchanged selection skips the write; the wait cursor is restored in finally even
        	// if setValue fails.
        	if (replacement != original) {
				try {
					((Component) source).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					param.setValue(replacement);
				} catch (Exception x) {
					Toolbox.showError(x);
				} finally {
					((Component) source).setCursor(Cursor.getDefaultCursor());
				}
			}
		}
	}

	private boolean isBitSet(int value, int bit) {
		return (value & (1 << bit)) != 0;
	}
	
	public boolean isMultiChoice(Parameter unused) {
		return true;
	}

	public boolean isNumeric(Parameter unused) {
		return false;
	}
}
