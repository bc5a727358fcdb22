/*
 * Builds one horizontal row for a state: the index as "[n]", a gap, then the label in bold, with
 * trailing glue that keeps both at the left edge. The border shows the row's marker state.
 */
package com.briririx.savvy.ui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;

/**
 * A row showing a state's index and name.
 */
 class IndexedStateRow extends StyledBox {
    
    Node2 node;
    
    // the border shows whether the row is marked or selected
    public IndexedStateRow(Node2 node, boolean selectedMarker, boolean deleteMarker) {
        this.node = node;
        JLabel label = new JLabel("[" + Integer.toString(node.index) + "]");
        JLabel nameLabel = new JLabel(node.label);
        nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
        nameLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        // The delete marker takes priority, so when both flags are true the thick border is used.
        if (deleteMarker)
            setBorder(ViewUtils.NAVY_THICK_BORDER);
        else if (selectedMarker)
            setBorder(ViewUtils.NAVY_BORDER);
        else
            setBorder(ViewUtils.WHITE_BORDER);
        add(Box.createRigidArea(new Dimension(5, 0)));
        add(label);
        add(Box.createRigidArea(new Dimension(10, 0)));
        add(nameLabel);
        add (Box.createHorizontalGlue());
    }

    @Override
    public String toString() {
        // Delegates to the node, so the row's text matches the state it shows.
        return node.toString();
    }
}
