package com.briririx.savvy.model;

import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.ui.ParameterEditorPanel;
import com.briririx.savvy.ui.MomentaryParameterPanel2;

/**
 * Switch parameter with its own momentary editor panel.
 */
public class MomentaryType extends SwitchParameterType
	{
	
	/* package */ MomentaryType ()
		{ super ("TYPE_MOMENTARY"); }
	
	
	/** Return a panel to edit this type of parameter, or null. */
	public ParameterEditorPanel createEditor(Parameter p)
		{ return new MomentaryParameterPanel2 (p); }
	
	public DObject getValueType()
		{ return DObject.MOMENTARY; }

	}
