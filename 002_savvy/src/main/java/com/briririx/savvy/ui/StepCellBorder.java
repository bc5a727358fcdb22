/*
 * Paints a 3-pixel frame around a step cell, taking each edge's color from flags that
 * StepCellRenderer sets just before painting and from the list's drop position. The frame is white
 * by default. Focused rows get a uniform frame, and the hovered step adds a black edge that marks
 * where a drop lands.
 */
package com.briririx.savvy.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Line2D;

import javax.swing.border.Border;

public class StepCellBorder implements Border
{ 

final StepCellRenderer renderer;

  public StepCellBorder(StepCellRenderer renderer)
  {
  	this.renderer = renderer;
  }
  
  // Border
  @Override
  public Insets getBorderInsets(Component c)  {
 	// Insets of 3 on every side match the 3.0f stroke width, so the cell contents sit inside the
 	// painted frame.
 	return(new Insets(3, 3, 3, 3));
  }
  
  @Override
  public boolean isBorderOpaque()  {
  	return(true);
  }

  @Override
  public void paintBorder (Component c, Graphics g, int x, int y, int w, int h)  {
    if (g instanceof Graphics2D)  {
		
		Color upperLeftColor = Color.white;
		Color lowerRightColor = Color.white;
		Color upperRightColor = Color.white;
		Color lowerLeftColor = Color.white;
		
		// A focused row's frame is white if the row is also selected and blue otherwise.
		if (renderer.focusedRow)  {
			Color frameColor = renderer.selectedRow? Color.white: Color.blue;
			upperRightColor = frameColor;
			upperLeftColor = frameColor;
			lowerRightColor = frameColor;
			lowerLeftColor = frameColor;
		}
		
		// The hovered step paints black on the bottom edge when isDropAfter() is true and on the
		// top edge otherwise, overriding any focus color there.
		if (renderer.activeStep)  {
			if (renderer.stepList.isDropAfter())
				lowerRightColor = Color.black;
			else
				upperLeftColor = Color.black;
		}
		
		BasicStroke s = new BasicStroke(3.0f);
		Graphics2D g2d = (Graphics2D)g;
		g2d.setStroke(s);
		// The variable names do not match the edges: upperLeftColor paints the top,
		// lowerRightColor the bottom, lowerLeftColor the left and upperRightColor the right.
		g2d.setColor(upperLeftColor);
		g2d.draw(new Line2D.Float(x+1, y+1, x+w-3, y+1));
		g2d.setColor(lowerRightColor);
		g2d.draw(new Line2D.Float(x+1, y+h-3, x+w-3, y+h-3));
		g2d.setColor(lowerLeftColor);
		g2d.draw(new Line2D.Float(x+1, y+1, x+1, y+h-3));
		g2d.setColor(upperRightColor);
		g2d.draw(new Line2D.Float(x+w-3, y+1, x+w-3, y+h-3));
		}
	}
}
