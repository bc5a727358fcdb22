package com.briririx.savvy.ui;

import java.awt.Font;

/**
 * Decides which objects it styles and how to style them.
 */
public interface CellStyle
{

    /**
     * @return whether this style applies to the object
     */
    public boolean matches(final Object object);
    
    /**
     * @return the styled cell string
     */
    public String label(final Object object);

    /**
     * @return a font object
     */
    public Font font(final Object object);

}
