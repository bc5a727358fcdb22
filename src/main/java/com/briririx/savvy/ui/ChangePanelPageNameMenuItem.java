package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.panel.PageNameDialog;
import com.briririx.savvy.connections.OperatorPanel;

/**
 * Menu item to change a panel page name.
 */
public class ChangePanelPageNameMenuItem extends DMenuItem
{
	/** The owner */
	private AbstractFrame owner;
	
	/** The panel index */
	private int index;
	
	/** The panel page */
	private OperatorPanel panelPage;
	
	/**
     * Create a context.
     */
    public ChangePanelPageNameMenuItem(AbstractFrame theOwner, 
			int aPanelIndex, OperatorPanel thePanelPage)
    {
        super(Toolbox.getString("MENU_CHANGE_PANEL_PAGE_NAME"));
        owner = theOwner;
        index = aPanelIndex;
        panelPage = thePanelPage;
    }
    
	@Override
	 void performAction() 
	 {
			// The dialog does all the work, using the given panel index and page.
			new PageNameDialog(owner, index, panelPage);
	 }

}
