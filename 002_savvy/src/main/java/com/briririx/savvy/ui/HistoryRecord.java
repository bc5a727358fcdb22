/*
 * Holds one navigation-history entry: the URL and device context a view showed. It also holds the
 * view state, which stays null until update copies it from a PagedDocumentView.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DeviceContext;
import com.briririx.savvy.connections.RenderContext;

import java.net.URL;

/**
 *	A context and URL recorded for navigation history.
 **/

public class HistoryRecord
{
	URL url;
	ViewState state;
	DeviceContext context;
	
	public HistoryRecord( URL url, DeviceContext context)
	{
		state = null;
		this.url = url;
		this.context = context;
	}
	
	/**
	 * The view state is always overwritten. The context and URL change only when the view has a
	 * render context, and the URL only when that context reports a non-null one.
	 */
	final void update( PagedDocumentView view)
	{
		state = view.getViewState();
		RenderContext deviceView = view.getRenderContext() ;
		if ( deviceView != null)
		{
			context = deviceView.getContext();
			URL newUrl = deviceView.getUrl();
			if ( newUrl != null)
			{
				url = newUrl;
			}
		}
	}
	
	@Override
	public String toString()
	{
		return "HistoryRecord[" + context + ", " + url + "]";
	}
}
