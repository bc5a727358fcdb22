package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

/**
 * A {@link ParameterBase} for a 
 * real {@link Parameter}.
 */
public class ParameterHolder extends ParameterBase
    {	
    private final Parameter parameter;
    
    
    /**
     * @param parameter Parameter from which to extract info.
     */
    public ParameterHolder( Parameter parameter )
        {
        this.parameter = parameter;
        // The key is the parameter id, taken once at construction, so a later change is not
        // picked up.
        setKey( Integer.valueOf( parameter.id ) );
        }


    /**
     * @return The parameter that this object is holding.
     */
    @Override
    public Parameter getParameter()
        {
        return parameter;
        }

    }
