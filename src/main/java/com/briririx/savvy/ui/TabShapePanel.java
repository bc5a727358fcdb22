/*
 * Panel that draws a cream, brown-edged outline with a drop shadow around a parameter editor. The
 * outline is a rounded box plus a small pointed tab at one corner chosen by the TabShape side
 * code. The constructor places the editor, builds the outline from the TabShape's width and
 * height, then enlarges that TabShape and uses it as the panel bounds. paintComponent fills and
 * strokes the same path on every repaint, and dispose tells the editor it is closed and drops the
 * reference.
 */
package com.briririx.savvy.ui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

/**
 * A panel that wraps the content in an foreground outline that links to a background tab.
 */
public class TabShapePanel extends JPanel
{
	/** Panel to be displayed */
	private ParameterEditorPanel content; 
	
	/** The outline that wraps around it */
	private GeneralPath outline;

	TabShapePanel(ParameterEditorPanel thePanel, TabShape aTabShape)
	{
		super();
		content = thePanel;
		// With no layout manager, the editor keeps the location set below.
		setLayout(null);
		// Not being opaque lets the area outside the outline show what is behind, and it stops
		// super.paintComponent from clearing the drawn outline.
		setOpaque(false);
		// Shapes 1 and 3 have their tab above the content, 0 and 2 below it
		switch (aTabShape.side) {
			case 0: 
			case 2:
				// The body starts at y 0 here, so the editor sits 5 pixels in from the top-left
				// corner.
				thePanel.setLocation(5, 5);
				break;
			case 1: 
			case 3:
				// The body starts below the 20-pixel tab strip (2 * t), so 25 keeps the same
				// 5-pixel inset.
				thePanel.setLocation(5, 25);
				break;
			}
		add(thePanel);
		//  Create the outline to match shape
		final int t = 10; // Tab height or width
		// The second argument is just the path's starting capacity, reusing t.
		outline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, t);
		switch (aTabShape.side) {
		case 0:
			// Tab at bottom left. With width 200 and height 100, the body spans y 0 to 80. The tab
			// runs down from (20,80) to (20,90), comes to a point at (10,100) and closes back at
			// (0,90).
			outline.moveTo(0f, aTabShape.height - t);
			outline.lineTo(0f, t);
			outline.quadTo(0f, 0f, t, 0f);
			outline.lineTo(aTabShape.width - t, 0f);
			outline.quadTo(aTabShape.width, 0f, aTabShape.width, t);
			outline.lineTo(aTabShape.width, aTabShape.height - 2 * t - t);
			outline.quadTo(aTabShape.width, aTabShape.height - 2 * t, 
						aTabShape.width - t, aTabShape.height - 2 * t);
			outline.lineTo(2 * t, aTabShape.height - 2 * t);
			outline.lineTo(2 * t, aTabShape.height - t);
			outline.lineTo(t, aTabShape.height);
			outline.closePath();
			break;
		case 1:
			// Tab at top left with its point at (t,0). The body's top edge is at y 2t, and its
			// left side runs straight up into the tab with no rounded corner.
			outline.moveTo(0f, t);
			outline.lineTo(t, 0f);
			outline.lineTo(2 * t, t);
			outline.lineTo(2 * t, 2 * t);
			outline.lineTo(aTabShape.width - t, 2 * t);
			outline.quadTo(aTabShape.width, 2 * t, aTabShape.width, 3 * t);
			outline.lineTo(aTabShape.width, aTabShape.height - t);
			outline.quadTo(aTabShape.width, aTabShape.height, 
					aTabShape.width - t, aTabShape.height);
			outline.lineTo(t, aTabShape.height);
			outline.quadTo(0f, aTabShape.height, 0f, aTabShape.height - t);
			outline.closePath();
			break;
		case 2:
			// Mirror of side 0: the body spans 0 to height-2t, and the tab hangs from the bottom
			// right with its point at (width-t, height).
			outline.moveTo(0f, t);
			outline.quadTo(0f, 0f, t, 0f);
			outline.lineTo(aTabShape.width - t, 0f);
			outline.quadTo(aTabShape.width, 0f, aTabShape.width, t);
			outline.lineTo(aTabShape.width, aTabShape.height - t);
			outline.lineTo(aTabShape.width - t, aTabShape.height);
			outline.lineTo(aTabShape.width - 2 * t, aTabShape.height - t);
			outline.lineTo(aTabShape.width - 2 * t, aTabShape.height - 2 * t);
			outline.lineTo(t, aTabShape.height - 2 * t);
			outline.quadTo(0, aTabShape.height - 2 * t, 
					0f, aTabShape.height - 2 * t - t);
			outline.closePath();
			break;
		case 3:
			// Mirror of side 1: the point is at (width-t, 0), and the body's top edge is at y 2t.
			outline.moveTo(aTabShape.width - t, 0f);
			outline.lineTo(aTabShape.width, t);
			outline.lineTo(aTabShape.width, aTabShape.height - t);
			outline.quadTo(aTabShape.width, aTabShape.height, 
					aTabShape.width - t, aTabShape.height);
			outline.lineTo(t, aTabShape.height);
			outline.quadTo(0f, aTabShape.height, 0f, aTabShape.height - t);
			outline.lineTo(0f, 3 * t);
			outline.quadTo(0f, 2 * t, t, 2 * t);
			outline.lineTo(aTabShape.width - 2 * t, 2 * t);
			outline.lineTo(aTabShape.width - 2 * t, t);
			outline.closePath();
			break;
		}
		switch (aTabShape.side) {
		case 0: 
		case 2:
			aTabShape.y += 0;
			break;
		case 1: 
		case 3:
			aTabShape.y += 0;
			break;
		}
		// The outline was built from the original size, so the extra 16 pixels give room for the
		// 3-pixel shadow offset and the stroke. For example, a 200x100 shape becomes 216x116
		// bounds.
		aTabShape.width += 16;
		aTabShape.height += 16;
		// The caller's TabShape is changed in place, and its x, y and enlarged size become this
		// panel's bounds.
		setBounds(aTabShape);
	}
	
	public void dispose()
	{
		// The editor is notified before the reference is cleared, so it can release what it holds.
		content.onClosed();
		content = null;
	}
	
	@Override
	 public void paintComponent(Graphics g) 
	 {
	 	Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHints(AutoscrollPanel.QUALITY_HINTS);
		// The shadow is the same outline filled 3 pixels right and down. The translation is undone
		// before the cream fill, so the shadow shows only along the lower and right edges.
		g2.translate(3.0, 3.0);
		g2.setPaint(Palette.SHADOW);
		g2.fill(outline);
		g2.translate(-3.0, -3.0);
		g2.setPaint(Palette.CREAM);
		g2.fill(outline);
		g2.setStroke(Palette.THIN_STROKE);
		g2.setPaint(Palette.BROWN);
		g2.draw(outline);
	 	// Because the panel is not opaque, this does not paint over the outline, and Swing paints
	 	// the editor child on top afterwards.
	 	super.paintComponent(g); 
	 } 

}
