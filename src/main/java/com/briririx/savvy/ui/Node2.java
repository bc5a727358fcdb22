package com.briririx.savvy.ui;

import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * One state of a general program: its number (1 up; 0 is the disabled state), its label, its
 * instructions and its place in the state diagram.
 */
public class Node2
{
	Node2(GeneralProgrammerEditor editor, int index, String label)
	{
		this.editor = editor;
		this.index = index;
		this.label = label;
		if (editor != null) {
			Point2D p = editor.getDefaultStateLocation(index);
			position = new Point2D.Float((float) p.getX(), (float) p.getY());
		}
	}

	public Point2D.Float getPosition()
	{
		return position;
	}

	public void setPosition(float x, float y)
	{
		position = new Point2D.Float(x, y);
	}

	@Override
	public String toString()
	{
		return "[" + index + "] " + label;
	}

	final GeneralProgrammerEditor editor;
	int index;
	String label;
	/** The state's instructions, in program order. */
	final ArrayList instructions = new ArrayList();
	private Point2D.Float position = new Point2D.Float(0, 0);
}
