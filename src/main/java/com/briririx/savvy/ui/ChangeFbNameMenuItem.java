package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

import java.awt.Component;

/**
 * Change function name menu item.
 */
public class ChangeFbNameMenuItem extends DMenuItem
{
	/** The owner */
	private Component component;
	
	/** The function to change */
	private FunctionBlock fb;
	
	/**
     * Create a ChangeFbNameMenuItem context.
     */
    public ChangeFbNameMenuItem(FunctionBlock theInstance,
			                    Component theComponent,
								boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_FB_CHANGE_NAME"), theComponent);
		fb = theInstance;
        component = theComponent;
        setEnabled(devCanSetUserData);
    }

    @Override
    void performAction()
    {
        //  Get a new name from the user
    	String oldName = fb.getDisplayName(); 
    	// Prefilled with the current label; null means cancelled and leaves the label as it was.
    	String v = TextInputDialog.showInputDialog(component,
                Toolbox.getString("TITLE_CHANGE_NAME"),
				Toolbox.getString("LABEL_FB_CHANGE_NAME"),
				oldName);
    	if (v != null)
			fb.setName(v);
    } 
}
