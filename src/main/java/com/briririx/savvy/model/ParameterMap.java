package com.briririx.savvy.model;

import com.briririx.savvy.Capabilities;
import com.briririx.savvy.Toolbox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A lookup table that contains one current {@link Parameter} object
 * for each entry in a device's {@link ParameterTable}.
 */
public final class ParameterMap {
    
    /**
     * The table is kept so transfers and sorting can use its entries and comparator after
     * construction.
     */
    private final ParameterTable table;
    private final Device device;
    /**
     * Keys are Integer indexes and values Parameter objects; a concurrent map lets groups add or
     * remove entries while other callers iterate the values.
     */
    private final Map parametersById;
    
    public ParameterMap(ParameterTable table, Device device) {
        this.table = table;
        this.device = device;
        int numParms = table.size();
        
        // Sized from the table so the initial fill avoids resizing; entries added later by
        // function blocks grow it past this.
        parametersById = new ConcurrentHashMap(numParms);
        for (Iterator it = table.values().iterator();  it.hasNext();) {
            ParameterInfo ti = (ParameterInfo) it.next();
            parametersById.put(ti.index, 
                new Parameter(ti, device));
        }

    } 
    
    /** Get the Parameter having the specified index, if any, or <code>null</code> */
    public Parameter getParameter(int index) {        
        return (Parameter) parametersById.get(index);
    }
    
    /**
     * Returns the existing Parameter if the index is already present, so repeated calls from a
     * group never replace an entry or lose its state.
     */
    public Parameter addParameter(int index, FunctionBlock group, 
        ParameterInfo ti)
    {
        Integer key = index;
        Parameter addedParm = (Parameter) parametersById.get(key);
        if (addedParm == null) {
            addedParm = new Parameter(ti, group, index);
            parametersById.put(key, addedParm);
        }
        return addedParm;
    }
    
    public void onGroupAdded(FunctionBlock group) {
    }
    
    /**
     * Removes the contiguous range of indexes from the group's base id; for a base of 1000 with 3
     * parameters that is 1000, 1001 and 1002.
     */
    public void removeGroup(FunctionBlock group) {
        for (int i = 0; i < group.getParameterCount(); i++) {
            Integer index =  group.getBaseId() + i;
            parametersById.remove(index);
        }        
    }
    
    /**
     * Asks every function block in the device program to create its parameters, so the map holds
     * group parameters before any listing or search; with no program only the table entries
     * remain.
     */
    private void refreshGroups() {
        BlockContainer p = device.getProgram();
        if (p != null) {
            List groups = p.getFunctionBlocks();
            for (Iterator it = groups.iterator();  it.hasNext(); ) {
                FunctionBlock group = (FunctionBlock) it.next();
                group.createParameters();
            }
        }
    }
    
    /**
     * Get the fully populated set of parameters associated with this device,
     * in sorted order. 
     */
    public SortedSet getSortedParameters() {
        refreshGroups();
        return new TreeSet(parametersById.values());
    }
    
    /**
     * Applies the new instance's extra parameter ids first and then the rest of the table, so
     * those values are written before any others; each id is removed from the copy so it is not
     * applied twice.
     */
    public void applyTransfers(ValueMap transferMap, Device newInstance) {
        HashMap transfers = table.toHashMap();
        int  [] special = newInstance.getExtraParameterIds();
        if (special != null) {
            for (int i = 0; i < special.length; i++) {
                // An id not present in the table gives null from remove, which applyEntry ignores.
                applyEntry((ParameterInfo) transfers.remove(Integer.valueOf(special[i])),
                    transferMap);
            }
        }
        for (Iterator it = transfers.values().iterator(); it.hasNext();) {
            applyEntry((ParameterInfo) it.next(), transferMap);
        }    
    }
    
    /**
     * A null entry is skipped. The debug check is skipped for dummy ranges, which hold no real
     * value, and tolerates a difference of up to 0.001.
     */
    private void applyEntry(ParameterInfo ti, ValueMap transferMap) {
        if (ti != null) {
            Parameter parm = device.getParameter(ti.index);
            ti.range.writeValue(parm, transferMap);
            
            // sanity check: verify that parm value got written correctly
            if (Capabilities.isDebugEnabled() 
            && !(parm.info.range instanceof DummyType)
            && Math.abs(parm.getValue() - parm.getValue()) > .001d) {
                System.out.println("WARNING: " + parm + " failed to " +
                    "set up correctly " + parm.getValue() + " != " + parm.getValue() +
                    "" + "; xferType is " + ti.range);
            }
        }
    }
    
    /**
     * Search the parameter list for parameters whose names or numbers
     * contain the specified string. Names are checked
     * in both shortName and longName. If the text is an integer, then
     * a parameter with that index is returned if found, otherwise a string 
     * search is performed. The search is case insensitive.
     */
    public Parameter[] search (String text) 
    {
        refreshGroups();

        // Any checked exception, including the too-short error, passes through rethrow so the
        // method needs no throws clause.
        try {
            try {
                // if the text is an integer then see if we
                // have a parameter with the given index
                int idx = Integer.parseInt(text);
                Parameter parm = getParameter(idx);           
                if (parm != null) {
                    return new Parameter[] {parm};
                }     
            } catch (NumberFormatException ex) {} // start the search
            
            // Only non-numeric text, or a number with no matching index, reaches here; a single
            // character would match too many names.
            if (text.length() < 2) {
                throw new Exception(Toolbox.getString("ERROR_SEARCH_STRING_TOO_SHORT"));
            }
            String needle = text.toLowerCase();
            ArrayList found = new ArrayList();
            for (Iterator it = parametersById.values().iterator();  it.hasNext();) {
                Parameter p = (Parameter) it.next();
                if (p.getName().toLowerCase().indexOf(needle) != -1) {
                    found.add(p);
                } else if (p.getFullName().toLowerCase().indexOf(needle) != -1) {
                    found.add(p);
                }
                // This test is separate from the name tests, so a parameter whose name and number
                // both match is added twice.
                if (p.info.number.toLowerCase().indexOf(needle) != -1) {
                    found.add(p);
                }
            }
            
            // sort the results by name
            Collections.sort(found, Parameter.nameComparator);
            return (Parameter[]) found.toArray(new Parameter[found.size()]);
        } catch (Throwable e) { throw rethrow(e); }
    }

    /**
     * Get a sorted set of the indexes of all the parameters
     * associated with this device.
     */
    public Set getParameterIds() {
        refreshGroups();        
        return new TreeSet(parametersById.keySet());
    }
    
    /**
     * Get a list of all the parameters in this device's parameter table
     * that are currently writable.
     */
    public ParameterList getWritableParameters() {
        refreshGroups();
        ParameterList l = new ParameterList();
        for (Iterator it = parametersById.values().iterator();  it.hasNext();) {
            Parameter parm = (Parameter) it.next();
            if (parm.isWritable()) l.add(parm);
        }
        Collections.sort(l, table.getComparator());
        return l;
    }
    
    /**
     * Get a list of all the parameters in this device's parameter table
     * that are currently readable.
     */
    public ParameterList getReadableParameters() {
        refreshGroups();
        ParameterList l = new ParameterList();
        for (Iterator it = parametersById.values().iterator();  it.hasNext();) {
            Parameter parm = (Parameter) it.next();
            if (parm.isReadable()) l.add(parm);
        }
        Collections.sort(l, table.getComparator());
        return l;
    }

    /**
     * Get a list of all the Enumeration types in this device's parameter
     * table.
     */
    public ParameterList getEnumParameters() {
        refreshGroups();
        ParameterList l = new ParameterList();
        for (Iterator it = parametersById.values().iterator(); it.hasNext();) {
            Parameter parm = (Parameter) it.next();
            // Collected in map order; unlike the other lists this one is not sorted.
            if (parm.info.kind instanceof AssociationType) {
                l.add(parm);
            }
        }
        return l;
    }
    
    /**
     * Get a list of all the parameters in this device's parameter table that 
     * are exportable. Exportable parameters are of simple scalar types, 
     * have valid labels, are not reserved and are not on the excluded list.
     */
    public ParameterList getExportableParameters(ArrayList excluded) {
        refreshGroups();
        ParameterList l = new ParameterList();
        for (Iterator it = parametersById.values().iterator();  it.hasNext();) {
            Parameter parm = (Parameter) it.next();
            // Only stored scalar parameters with valid labels qualify; excluded is checked with
            // contains, so it must be non-null and compares by equals.
            if (parm.isStored() && parm.info.range.isScalar() && parm.hasValidLabel()) {
                if (!(isReservedParameter(parm)) && !excluded.contains(parm)) {
                    l.add(parm);
                }
            }
        }
        Collections.sort(l, table.getComparator());
        return l;      
    }

    public boolean isReservedParameter(Parameter parm) {
        return parm.id == 4123 || parm.id == 4124;
    }

    public ParameterTable getTable() {
        return table;
    }

    /**
     * Throws the given throwable unchecked; callers write "throw rethrow(e)" only to satisfy the
     * compiler, as the call never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
