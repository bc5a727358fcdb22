/*
 * Keeps parameter descriptions indexed by id and builds a text report of their array sizes. The
 * report sorts all descriptions by group, then label. It keeps only normal-protection descriptions
 * outside the R&D group that pass the chosen access filters, and prints a group heading whenever
 * the group changes.
 */
package com.briririx.savvy.model;

import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ParameterRegistry {

    // key = ParameterInfo.id, value = ParameterInfo
    private HashMap byId = new HashMap();

    public static final Comparator BY_ID = new IdComparator();
    public static final Comparator BY_GROUP = new GroupNameComparator();

    public void register(ParameterInfo p) {
        if (p != null) {
            // Null descriptions are ignored, and a second description with the same id replaces
            // the first.
            byId.put(p.id, p);
        }
    }

    public ParameterInfo find(int id) {
        // Returns null when no description has this id.
        return (ParameterInfo)byId.get(id);
    }

    public Collection all() {
        return byId.values();
    }

    public String buildSizesReport(boolean readableOnly, boolean writableOnly, boolean exportableOnly) {

        ArrayList pl = new ArrayList(all());
        Collections.sort(pl, BY_GROUP);

        StringBuffer sb = new StringBuffer();
        sb.append(Toolbox.getString("FBE_INFO_SIZES_HEADER"));
        sb.append("\n");
        // Starting from an empty string means the first kept description prints its heading unless
        // its group is itself empty.
        String lastGroup = "";
        for (ParameterInfo p : (ArrayList<ParameterInfo>)pl) {
            if (p.protection == FunctionBlock.NORMAL_PROTECTION) {
                if (p.group.equals("R&D")) {
                    continue;
                }
                if (readableOnly && !p.readable) {
                    continue;
                }
                if (writableOnly && !p.writable) {
                    continue;
                }
                if (exportableOnly && !p.exportable) {
                    continue;
                }

                if (!lastGroup.equals(p.group)) {
                    sb.append("\n");
                    sb.append(p.group);
                    sb.append("\n");
                    lastGroup = p.group;
                }

                // Each line is the count right-aligned in three columns, then the name; a count of
                // 8 gives "  8 " before the name.
                sb.append(padLeft(p.elementCount, 3));
                sb.append(" ");
                sb.append(p.name);
                sb.append("\n");
            }
        }

        return sb.toString();
    }

    private String padLeft(int i, int width) {
        StringBuffer s = new StringBuffer(3);
        String z = Integer.toString(i);
        // Pads with spaces only; a number as wide as width or wider, such as 1234 at width 3, is
        // returned unchanged.
        for (int j = z.length(); j < width; ++j) {
            s.append(" ");
        }
        s.append(z);
        return s.toString();
    }

}
