/*
 * Pairs a Device with an optional FunctionBlock, filled from the constructor arguments or later
 * through the setters; when only a block is given, that block's own device is adopted.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.model.Device;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

/**
 * Device and function block context used when editing parameters.
 */
public class DeviceContext {

    private Device device = null;
    private FunctionBlock context = null;

    public DeviceContext(Device d) {
        device = d;
    }

    public DeviceContext(FunctionBlock block) {
        context = block;
        // block must be non-null here, because its device is read at once.
        device = block.getDevice();
    }

    public DeviceContext(Device d, FunctionBlock block) {
        context = block;
        device = d;
    }

    /** Parameter-specific context */
    public DeviceContext(Parameter p) {
    	// The device always comes from the parameter; the function block is kept only for
    	// device-dependent parameters, so any other parameter gives a context with no block.
    	if (p.isDeviceDependent()) {
    		context =  p.functionBlock;
    		device = p.device;
    	} else {
        	device = p.device;
    	}
    }

    /** Blank instance, with no device or context association. */
    public DeviceContext() {
    }
    
    /** Shallow copy */
    public DeviceContext(DeviceContext template) {
        // A null template gives a blank context, the same as the no-argument constructor.
        if (template != null) {
            device = template.device;
            context = template.context;
        }
    }

    // -- Device --------------------------------------

    public boolean hasDevice() {
        return device != null;
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device d) {
        device = d;
    }


    // -- Context -------------------------------------
    
    public boolean hasContext() {
        return context != null;
    }
    
    public FunctionBlock getContext() {
        return context;
    }
    
    public void setContext(FunctionBlock block) {
        // With no device yet, the block's device is adopted, so block must be non-null; otherwise
        // the block must belong to the current device, which is checked only when assertions are
        // enabled.
        if (device == null) {
            context = block;
            device = block.getDevice();
        } else {
            assert device == block.getDevice();
            context = block;
        }
    }
    
    public String toString() {
        return "DContext[" + device + ", " + context + "]";
    }

}
