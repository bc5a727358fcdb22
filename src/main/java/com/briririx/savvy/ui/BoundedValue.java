package com.briririx.savvy.ui;

/**
 * A value that can be set and has a maximum and a minimum.
 */
public interface BoundedValue
    {
    /**
     * Sets the value.
     */
    public void setValue( double value );


    /**
     * The maximum value.
     */
    public double getMaximum();


    /**
     * The minimum value.
     */
    public double getMinimum();
    }
