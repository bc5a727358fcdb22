/*
 * Describes a function block type that belongs to a device. It adds a sort weight, the index of
 * the parameter that decides a block's active state, a kind code, and a map of parameter
 * descriptions keyed by parameter index. That map feeds DevParameterIterator and the ownership
 * checks.
 */
package com.briririx.savvy.model;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.TreeMap;

public class FunctionBlockDevInfo extends FunctionBlockInfo {

    public final int weight;
    public final int paramIndex;
    public final int kind;
    /**
     * A TreeMap, so values come back in ascending index order. Adding a second description with
     * the same index replaces the first.
     */
    TreeMap parameters3 = new TreeMap();

    public FunctionBlockDevInfo(int id,
                                String name,
                                String label,
                                String description,
                                int count,
                                String resourceKey,
                                String note,
                                Rectangle2D bounds,
                                int weight,
                                int paramIndex,
                                String manualPage,
                                int kind) {
        super(id, name, label, description, count, resourceKey, note, bounds, manualPage);
        this.weight = weight;
        this.paramIndex = paramIndex;
        this.kind = kind;
    }

    public void addParameter(ParameterInfo info) {
        this.parameters3.put(info.index, info);
    }

    public boolean hasParameter(int i) {
        return this.parameters3.get(i) != null;
    }

    public Collection getParameterInfos() {
        // The returned collection is the map's live values view, not a copy.
        return parameters3.values();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("FunctionBlockDevice.DevInfo : ");
        buf.append(this.id);
        buf.append(", ");
        buf.append(this.label);
        return buf.toString();
    }

}
