/*
 * Menu action bound at construction to one editor and one knot; performAction passes that knot to
 * the editor's deleteKnot.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

public class DeleteKnotMenuItem extends DMenuItem {
	private CamPwlProgramEditor knotManager;
	private Knot knot;

	public DeleteKnotMenuItem(CamPwlProgramEditor knotManager, Knot knot) {
		super(Toolbox.getString("MENU_DELETE_KNOT")); //$NON-NLS-1$
		this.knotManager = knotManager;
		this.knot = knot;
	}
	
	@Override
	void performAction() {
		knotManager.deleteKnot(knot);
	}
	
}
