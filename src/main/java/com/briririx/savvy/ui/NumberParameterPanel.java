package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * Spinner editor for a configuration parameter, stepping by 16.
 */
public class NumberParameterPanel extends ValueSpinnerPanel
    {

    /**
     * @param param As in {@link ParameterEditorPanel#ParameterEditorPanel}.
     */
    public NumberParameterPanel( Parameter param )
        {
        super( param, false, true );
        }
        
        
    @Override
    protected double getStep()
        {
        // The step is 16 (0x10).
        return 0x10;
        }
        
        
    }
