package com.briririx.savvy.ui;

import com.briririx.savvy.connections.DrawTool;

import javax.swing.SwingUtilities;

/**
*	Action to perform when the menu is selected by the user.
**/

public class TaskOwner extends DMenuItem
{
	DrawTool window;
	int width, height;

	/**
	*	Constructs the menu item.
	**/
	
	public TaskOwner( DrawTool window, int width, int height, String description)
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
		PreviewPanel previewPanel = window.getPreviewPanel();
		if (previewPanel != null) 
		{
			//  Refresh later on the event thread.
			
			SwingUtilities.invokeLater(new TaskRunnable(this, previewPanel)); 
		}
		
	}
}
