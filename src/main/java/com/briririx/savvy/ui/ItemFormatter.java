package com.briririx.savvy.ui;

import java.awt.Font;

/**
 * Per-object text and font for displayed items. Check accepts before calling label or font.
 */
public interface ItemFormatter {
    
    /**
     * @return true if this formatter formats this item.
     */
    
    boolean accepts(Object b);
    
    /**
     * @return formatted rendition of the object.
     */
    
    String label(Object b);
    
    /**
     * @return font for this object.
     */
    
    Font font(Object b);
}
