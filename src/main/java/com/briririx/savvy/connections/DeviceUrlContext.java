/*
 * A DeviceContext that also holds a URL, either converted from a string through Toolbox.toUrl or
 * stored as given.
 */
package com.briririx.savvy.connections;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;
import com.briririx.savvy.model.Parameter;

import java.net.URL;

/**
 * A device context that also carries a URL.
 */
public class DeviceUrlContext extends DeviceContext {

    private URL url = null;
    
    public DeviceUrlContext(FunctionBlock block, String refURL) {
        super(block);
        // A failed conversion is logged and leaves url null, so getUrl can return null.
        try {
            url = Toolbox.toUrl(refURL);
        } catch (Exception e) {
            Toolbox.logException(e);
        }
    }
    
    public DeviceUrlContext(Parameter p, URL refURL) {
        super(p);
        url = refURL;
    }
    
    public URL getUrl() {
        return url;
    }
}
