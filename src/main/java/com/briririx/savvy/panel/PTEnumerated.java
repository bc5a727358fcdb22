package com.briririx.savvy.panel;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.connections.DObject;
import com.briririx.savvy.model.ParamType;
import com.briririx.savvy.model.Parameter;
import com.briririx.savvy.model.UserData.PanelTileD;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Run-time behavior for the "Enumerated Switch tile" panel element 
 */
public class PTEnumerated extends PTSwitch {

	public static boolean isRecommended(Parameter p) {
		// Only indexed FLOAT parameters qualify; everything else is left to other tiles.
		if (p.info.kind == ParamType.FLOAT && p.isIndexed()) {
			return true;
		}
		return false;
	}
	
	public PTEnumerated(PanelTileD ptd, Parameter p) {
		super(ptd, p);
	}
	
	/* (non-Javadoc)
	 * @see PTSwitch#toString()
	 */
	@Override
	public String toString() {
		return "Enumerated Switch tile";
	}

	/* (non-Javadoc)
	 * @see PTSwitch#hasLabels()
	 */
	@Override
	protected boolean hasLabels() {
		// No spring return and latching means a selection stays set until it is changed again.
		return false;
	}
		
	/* (non-Javadoc)
	 * @see PTSwitch#hasMarkers()
	 */
	@Override
	protected boolean hasMarkers() {
		return true;
	}

	/* (non-Javadoc)
	 * @see PTSwitch#onDrag(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onDrag(Point2D p, MouseEvent e, DObject host) {
		// Only the switch shape shows the click-to-set hint; elsewhere the base handling applies.
		if (hitShape.getBounds2().contains(p) && isToggleable()) {
			host.setStatus(Toolbox.getString("NOTE_CLICK_TO_SET"));
		}
		else {
			super.onDrag(p,e,host);
		}
	}

	/* (non-Javadoc)
	 * @see PTSwitch#onPress(Point2D, MouseEvent, DObject)
	 */
	@Override
	public void onPress(Point2D p, MouseEvent e, DObject host) {
		startEdit(p, e, host, hitShape);
	}

}
