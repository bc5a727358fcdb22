/*
 * Menu item that, when performed, asks the diagram editor to edit the knot using the KnotAction
 * given at construction.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;

/** Menu item that lets the user edit a knot. */
public class EditKnotMenuItem extends com.briririx.savvy.ui.DMenuItem {
		private DiagramEditor editor;
        private com.briririx.savvy.ui.KnotAction action;
		
		public EditKnotMenuItem(DiagramEditor e, com.briririx.savvy.ui.KnotAction action) {
			super(Toolbox.getString("MENU_EDIT_KNOT"));
			editor = e;
            this.action = action;    
		}

		@Override
		void performAction() {
			editor.editKnot(action);
		}
	}
