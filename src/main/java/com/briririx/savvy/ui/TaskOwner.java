package com.briririx.savvy.ui;

import com.briririx.savvy.connections.OperatorPanel;

import javax.swing.SwingUtilities;

/**
*	Action to perform when the menu is selected by the user.
**/

public class TaskOwner extends DMenuItem
{
	OperatorPanel window;
	int width, height;

	/**
	*	Constructs the menu item.
	**/
	
	public TaskOwner( OperatorPanel window, int width, int height, String description)
	{
		super( description);
		this.window = window;
		this.width = width;
		this.height = height;
	}

	@Override
	void performAction()
	{
		//   Set the size of the tool's window and refresh its preview.
		
		window.getFrame().setSize( width, height);
		ZoomPanel previewPanel = window.getView();
		if (previewPanel != null) 
		{
			//  Refresh later on the event thread.
			
			SwingUtilities.invokeLater(new TaskRunnable(this, previewPanel)); 
		}
		
	}
}
