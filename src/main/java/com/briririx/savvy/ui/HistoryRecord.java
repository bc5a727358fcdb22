/*
 * History entry holding a URL, a device context and the saved view state of the panel; update
 * refreshes them from an AutoscrollPanel and its render model.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.RenderContext;

import java.net.URL;

public class HistoryRecord {
    URL url;
    ViewState viewState = null;
    DeviceContext context;
    
    public HistoryRecord(URL url, DeviceContext context) {
        this.url = url;
        this.context = context;
    }
    
    final void update(AutoscrollPanel p) {
        viewState = p.saveViewState();
        RenderContext rc = p.getModel();
        if (rc != null) {
            context = rc.getContext();
            URL newUrl = rc.getUrl();
            // A null URL from the render model keeps the earlier one, while the context is
            // replaced by whatever getContext returns.
            if (newUrl != null)
                url = newUrl;
        }
    }
    
    @Override
	public String toString() {
        return "HistoryRecord[" + context + ", " + url + "]";
    }
}
