/*
 * Menu item that edits an item's folder point through an SfdInfoPanel dialog. The result is
 * applied either as an absolute value set on the item, or as a relative move through SfdMover
 * followed by a commit of the owner's user data.
 */
package com.briririx.savvy.ui;

import com.briririx.savvy.Toolbox;
import com.briririx.savvy.model.UserGraphicPoint;
import com.briririx.savvy.model.SfdInfoPanel;
import com.briririx.savvy.model.SfdItem;
import com.briririx.savvy.model.UserData;
import com.briririx.savvy.connections.Interactor;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
*	Menu item to set the SFD info of an element.
*/


public class SetSfdInfoAction extends DMenuItem
{
	private Component parent;
	private Interactor session;
	private SfdItem info;

	public SetSfdInfoAction( Interactor session, SfdItem info, Component parent, boolean enabled)
	{
		super( Toolbox.getString( "SET_SFD_INFO"), parent);
		this.session = session;
		this.info = info;
		this.parent = parent;
		setEnabled( enabled);
	}

	@Override
	void performAction()
	{
		SfdInfoPanel panel = new SfdInfoPanel( session, info.getFolder());
		// Only the OK button acts; cancel or closing the dialog leaves the item unchanged.
		if ( JOptionPane.showOptionDialog( parent, panel, Toolbox.getString( "TITLE_SET_SFD_INFO"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, Toolbox.getIcon( "wrenchQuery.jpg"), null, null) == JOptionPane.OK_OPTION)
		{
			UserGraphicPoint apply = panel.getFolder();
			if ( panel.isRelative())
			{
				//  Offset from the current folder's location.

				UserGraphicPoint current = info.getFolder();
				UserData data = session.getOwner().getUserData();
				// x and y are sent as differences from the current folder, so a current x of 10
				// and an entered x of 25 give a move of 15. z is passed as entered, not as a
				// difference.
				SfdMover.moveBy( session, data, apply.x - current.x, apply.y - current.y, apply.z);
				// Commit runs only in the relative branch; the absolute branch relies on setFolder
				// alone.
				data.commit();
			}
			else
			{
				//  Overwrite old attributes
				
				info.setFolder( apply, UserData.MODE_0);
			}
		}
	}
	

}
