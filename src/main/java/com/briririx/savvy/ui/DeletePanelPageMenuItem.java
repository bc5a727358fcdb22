/*
 * Menu item that removes a panel page's link entry from the device's user data, commits the change
 * and fires a device event so listeners can react. The constructor looks up the link by panel
 * index and page name and disables the item when none is found.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.DeviceEntry;
import com.briririx.savvy.model.DeviceEvent;
import com.briririx.savvy.model.PanelData;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.connections.OperatorPanel;

/**
 * Unlink this panel page from the datafile.
 */
public class DeletePanelPageMenuItem extends DMenuItem
{
	/** The page to be deleted */
	private DeviceEntry page;
	
	/**
     * Create a DeletePanelPageMenuItem context.
     */
    public DeletePanelPageMenuItem(int aPanelIndex,
			                       OperatorPanel thePanelPage,
								   boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_DELETE_PANEL_PAGE_NAME"));
        page = null;
        // The link is found by panel index plus the page's panel name.
        page = PanelData.findLink(aPanelIndex, 
				thePanelPage.getPanelName());
		// A null page disables the item, so performAction can use page when the item is triggered
		// from the menu.
		setEnabled((devCanSetUserData) && (page !=  null));
    }

	@Override
	 void performAction() 
	 {
		 //  Remove page from PanelData
		 UserData userData = page.getDevice().getUserData();
		 userData.removeEntry(page);
		 userData.commit();
		 // The event is fired only after the commit, so listeners are notified once the removal
		 // has been saved.
		 userData.fireEvent(new DeviceEvent(userData, 34));
	 }

}
