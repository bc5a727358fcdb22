package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceModel;

/**
 * Menu item that shows the listing of an FBE.
 */
public class FbeListingMenuItem extends DMenuItem
{
    private DeviceModel fbe;

    /**
     * Shows the program listing of the FBE; the caller decides through enabled whether a listing
     * makes sense.
     */
    public FbeListingMenuItem(DeviceModel fbe, boolean enabled)
    {
	super(Toolbox.getString("MENU_SHOW_PROGRAM"));
	this.fbe = fbe;
	setEnabled(enabled);
    }

    @Override
    void performAction()
    {
	InfoWindow.show(Toolbox.getString("TITLE_FBE_LISTING"), fbe.getListing(0));
    }


}
