package com.briririx.savvy.ui;

import com.briririx.savvy.model.Parameter;

import javax.swing.DefaultComboBoxModel;

/**
 * Stops us from selecting enumeration values outside of the acceptable
 * range for the parameter the combo box's model is pegged to.
 */
class EnumerationComboBoxModel extends DefaultComboBoxModel
{
    final EnumerationComboBox owner;

    public EnumerationComboBoxModel(EnumerationComboBox owner, Parameter parm)
    {
	// The combo box lists every enumerated value; unacceptable ones stay visible but cannot be
	// selected.
	super(parm.getEnumValues());
	this.owner = owner;
    }

    public void setSelectedItem(Object anObject)
    {
	// An unacceptable choice is silently ignored, leaving the previous selection in place, and
	// null never clears the selection.
	if (owner.isAcceptable(anObject))
	    super.setSelectedItem(anObject);
    }
}
