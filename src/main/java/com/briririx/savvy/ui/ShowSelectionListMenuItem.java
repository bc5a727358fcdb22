/*
 * Debug menu item that shows the SelectionManager's description text in an InfoWindow.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class ShowSelectionListMenuItem extends DMenuItem
{
    private AbstractFrame owner;

    public ShowSelectionListMenuItem( AbstractFrame owner )
    {
	super( "Show Selection List" );
	setIcon( Toolbox.getIcon( "debug.gif" ) );
	this.owner = owner;
    }

    @Override
    void performAction()
    {
	// Does nothing when the owner frame has no current view.
	if ( owner.getCurrentView() != null )
	{
            InfoWindow.show( "Selection List",
                                           SelectionManager.describe() );
	}
    }
}
