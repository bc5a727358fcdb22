package com.briririx.savvy.ui;

import java.util.HashMap;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo box model listing state zero ("Disabled") followed by
 * the states of a LabelRegistry.
 */
 class StateComboModel extends AbstractListModel implements MapApplicable, ComboBoxModel {
    
    private LabelRegistry registry;
    
    // index of the selected row
    private int selected = 0;
    
    public StateComboModel(LabelRegistry r) {
        this.registry = r;
        // The model registers itself with the registry so that applyMap can remap the selection
        // when states change.
        r.addListener(this);
    }
    
    @Override
    public int getSize() {
        // Row 0 is the extra "Disabled" row, so a registry of n nodes gives n+1 rows.
        return registry.size() + 1; // add extra row for state zero (no state selected)
    }
    
    public String labelAt(int index) {
        if (index == 0)
            return "[0] Disabled";
        else {
            Node2 node = registry.getNode(index - 1);
            // Assumes registry node i has index i+1, so its row number equals its state index.
            assert(node.index == index);
            return node.toString();
        }
    }
    
    /** Returns formatted content of selected row */
    @Override
    public Object getSelectedItem() {
        
        // selected may be out of range if stuff deleted, etc.
        int lastRow = getSize() - 1;
        // Clamps a stale selection, such as 5 when only 3 rows remain, to the last row, and keeps
        // the clamped value.
        if (selected > lastRow) selected = lastRow;
        return labelAt(selected);
    }
    
    // takes a string label
    @Override
    public void setSelectedItem(Object o) {
        int newIndex = 0;
        if (o instanceof String) {
            String s = (String) o;
            // parse the index from the "[n]" prefix
            assert(s.indexOf('[') == 0);
            try {
                // For example, "[12] Name" gives 12. A missing ']' throws
                // StringIndexOutOfBoundsException, which is not caught here.
                newIndex = Integer.parseInt(s.substring(1, s.indexOf(']')));
            } catch (NumberFormatException e) {
                // fine, reset to zero
            }
        }

        // Listeners are notified only when the index actually changes. Non-string input selects
        // row 0.
        if (newIndex != selected) {
            selected = newIndex;
            fireChanged();
        }
    }
    
    // inform listeners that all content changed
    private void fireChanged() {
        fireContentsChanged(this, 0, getSize());
    }
    
    /*
     * MapApplicable: remaps the selected index
     */
    @Override
    public void applyMap(HashMap map) {
        // The map is keyed by Integer; the int is autoboxed. A state that has no mapping falls
        // back to 0, Disabled.
        Integer newIndex = (Integer) map.get(selected);
        selected = (newIndex == null) ? 0 : newIndex.intValue();
        fireChanged();
    }
    
    /* 
     * AbstractListModel
     */
    @Override
    public Object getElementAt(int index) {
        return labelAt(index);
    }
 }
