package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

/**
 * Menu item to delete a function block
 */
public class DeleteFbMenuItem extends DMenuItem
{
    /** The function block to delete */
    private FunctionBlock fb;

    /**
     * Create a DeleteFbMenuItem context.
     */
    public DeleteFbMenuItem(FunctionBlock theFb,
							boolean devCanSetUserData)
    {
        super(Toolbox.getString("MENU_FB_DELETE"));
        fb = theFb;
        setEnabled(devCanSetUserData);
    }

    @Override
    void performAction()
    {
    	// Deleted from the model first, then taken out of the selection.
    	fb.remove();
		SelectionManager.removeEntry(fb);
    }

}
