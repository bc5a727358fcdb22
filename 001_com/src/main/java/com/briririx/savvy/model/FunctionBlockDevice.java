/*
 * Describes one function block of a device. Besides the common ParameterInfo data, it holds the
 * slot, the id of a controlling parameter and an order, and it collects the block's parameter
 * values keyed by id. Iterators from createIterator walk those values in ascending id order
 * because the map is a TreeMap.
 */
package com.briririx.savvy.model;

import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.TreeMap;

public class FunctionBlockDevice extends ParameterInfo {

    public final int functionId;
    public final int parentId;
    public final int order;

    TreeMap parametersById = new TreeMap();

    public FunctionBlockDevice(int id, String name, String label, String description, int elementCount,
            String graphicKey, String annotationKey, Rectangle2D bounds, int slot, int parentId,
            String manualPage, int order)
    {
        super(id, name, label, description, elementCount, graphicKey, annotationKey, bounds, manualPage);
        // The slot argument is stored as functionId, which PositionComparator sorts by.
        functionId = slot;
        this.parentId = parentId;
        this.order = order;
    }

    public void addParameter(ParameterValue p) {
        // A second value with the same id replaces the first.
        parametersById.put(p.id, p);
    }

    public boolean hasParameter(int id) {
        return parametersById.get(id) != null;
    }

    public Collection getParameters() {
        return parametersById.values();
    }

    @Override
    public ParameterIterator createIterator() {
        return new ParameterIteratorImpl2(this);
    }

    @Override
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("FunctionBlockDevice.DevInfo : ");
        result.append(id);
        result.append(", ");
        result.append(label);
        return result.toString();
    }

}
