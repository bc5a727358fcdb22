/*
 * Formats an alarm bitfield value as text. The low bits of the value are scanned, and the set bits
 * are shown either as one long description or as a strip of short bracketed tags. Both forms come
 * from the parameter's value entries.
 */
package com.briririx.savvy.model;

import java.util.ArrayList;
import java.util.Iterator;

/** A bitfield parameter type that displays alarm bits. */

public class AlarmBitfieldType extends BitfieldType {

    protected AlarmBitfieldType(int bits) {
        super("TYPE_ALARM_BITFIELD", bits);
    }

    @Override
    public String format2(Parameter parameter, double value, boolean includeUnits, boolean nameIfPossible) {
        // get a list of flagged bits
        ArrayList flaggedBits = new ArrayList();
        // Only positions below bits are tested, after the double is truncated to int. Example:
        // with bits 8, the value 176 flags bits 4, 5 and 7.
        for (int i = 0; i < bits; i++)
            if ((((int) value) & (1 << i)) != 0)
                flaggedBits.add(Integer.valueOf(i));
        if (flaggedBits.isEmpty())
            return "OK";
        else if (flaggedBits.size() == 1)
            return formatBit(parameter, ((Integer) flaggedBits.get(0)).intValue(), true);
        else {	// produce the short-form bit strip e.g. [b4][b5][b7]
            StringBuffer result = new StringBuffer(bits);
            for (Iterator j = flaggedBits.iterator(); j.hasNext(); ) {
                int e = ((Integer) j.next()).intValue();
                result.append(formatBit(parameter, e, false));
            }
            return result.toString();
        }
    }

    private String formatBit(Parameter parameter, int b, boolean debrack) {
        EnumEntry[] bitDefs = parameter.getValueEntries();
        // Bits beyond the end of bitDefs fall back to the bit tag.
        if (bitDefs != null && b < bitDefs.length && bitDefs[b] != null) {
            String meaning = bitDefs[b].toString();
            if (meaning != null) {
                // An entry like "[X]text" is split at its first ']'. With debrack, the text after
                // it is returned; otherwise the bracketed tag is returned. Entries without ']'
                // fall through to the generic tag.
                int bracket = meaning.indexOf("]");
                if (bracket != -1)
                    return debrack ? meaning.substring(bracket + 1) : meaning.substring(0, bracket + 1);
            }
        }
        return "[b" + b + "]";
    }
}
