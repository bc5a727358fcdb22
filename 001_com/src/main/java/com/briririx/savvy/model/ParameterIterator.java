package com.briririx.savvy.model;

public interface ParameterIterator {
    
    // Returns true iff another value is available from next.
    public boolean hasNext();
    
    // Returns the next ParameterValue.
    public ParameterValue next();
    
    // Converts the result of the last call to next to a Parameter of the given block.
    public Parameter valueFor(FunctionBlock block);

}
