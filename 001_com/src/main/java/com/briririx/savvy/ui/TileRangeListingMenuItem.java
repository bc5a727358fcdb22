package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.Parameter;

import java.io.IOException;

/**
 * Menu item to display a {@link com.briririx.savvy.model.Parameter}'s program
 * listing for a range given by a start and an end index.
 */
public class TileRangeListingMenuItem extends DMenuItem
{

    private Parameter parameter;
    private int startIndex;
    private int endIndex;
    
    /**
     * The start and end index are stored as given and are not checked against each other or the
     * parameter.
     */
    public TileRangeListingMenuItem(Parameter parameter,
				    int startIndex, int endIndex,
				    boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM_LISTING"));
	this.parameter = parameter;
	this.startIndex = startIndex;
	this.endIndex = endIndex;
	setEnabled(enabled);
    }


    @Override
    void performAction() throws IOException, InterruptedException
    {
	// The range is handed unchanged to RouteTable.formatListing.
	InfoWindow.show(parameter.getName(),
			RouteTable.formatListing(parameter, startIndex, endIndex));
    }
    

}
