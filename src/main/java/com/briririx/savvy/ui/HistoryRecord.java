package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.RenderContext;

import java.net.URL;

/**
 * Navigation entry pairing a URL and device context with a saved view state.
 */
public class HistoryRecord {
    URL url;
    ViewState details = null;
    DeviceContext settings;
    
    public HistoryRecord(URL url, DeviceContext settings) {
        this.url = url;
        this.settings = settings;
    }
    
    /**
     * Captures the panel's view state; the context and URL are only replaced when the panel has a
     * context and, for the URL, a non-null one.
     */
    final void update(AutoscrollPanel p) {
        details = p.saveViewState();
        RenderContext rc = p.getModel();
        if (rc != null) {
            settings = rc.getContext();
            URL newUrl = rc.getUrl();
            if (newUrl != null)
                url = newUrl;
        }
    }
    
    @Override
	public String toString() {
        return "HistoryRecord[" + settings + ", " + url + "]";
    }
}
