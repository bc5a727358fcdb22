package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

/**
 * toggle suppression of label feedback for this function block
 */

public class SuppressLabelFeedbackMenuItem extends DMenuItem
{
    private FunctionBlock block;

    public SuppressLabelFeedbackMenuItem( FunctionBlock block, boolean enabled )
    {
	// The label is chosen once, from the suppressed state at build time, and does not change later.
	super(Toolbox.getString( block.isLabelSuppressed() ? "SUPPRESS_LABEL_FB_1" :
                                 "SUPPRESS_LABEL_FB_0" ));

	this.block = block;
	setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        boolean newState = !block.isLabelSuppressed();
        // When the block is part of a larger selection, the new state goes to all of them through
        // SelectionManager.
        if ( SelectionManager.hasMultipleEntries( block ) )
        {
            SelectionManager.applyDeviceChange( block, newState );
        }
        else
        {
            // Only this block is changed. The Alt action below always does this, even when others
            // are selected.
            block.setLabelSuppressed( newState );
        }
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAltAction()
    {
        boolean newState = !block.isLabelSuppressed();
        block.setLabelSuppressed( newState );
    }
}
