/*
 * Sorts SelectionEntry objects top to bottom by the y of the bounds each one computes with the
 * stored RenderContext, and equal y values compare as equal. Both entries need non-null bounds,
 * and getBounds returns null for items other than function blocks, parameters and notes.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.RenderContext;

import java.awt.geom.Rectangle2D;
import java.util.Comparator;

/*
 * Orders selection entries by the y position of their bounds on the page.
 * 
 */
 

class YComparator implements Comparator {

    final private RenderContext origin; 

    YComparator(RenderContext origin) {
        this.origin = origin;
    }


    public int compareY(SelectionEntry one, SelectionEntry two) {
        Rectangle2D b1 = one.getBounds(this.origin);
        Rectangle2D b2 = two.getBounds(this.origin);
        return Double.compare(b1.getY(), b2.getY());
    }
		
		
    public int compare(Object o1, Object o2) {
        return compareY((SelectionEntry)o1, (SelectionEntry)o2);
    }

}
