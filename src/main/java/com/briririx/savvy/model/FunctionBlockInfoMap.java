/*
 * A registry of function block types keyed by id, with comparators for sorting them and a text
 * report of type sizes. The report sorts a copy of the values by category, filters it, and writes
 * one padded size line per type under each category heading.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class FunctionBlockInfoMap {

    private HashMap entries = new HashMap();

    /**
     * Null is ignored, and a type whose id is already present replaces the earlier one.
     */
    public void add(FunctionBlockInfo info) {
        if (info != null) {
            this.entries.put(info.id, info);
        }
    }

    public FunctionBlockInfo getInfo(int id) {
        return (FunctionBlockInfo) this.entries.get(id);
    }

    public Collection values() {
        return this.entries.values();
    }

    public static final Comparator ID_COMPARATOR = new IdComparator();
    public static final Comparator CATEGORY_COMPARATOR = new CategoryComparator();

    public String getSizesText(boolean auto, boolean manual, boolean remote) {
        ArrayList l = new ArrayList(this.values());
        Collections.sort(l, CATEGORY_COMPARATOR);
        StringBuffer result = new StringBuffer();
        result.append(Toolbox.getString("FBE_INFO_SIZES_HEADER"));
        result.append("\n");
        String lastCategory = "";
        for (Iterator i = l.iterator(); i.hasNext(); ) {
            FunctionBlockInfo info = (FunctionBlockInfo) i.next();
            // Only normally protected types outside the R&D category are listed. Each flag that is
            // true requires the matching availability, so with auto and remote both true, only
            // types available in both are kept.
            if (info.protection == FunctionBlock.normalStyle &&
                !info.category.equals("R&D")) {
                if (auto && !info.autoAvailable) {
                    continue;
                }
                if (manual && !info.manualAvailable) {
                    continue;
                }
                if (remote && !info.remoteAvailable) {
                    continue;
                }
                // A heading is written whenever the category changes, which after the category
                // sort means once per category, each preceded by a blank line.
                if (!lastCategory.equals(info.category)) {
                    result.append("\n");
                    result.append(info.category);
                    result.append("\n");
                    lastCategory = info.category;
                }
                result.append(padLeft(info.number, 3));
                result.append(" ");
                result.append(info.label);
                result.append("\n");
            }
        }
        return result.toString();
    }

    private String padLeft(int i, int size) {
        // The 3 is only an initial capacity. padLeft(7, 3) gives two spaces then 7, and a number
        // wider than size is written unpadded.
        StringBuffer s = new StringBuffer(3);
        String s1 = Integer.toString(i);
        for (int j = s1.length(); j < size; j++) {
            s.append(" ");
        }
        s.append(s1);
        return s.toString();
    }
}
