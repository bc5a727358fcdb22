package com.briririx.savvy.model;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameter descriptions of one device type and software version, as read from its
 * parameter file by ParameterFileLoader, keyed by parameter index. Shared by all devices of
 * that version; each device builds its own ParameterMap of Parameters from it.
 */
public class ParameterTable {

    /** An empty table, for devices whose parameters all come from their function blocks. */
    public static final ParameterTable instance = new ParameterTable();

    private final Map infos = new LinkedHashMap();
    private Comparator comparator;

    /** Adds a description under its index; a null one (a row left out) is skipped. */
    public void add(ParameterInfo info) {
        if (info != null) {
            infos.put(Integer.valueOf(info.index), info);
        }
    }

    /**
     * Adds a description under its channel and index: the channel (the row's Modbus address, a
     * block id for function block parameters) in the high 16 bits.
     */
    public void addWithChannel(ParameterInfo info) {
        if (info != null) {
            infos.put(Integer.valueOf((info.modbusAddress << 16) + info.index), info);
        }
    }

    public ParameterInfo get(int key) {
        return (ParameterInfo) infos.get(Integer.valueOf(key));
    }

    /** The order in which the device's parameters are listed; null for their natural order. */
    public void setComparator(Comparator comparator) {
        this.comparator = comparator;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public int size() {
        return infos.size();
    }

    public Collection values() {
        return infos.values();
    }

    public Collection getInfos() {
        return infos.values();
    }

    /** A copy of the table, which the caller may change. */
    public HashMap toHashMap() {
        return new HashMap(infos);
    }
}
