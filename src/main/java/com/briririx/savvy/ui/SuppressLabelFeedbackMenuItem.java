package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.FunctionBlock;

/**
 * toggle suppression of label feedback for this function block
 */

public class SuppressLabelFeedbackMenuItem extends DMenuItem
{
    private FunctionBlock dataField;

    public SuppressLabelFeedbackMenuItem( FunctionBlock dataField, boolean enabled )
    {
	// The label is chosen once, from the pinned state at build time, and does not change later.
	super(Toolbox.getString( dataField.isLabelSuppressed() ? "SUPPRESS_LABEL_FB_1" :
                                 "SUPPRESS_LABEL_FB_0" ));

	this.dataField = dataField;
	setEnabled(enabled);
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAction()
    {
        boolean newState = !dataField.isLabelSuppressed();
        // When the block is part of a larger selection, the new state goes to all of them through
        // SelectionManager.
        if ( SelectionManager.hasMultipleEntries( dataField ) )
        {
            SelectionManager.applyDeviceChange( dataField, newState );
        }
        else
        {
            // Only this block is changed. The Alt action below always does this, even when others
            // are selected.
            dataField.setLabelSuppressed( newState );
        }
    }

    /////////////////////////////////////////////////////////////

    @Override
    void performAltAction()
    {
        boolean newState = !dataField.isLabelSuppressed();
        dataField.setLabelSuppressed( newState );
    }
}
